/*
 * Base class for graph drawing layers. The constructor prepares a fill paint in the primary light
 * text colour, with a text size of 12 times the display scale. It then stores in textHeight the
 * measured width of a formatted date plus 4 dp. Subclasses draw with that paint and can call
 * drawGridLines for dashed vertical lines.
 */
package fensano.application.nursing.view.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import fensano.application.nursing.R;

import app.util2.DateHelper;
import app.util2.UiUtils;
import app.util2.TextFormatter;

import java.util.Calendar;
import java.util.List;

public class GraphLayer {
    protected final Paint paint = new Paint();
    protected final float scale;
    protected final Context context;
    protected final int textColor;
    protected int textHeight;

    public GraphLayer(float scale, Context context) {
        this.scale = scale;
        this.context = context;
        this.textColor = this.context.getResources().getColor(R.color.TextColor_Primary_Light);
        this.initPaint();
    }

    /**
     * Formats one fixed date, so the result depends only on the date format and the paint's text
     * size, not on the current day.
     */
    private int measureLabelWidth(Paint paint) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, 5000);
        cal.set(Calendar.MONTH, 9);
        cal.set(Calendar.DATE, 30);
        DateHelper fmt = DateHelper.getInstance();
        String datedOutput = fmt.formatDate(cal.getTime());
        int tM = TextFormatter.measureTextWidth(datedOutput, paint) + UiUtils.dpToPx(4.0);

        return tM;
    }

    private void initPaint() {
        this.paint.setColor(textColor);
        this.paint.setStyle(Paint.Style.FILL);
        float dateTextSize = this.scale * 12.0F;
        paint.setTextSize(dateTextSize);
        this.textHeight = measureLabelWidth(paint);
    }

    protected void drawGridLines(Canvas canvas, Paint paint, int startY, int endY, List<Integer> lines) {
        // Works on a copy so the dash effect does not change the caller's paint; each value in
        // lines is an x position, drawn from startY to endY with dashes and gaps of length 2.
        Paint gridLines = new Paint(paint);
        float d=2;
        gridLines.setPathEffect(new DashPathEffect(new float[]{d,d},0));
        for (Integer i : lines) {
            canvas.drawLine(i, startY, i, endY, gridLines);
        }
    }

    /**
     * Takes only the scale from the other layer; the paint is rebuilt for the new context rather
     * than copied.
     */
    public GraphLayer(GraphLayer layer, Context context) {
        this.scale = layer.scale;
        this.context = context;
        this.textColor = this.context.getResources().getColor(R.color.TextColor_Primary_Light);
        this.initPaint();
    }

}
