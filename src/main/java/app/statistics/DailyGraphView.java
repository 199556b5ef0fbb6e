package app.statistics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.SparseArray;

import app.statistic.DataEntry;
import app.settings2.SummationResult;
import app.settings2.SummaryRegistry;
import app.util2.UiUtils;
import app.util2.TextFormatter;

import fensano.application.nursing.view.daygraph.DayGraphSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bar chart of one day in 96 cells, four per hour. Entries in the same group share one vertical
 * scale.
 */
public class DailyGraphView extends BaseStatisticView {
    /**
     * Draws the hour grid and the hour labels
     * @param canvas canvas to paint
     * @param paint style for the grid
     * @param x0 offset in px
     * @param y0 offset in px
     * @param bottom bottom of the grid in px
     * @param cellSize cell size in px
     * @param textHeight height reserved for the labels in px
     */
    private void drawGrid(Canvas canvas, Paint paint, int x0, int y0, int bottom, long cellSize, int textHeight) {
        // let's make a dash effect
        Paint gridPaint = new Paint(paint);
        // Dashes of 2 px with 2 px gaps.
        PathEffect pathEffect = new DashPathEffect(new float[]{2, 2}, 0);
        gridPaint.setPathEffect(pathEffect);

        long hourInPx = 4 * cellSize;
        int textOffset = 0; // to prevent them printing over another

        // draw Vertical lines
        for (int i = 0; i < 25; i++) {
            // i runs from 0 to 24, so the 0h and 24h edges both get a line.
            long xi = i * 4 * cellSize;

            canvas.drawLine(x0 + xi, y0, xi, bottom, gridPaint);
        }

        // draw text
        for (int i = 0; i < 24; i++) {
            // A label is skipped while the previous label's width still reaches into this hour.
            // Example: with hourInPx 20 and a 50 px label, the next two labels are skipped
            // (50→30→10) and the third is drawn.
            if (textOffset > hourInPx) {
                textOffset -= hourInPx;
            }
            else {
                String xi = "" + i + "h ";

                textOffset = TextFormatter.measureTextWidth(xi, paint);

                // Centres the label on its hour line.
                int stringX0 = x0 + (int)(i * hourInPx) - textOffset / 2;

                int minX = UiUtils.dpToPx(1);
                // make sure it does not overflow to the left
                stringX0 = Math.max(minX, stringX0);

                // print it
                canvas.drawText(xi, stringX0, bottom + textHeight, paint);
            }
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // Rounds down to whole pixels so that 96 cells fit. Example: width 1000 gives 10 px cells
        // and 960 px of grid.
        long cellSize = Math.round(width / 96.0 - 0.5);

        // reserve room for the text containing the hour numbers
        int textHeight = (int) paint.getTextSize();
        textHeight += 4; // some extra space
        int bottom = height - textHeight;

        // see if there is data ready
        SummationResult result = this.selected;
        // Until setData supplies a selection, nothing is drawn, not even the grid.
        if (result == null) return;

        // get the summarymap with references
        SummaryRegistry set = result.getRegistry();

        // get the maximum value for each group
        Map<String, Double> maxima = new HashMap<>();

        List<DataEntry> items = DayGraphSettings.getInstance().getEntries();

        for (DataEntry dataEntry : items) {
            if (!set.isVisible(dataEntry.getKey())) continue;
            SparseArray<Double> values = this.selected.getSparse(dataEntry);
            if (values == null) continue;

            double max = 0;

            for (int i = 0; i < values.size(); i++) {
                int key = values.keyAt(i);
                double value = values.get(key, 0.0);
                max = Math.max(max, value);
            }

            String group = dataEntry.getGroup();
            // A group's maximum is the largest value among its visible entries, so bars in one
            // group are scaled together.
            double currentMax = maxima.containsKey(group) ? maxima.get(group) : 0;

            maxima.put(group, Math.max(max, currentMax));
        }

        // draw bars
        for (DataEntry dataEntry : items) {
            if (!set.isVisible(dataEntry.getKey())) continue;
            SparseArray<Double> values = this.selected.getSparse(dataEntry);
            if (values == null) continue;

            // The first loop applied the same visibility and null checks, so every group reached
            // here has a maximum.
            double maxValue = maxima.get(dataEntry.getGroup());

            for (int i = 0; i < values.size(); i++) {
                int key = values.keyAt(i);
                double value = values.get(key, 0.0);

                if (value > 0) {
                    paint.setColor(dataEntry.getColor());

                    int x0 = (int)(0 + key * cellSize);
                    int x1 = (int)(x0 + cellSize);

                    // Only values above 0 are drawn, so the group maximum is above 0 and never
                    // divides by zero. Example: value 30, maximum 120 and bottom 400 give a bar
                    // from y=300 to 400.
                    double relativeValue = value / maxValue;
                    float y = (float)(bottom - relativeValue * bottom);

                    canvas.drawRect(x0, y, x1, bottom, paint);

                    // restore color
                    paint.setColor(textColor);
                }
            }
        }

        // Drawn last so the grid lies over the bars.
        drawGrid(canvas, paint, 0, 0, bottom, cellSize, textHeight);
    }

    public DailyGraphView(Context context) {
        super(context);
    }
}
