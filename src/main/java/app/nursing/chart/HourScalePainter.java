/*
 * Draws the 24 hour labels of the chart header once into a cached bitmap, then copies that bitmap
 * over a theme-colored background on each draw. prepare must run before draw; without it draw
 * paints nothing. The x positions of the 24 hours are recorded during that one drawing and exposed
 * through getHourXs.
 */
package app.nursing.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import fensano.application.nursing.R;
import fensano.application.nursing.view.graphview.GraphLayer;

import java.util.ArrayList;
import java.util.List;

import app.util2.UiUtils;
import app.util2.TextFormatter;

public class HourScalePainter extends GraphLayer {

    private long timeOffset;

    private Bitmap cache = null;
    private int width = 0;
    private int height = 0;

    private Paint paint2 = new Paint();
    private RectF bounds = null;

    private List<Integer> hourX = new ArrayList<>();
    /**
     * Each hour i sits at textHeight + timeOffset + i * (width - textHeight) / 24. Example: width
     * 500 and textHeight 20 give 20 pixels per hour, so hour 3 lands at 80 plus timeOffset.
     */
    private void drawHours(Canvas canvas) {

        List<Integer> drawnHours = new ArrayList<>();
        double part = (width - textHeight);
        part /= 24d;

        int skipWidth = 0;
        for (int i = 0; i < 24; i++) {

            double allPart = part * (double) i + (double)textHeight + (double)timeOffset;
            int xInParts = (int) allPart;

            hourX.add(xInParts);

            // skip labels that would overlap the previous one
            if (skipWidth > part) {
                // The last label's width is used up one hour slot at a time. With a 50 pixel label
                // and 20 pixel slots, hours 1 and 2 are skipped and hour 3 gets the next label.
                skipWidth -= (int) part;
            } else {

                drawnHours.add(xInParts);
                String s = " " + i + "h";

                skipWidth = TextFormatter.measureTextWidth(s, paint);

                // Centers the label on its hour position, with the baseline two pixels below the
                // text size.
                canvas.drawText(s, xInParts - skipWidth/2, paint.getTextSize()+2, paint);
            }
        }
    }

    public HourScalePainter(Context context, int width, int height, float scale, long timeOffset) {
        super(scale, context);
        this.width = width;
        this.height = height;
        this.timeOffset = timeOffset;
    }


    public void prepare() {
        if (this.cache == null) {
            cache = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            cache.eraseColor(Color.TRANSPARENT);

            Canvas canvas = new Canvas(cache);
            drawHours(canvas);

        }
    }

    public void draw(Canvas canvas) {
        if (cache == null)
            return;

        if (bounds == null) {
            bounds = new RectF(0,0,width, height);
        }
        paint2.setColor(UiUtils.resolveThemeColor(R.attr.Color_Button_Background, context));
        paint2.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, width, height, paint2);

        // draw copy of prepared table
        canvas.drawBitmap(cache, 0, 0, paint);
    }

    public int getStart() {
        return textHeight;
    }

    public List<Integer> getHourXs() {
        return hourX;
    }
}
