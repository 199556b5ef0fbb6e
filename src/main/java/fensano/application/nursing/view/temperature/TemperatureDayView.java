/*
 * Draws one day of temperature readings as a chart: coloured horizontal bands for the fever
 * levels, a 24-hour time axis along the bottom, and an X marker with its value for each reading.
 * setEntries stores the readings and widens the temperature range. onDraw first recomputes
 * labelWidth, graphBottom and pixelsPerUnit, because drawGradientBand and valueToY read them. The
 * range only ever grows across calls, so an earlier extreme reading keeps its margin after a later
 * call.
 */
package fensano.application.nursing.view.temperature;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import fensano.application.nursing.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.temperature.TemperatureLevels;

import app.entry.Entry;
import app.entry.TemperatureEntry;

import app.util2.DateHelper;
import app.util2.UiUtils;
import app.util2.TextFormatter;
import app.util2.UnitSettings;

public class TemperatureDayView extends View {

	private final Context context;

	/**
	 * These layout values are rewritten at the start of every onDraw and hold no meaning before
	 * the first draw.
	 */
	int labelWidth = 0;
	int graphBottom = 0;
	double pixelsPerUnit = 0;

	private Paint linePaint = new Paint();
	private Paint textPaint = new Paint();

	private List<Entry> entries = new ArrayList<Entry>();

	/**
	 * The vertical range is in Celsius and starts at two fixed thresholds; setEntries pushes it
	 * out to half a degree beyond any reading that falls outside it.
	 */
	private double maxTemperature = TemperatureLevels.extremeFeverThreshold;
	private double minTemperature = TemperatureLevels.underTemperatureThreshold;

	

