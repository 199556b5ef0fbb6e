/*
 * Draws a bar chart with one bar for each SummationResult in the inherited data, each bar scaled
 * against the largest total of the statistic set by setGroup. Nursing and pumping bars stack their
 * left and right parts; other statistics get a single bar in their entry-type color. Below each
 * bar it writes the day of the month, and above the base line the value, with one font size for
 * all labels. Nothing is drawn until both selected and data are set, and setGroup must have been
 * called first.
 */
package fensano.application.nursing.view.daygraph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import app.entry.EntryType;
import app.settings2.SummationResult;
import app.statistics.BaseStatisticView;
import app.ui.ThemeColors;
import app.util2.DateHelper;
import app.util2.UiUtils;
import app.util2.TextFormatter;

import app.statistic.CryingStatistic;
import app.statistic.DataEntry;
import app.statistic.FoodStatistic;
import app.statistic.FormulaStatistic;
import app.statistic.MothermilkStatistic;
import app.statistic.NursingStatistic;
import app.statistic.PumpingStatistic;
import app.statistic.SleepingStatistic;
import app.statistic.WaterStatistic;

import java.util.HashMap;

public class StatisticValueView extends BaseStatisticView {

    private DataEntry statistic;
    private int baseTextSize = UiUtils.dpToPx(12);

    public StatisticValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts at 28 and shrinks one step at a time until the text fits in the bar width minus
     * margin dp, stopping at 1. It leaves paint at that size. A negative margin lets the text run
     * 2 dp past the bar.
     */
    private int fitTextSize(String text, int barWidth, int margin) {
        this.paint.setTextSize(28);
        int textSize = 28;
        while (textSize > 1 && barWidth - UiUtils.dpToPx(margin) < TextFormatter.measureTextWidth(text, paint)) {
            textSize--;
            paint.setTextSize(textSize);
        }
        return textSize;
    }

    private void drawCenteredText(Canvas canvas, String text, int textSize, int barLeft, int top, int barWidth) {
        paint.setTextSize(textSize);
        int textLeft = barLeft + (int) ((barWidth - TextFormatter.measureTextWidth(text, paint)) / 2d);
        int textTop = top + textSize;
        canvas.drawText(text, textLeft, textTop, paint);
    }

    private static void drawBar(Canvas canvas, Paint paint, SummationResult result, String leftTrackerName, String rightTrackerName, double upperValue, int singleBarWidth, int barLeft, int baseLine, EntryType leftType, EntryType rightType) {
        double ratioLeft;
        double ratioRight;
        ratioLeft = result.getTotalFor(result.getRegistry().getTracker(leftTrackerName)) / upperValue;
        paint.setColor(ThemeColors.getInstance().getColor(leftType));
        float topLeft = (float) (baseLine - ratioLeft * baseLine);
        int barRight = barLeft + singleBarWidth;
        canvas.drawRect(barLeft, topLeft, barRight, baseLine, paint);
        ratioRight = result.getTotalFor(result.getRegistry().getTracker(rightTrackerName)) / upperValue;
        paint.setColor(ThemeColors.getInstance().getColor(rightType));
        float topRight = (float) (topLeft - baseLine * ratioRight); // gestapelt
        canvas.drawRect(barLeft, topRight, barRight, topLeft, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selected == null) {
            return;
        }
        if (data == null) {
            return;
        }
        final DateHelper dh = DateHelper.getInstance();
        // height
        int height = getHeight();
        // width
        int width = getWidth();
        // Anzahl Tage
        long duration = selected.getEndDate().getTime() - selected.getStartDate().getTime();
        // Rounded to the nearest whole day: 72 hours gives 3, and 36 hours gives 1.5 + 0.5, which
        // truncates to 2.
        int dayCount = (int) (duration / 1000d / 60d / 60d / 24d + 0.5);
        // Balkenzwischenraum
        int sideSpace = (int) (width / 100d);
        // Balkenbreite
        int singleBarWidth = (int) ((width - sideSpace * dayCount) / (double)(dayCount));
        // y bei dem die Balken auf hoeren:
        int baseLine = height - ((int) paint.getTextSize() + 4);
        // Hoechstwert
        double upperValue = 0;
        new HashMap<>();
        // The tallest result sets the scale; it stays 0 only if every total is 0, and then no bar
        // is drawn because bars require a value above 0.
        for (SummationResult result : data) {
            upperValue = Math.max(result.getTotalFor(statistic), upperValue);
        }
        // Both fonts start at no more than 14 and drop to the smallest size that fits any result,
        // so every label shares one size.
        int calendarFont = Math.min(UiUtils.dpToPx(14), 14);
        int valueFont = Math.min(UiUtils.dpToPx(14), 14);
        for (SummationResult result : data) {
            String calendarText = DateHelper.getInstance().formatDayOfMonth(result.getStartDate());
            int calendarTextSize = fitTextSize(calendarText, singleBarWidth, -2);
            calendarFont = Math.min(calendarFont, calendarTextSize);
            String valueText = statistic.formatValue(result.getTotalFor(statistic));
            int textSize = fitTextSize(valueText, singleBarWidth, 2);
            valueFont = Math.min(valueFont, textSize);
        }
        int barLeft = 0;
        int ix = 0;
        for (final SummationResult result : data) {
            // The position comes from the index, so a result with a zero value leaves an empty
            // slot with no bar and no date.
            barLeft = (singleBarWidth + sideSpace) * ix;
            final double value = result.getTotalFor(statistic);
            if (value > 0) {
                if (statistic instanceof NursingStatistic) {
                    drawBar(canvas, paint, result, "NursingLeft", "NursingRight", upperValue, singleBarWidth, barLeft, baseLine, EntryType.Nursing_Left, EntryType.Nursing_Right);
                } else if (statistic instanceof PumpingStatistic) {
                    drawBar(canvas, paint, result, "PumpingLeftAmount", "PumpingRightAmount", upperValue, singleBarWidth, barLeft, baseLine, EntryType.Pumping_Left, EntryType.Pumping_Right);
                } else {
                    if (statistic instanceof FoodStatistic) {
                        paint.setColor(ThemeColors.getInstance().getColor(EntryType.Feeding_Food));
                    } else if (statistic instanceof MothermilkStatistic) {
                        paint.setColor(ThemeColors.getInstance().getColor(EntryType.Feeding_Mothermilk));
                    } else if (statistic instanceof WaterStatistic) {
                        paint.setColor(ThemeColors.getInstance().getColor(EntryType.Feeding_Water));
                    } else if (statistic instanceof FormulaStatistic) {
                        paint.setColor(ThemeColors.getInstance().getColor(EntryType.Feeding_Formula));
                    } else if (statistic instanceof SleepingStatistic) {
                        paint.setColor(ThemeColors.getInstance().getColor(EntryType.Sleeping));
                    } else if (statistic instanceof CryingStatistic) {
                        paint.setColor(ThemeColors.getInstance().getColor(EntryType.Crying));
                    } else {
                        paint.setColor(statistic.getColor());
                    }
                    // draw block
                    final float blockTop = (float) (baseLine - value / upperValue * baseLine);
                    canvas.drawRect(barLeft, blockTop, barLeft + singleBarWidth, baseLine, paint);
                }
                // write date below block
                paint.setColor(this.textColor);
                // The trailing dot is added after the font size was fitted without it.
                drawCenteredText(canvas, dh.formatDayOfMonth(result.getStartDate()) + ".", calendarFont, barLeft, baseLine + UiUtils.dpToPx(2), singleBarWidth);

                // Value labels are skipped when they would need a font of 8 or less; they are
                // drawn 20 dp above the base line.
                if (valueFont > 8) {
                    drawCenteredText(canvas, statistic.formatValue(value), valueFont, barLeft, baseLine - UiUtils.dpToPx(20), singleBarWidth);
                }
            }
            ++ix;
        }
    }

    /**
     * Chooses which statistic the bars, colors and labels are drawn for.
     */
    public void setGroup(DataEntry statistic) {
        this.statistic = statistic;
    }
}