	public TemperatureDayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Fills the strip between two temperatures with a vertical gradient, start colour at the top
	 * and end colour at the bottom. It can then write the lower temperature, in the display unit,
	 * in the label column at x 0, with its baseline on the strip's lower edge.
	 */
	private int drawGradientBand(Canvas canvas, int colorStartId, int colorEndId, Double topTempCelsius,
			Double bottomTempCelsius, boolean drawTempLine) {
		int bottomY = valueToY(bottomTempCelsius, graphBottom, minTemperature, pixelsPerUnit);
		int topY = valueToY(topTempCelsius, graphBottom, minTemperature, pixelsPerUnit);

		double textValue = UnitSettings.getInstance().toDisplayTemperatureNullable(bottomTempCelsius);

		Shader shader = new LinearGradient(0, topY, 0, bottomY, getResources().getColor(colorStartId),
				getResources().getColor(colorEndId), Shader.TileMode.CLAMP);
		linePaint.setShader(shader);
		canvas.drawRect(new RectF(labelWidth, topY, getWidth(), bottomY), linePaint);
		// The shader must be cleared because linePaint is reused for the label text and the axis;
		// a leftover gradient would paint those too.
		linePaint.setShader(null);

		linePaint.setColor(UiUtils.resolveThemeColor(R.attr.TextColor_Primary, getContext()));

		if (drawTempLine) {
			canvas.drawText(TextFormatter.getOneDecimalFormat().format(textValue) + (char) 0x00B0, 0, bottomY, linePaint);
		}

		return bottomY;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		linePaint.setTextSize(UiUtils.dpToPx(10));
		// The label column is as wide as the text of 40.5 Celsius in the display unit plus 5 dp.
		labelWidth = TextFormatter.measureTextWidth(TextFormatter.getOneDecimalFormat().format(
				UnitSettings.getInstance().toDisplayTemperatureNullable(40.5)), linePaint)
				+ UiUtils.dpToPx(5);
		final int graphWidth = getWidth() - labelWidth;
		final int labelHeight = UiUtils.dpToPx(20);
		graphBottom = getHeight() - labelHeight;
		// A full day spans graphWidth, so with a graphWidth of 720 px each minute is 0.5 px and
		// each hour 30 px.
		final double pixelsPerMinutes = graphWidth / (double) (24 * 60);

		linePaint.setColor(getResources().getColor(R.color.temperature_background));
		canvas.drawRect(labelWidth, 0, getWidth(), getHeight() - labelHeight, linePaint);

		double pixelsPerHours = pixelsPerMinutes * 60;
		// All the height above the 20 dp axis strip covers the range from min to max; for example,
		// 200 px over a 5 degree range gives 40 px per degree.
		pixelsPerUnit = ((double) getHeight() - labelHeight) / (maxTemperature - minTemperature);

		// Bands run from the top of the range down to minTemperature, and each band's lower bound
		// is the next band's upper bound, so they tile without gaps.
		drawGradientBand(canvas, R.color.temperature_darkPurple, R.color.temperature_purple, maxTemperature,
				TemperatureLevels.veryHighFeverThreshold, true);
		drawGradientBand(canvas, R.color.temperature_darkRed3, R.color.temperature_red3, TemperatureLevels.veryHighFeverThreshold,
				TemperatureLevels.highFeverThreshold, true);
		drawGradientBand(canvas, R.color.temperature_darkRed2, R.color.temperature_red2, TemperatureLevels.highFeverThreshold,
				TemperatureLevels.feverThreshold, true);
		drawGradientBand(canvas, R.color.temperature_darkRed1, R.color.temperature_red1, TemperatureLevels.feverThreshold,
				TemperatureLevels.lightFeverThreshold, true);
		drawGradientBand(canvas, R.color.temperature_darkYellow, R.color.temperature_yellow, TemperatureLevels.lightFeverThreshold,
				TemperatureLevels.highTemperatureThreshold, true);
		drawGradientBand(canvas, R.color.temperature_green, R.color.temperature_green, TemperatureLevels.highTemperatureThreshold,
				TemperatureLevels.normalTemperatureThreshold, true);
		// The lowest band gets no label, since its lower edge is minTemperature, which valueToY
		// places exactly on graphBottom.
		drawGradientBand(canvas, R.color.temperature_blue, R.color.temperature_darkBlue, TemperatureLevels.normalTemperatureThreshold,
				minTemperature, false);

		linePaint.setColor(UiUtils.resolveThemeColor(R.attr.TextColor_Primary, getContext()));
		textPaint.setColor(UiUtils.resolveThemeColor(R.attr.TextColor_Primary, getContext()));
		textPaint.setTextSize(UiUtils.dpToPx(10));
		canvas.drawRect(labelWidth, graphBottom + UiUtils.dpToPx(1), labelWidth + graphWidth, graphBottom - UiUtils.dpToPx(1), linePaint);
		// draw hours
		int lastHourEndsAt = 0;
		// Ticks sit only at hours 1 to 23, because hours 0 and 24 fall on the chart edges.
		// lastHourEndsAt holds the width of the last drawn label and drops by one hour spacing for
		// each skipped hour. With 30 px per hour, 6 dp as 18 px and 20 px labels, the next hour is
		// skipped (20 > 12), the value becomes -10, and the hour after is drawn, so every second
		// hour is labelled.
		for (int i = 1; i < 24; i++) {
			int baseX = (int) (labelWidth + i * pixelsPerHours);
			canvas.drawRect(baseX - UiUtils.dpToPx(1), graphBottom - UiUtils.dpToPx(4), baseX + UiUtils.dpToPx(1), graphBottom + UiUtils.dpToPx(4), linePaint);

			int hourTextWidth;
			if (lastHourEndsAt > pixelsPerHours - UiUtils.dpToPx(6)) {
				lastHourEndsAt -= (int) pixelsPerHours;
			} else {
				String hour = i + "h";
				hourTextWidth = TextFormatter.measureTextWidth(hour, textPaint);

				lastHourEndsAt = hourTextWidth;
				canvas.drawText(hour, baseX - hourTextWidth / 2, graphBottom + labelHeight - UiUtils.dpToPx(2), textPaint);
			}
		}

		// Every marker's x is measured from the start of the day of the first entry, so all
		// entries are placed on that one day's axis.
		Date firstStartTime = null;
		linePaint.setStrokeWidth(UiUtils.dpToPx(1));
		textPaint.setColor(getResources().getColor(R.color.TextColor_Primary_Dark));
		linePaint.setColor(getResources().getColor(R.color.TextColor_Primary_Dark));
		for (Entry entry : entries) {
			// Every entry must be a TemperatureEntry, or the cast throws a ClassCastException.
			TemperatureEntry tempEntry = (TemperatureEntry) entry;

			if (firstStartTime == null) {
				firstStartTime = DateHelper.getInstance().startOfDay(entry.getStartTime());
			}
			double secondsToDayStart = entry.getElapsedSince(firstStartTime);

			String text = TextFormatter.getOneDecimalFormat().format(UnitSettings.getInstance().toDisplayTemperatureNullable(tempEntry.getValue()));
			double textWidth = TextFormatter.measureTextWidth(text, textPaint);
			// The elapsed value is divided by 60 and negated before scaling: -36000 becomes 600
			// minutes, which at 0.5 px per minute lands 300 px right of labelWidth.
			int x = (int) (labelWidth + (secondsToDayStart / 60 * -1 * pixelsPerMinutes));
			int y = valueToY(tempEntry.getValue(), graphBottom, minTemperature, pixelsPerUnit);
			// The two lines cross to form an X 8 dp wide, centred on the reading.
			canvas.drawLine(x - UiUtils.dpToPx(4), y - UiUtils.dpToPx(5), x + UiUtils.dpToPx(4), y + UiUtils.dpToPx(4), linePaint);
			canvas.drawLine(x + UiUtils.dpToPx(4), y - UiUtils.dpToPx(5), x - UiUtils.dpToPx(4), y + UiUtils.dpToPx(4), linePaint);
			int textHeight = (int) (textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top);
			// The value label is centred on the marker but clamped so it starts no further left
			// than labelWidth and ends no further right than the view's right edge.
			int drawX = Math.min(Math.max(labelWidth, x - (int) (textWidth / 2)), getWidth() - (int) textWidth);
			// By default the baseline sits about one text height above the marker.
			int drawY = y - textHeight + UiUtils.dpToPx(2);
			// move the label below the marker if it would leave the top edge
			if (drawY - textHeight < 0) {
				drawY += (textHeight * 2) + UiUtils.dpToPx(2);
			}
			canvas.drawText(text, drawX, drawY, textPaint);
		}

	}

	/**
	 * Keeps the given list itself and widens the range around each reading. For example, a reading
	 * of 41.3 raises maxTemperature to 41.8 if it was lower; readings inside the range change
	 * nothing.
	 */
	public void setEntries(List<Entry> list) {
		entries = list;

		for (Entry entry : entries) {
			double temperature = ((TemperatureEntry) entry).getValue();
			maxTemperature = Math.max(maxTemperature, temperature + 0.5);
			minTemperature = Math.min(minTemperature, temperature - 0.5);
		}

	}

	private int valueToY(double value, double bottomY, double minTemperatur, double pixelsPerUnit) {
		// Higher temperatures map to smaller y. With bottomY 200, min 35 and 40 px per degree, a
		// value of 37.5 gives y 100.
		return (int) (bottomY - (value - minTemperatur) * pixelsPerUnit);
	}

}
