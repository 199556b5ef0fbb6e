/*
 * Draws the chart legend. For each session type shown it draws a text label followed by a small
 * colored icon, laid out left to right and wrapped into further rows depending on columnCount. The
 * current profile's name is drawn right-aligned on the last row when it is found. drawLegendItem
 * draws one label and icon and returns the icon's left edge; drawLegend advances that by
 * itemOffset to place the next item. Crying gets a striped icon and all other items a solid
 * rectangle. textWidth, textOffset, itemWidth and itemOffset are given unscaled and are multiplied
 * by scale inside drawLegend.
 */
package app.nursing.chart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;

import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener;
import fensano.application.nursing.view.graphview.GraphLayer;

import app.data.DatabaseRegistry;
import app.entry.EntryType;
import app.entry.NoteEntry;
import app.ui.ThemeColors;
import app.util2.AppLogger;
import app.util2.TextFormatter;

public class LegendPainter extends GraphLayer {

    private final int height;
    private final int width;

    /**
     * Width is the inherited scale field, truncated to int before it is multiplied by widthOffset,
     * and not the scale passed to drawLegend; returns the left edge x.
     */
    private int drawSolidIcon(Resources res, Canvas canvas, int x, int yTop, int yBottom, int widthOffset) {
        int xLeft = x;
        int xRight = (int) scale * widthOffset + x;
        canvas.drawRect(xLeft, yTop, xRight, yBottom, paint);
        return x;
    }

    /**
     * Fills a box 12 * (int) scale wide in the crying color. It then draws four diagonal strokes
     * of 3 * (int) scale each in the text color, alternating bottom-to-top and top-to-bottom,
     * which together span the same width. Example: scale 2 gives a 24 pixel box with strokes over
     * 0-6, 6-12, 12-18 and 18-24. Returns the right end of the last stroke.
     */
    private int drawCryingIcon(Resources res, Canvas canvas, int x, int yTop, int yBottom,  float scale) {
        int xLeft = x;
        int xRight = (int) scale * 12 + x;

        int yTmp = yBottom;
        int xTmp = xLeft;

        int c = ThemeColors.getInstance().getDimColor(EntryType.Crying);
        paint.setColor(c);
        canvas.drawRect(xLeft, yTop, xRight, yTmp, paint);
        paint.setColor(textColor);

        int littleStep = (int) scale * 3;
        xTmp += littleStep;
        canvas.drawLine(xLeft, yTmp, xTmp, yTop, paint);

        xLeft = xTmp;
        xTmp += littleStep;
        canvas.drawLine(xLeft, yTop, xTmp, yTmp, paint);

        xLeft = xTmp;
        xTmp += littleStep;
        canvas.drawLine(xLeft, yTmp, xTmp, yTop, paint);

        xLeft = xTmp;
        xTmp += littleStep;
        canvas.drawLine(xLeft, yTop, xTmp, yTmp, paint);

        return xTmp;
    }


    /**
     * Draws the label at legendX, then the icon at legendX + text width + offset. The icon is
     * widthOffset tall, centered on half the legend height and shifted down by 2 * (int) scale
     * plus legendY. The text baseline sits half a text size below that center, plus legendY.
     * Returns the icon's left edge rather than its right edge, so the caller's itemOffset is what
     * moves the next item past the icon.
     */
    private int drawLegendItem(Resources res, Canvas canvas, int legendTextresId, int legendColor, int legendX, int legendY, boolean crying, float scale, int widthOffset, int offset) {
        // calculate and inset coords offset
        float rectTop = height / 2 - widthOffset / 2;
        float rectBottom = height / 2 + widthOffset / 2;
        int tmpOffset = (int) scale * 2;
        rectTop += tmpOffset + legendY;
        rectBottom += tmpOffset + legendY;

        int drawTextY = (int) (height / 2 + paint.getTextSize() / 2) + legendY;

        paint.setColor(textColor);
        String legendText = res.getString(legendTextresId);
        int legendTextWidth = TextFormatter.measureTextWidth(legendText, paint);
        canvas.drawText(legendText, legendX, drawTextY, paint);

        int rectLeft = legendX + legendTextWidth + offset;
        paint.setColor(legendColor);

        if (crying)
            drawCryingIcon(res, canvas, rectLeft, (int) rectTop, (int) rectBottom, scale);
        else
            drawSolidIcon(res,canvas, rectLeft, (int) rectTop,(int) rectBottom, widthOffset);

        return rectLeft;
    }


    /**
     * Draws the legend items of the given session type row by row and the profile name at the right.
     *
     * @return x position behind the last drawn item
     */
    public int drawLegend(Canvas canvas, int yOffset, SessionListener.SessionType sessionType, long currentProfileId, float scale, int textWidth, int textOffset, int columnCount, int itemWidth, int itemOffset) {
        int xOffset;
        int itemTextWidth;


        Resources r = context.getResources();

        // initialize legend text drawing
        float textSize = (int) (textWidth * scale);
        {
            paint.setTextSize(textSize);

            xOffset = (int) (textOffset * scale);

            itemWidth = (int) (itemWidth * scale);
            itemOffset = (int) (itemOffset * scale);
        }
        // Passed as drawLegendItem's widthOffset, so it sets the icon height; itemWidth becomes
        // the gap between text and icon.
        int iconHeight = (int) (6 * scale);
        // Running x position: each item returns its icon's left edge, and itemOffset is then
        // added.
        itemTextWidth = xOffset;



        // draw nursing legend
        if (sessionType == SessionListener.SessionType.Nursing || sessionType == SessionListener.SessionType.All) {

            // col 1
            {
                itemTextWidth = drawLegendItem(r, canvas, R.string.label_legend_nursing_left, ThemeColors.getInstance().getDimColor(EntryType.Nursing_Left), itemTextWidth, yOffset, false, scale, iconHeight, itemWidth);
                itemTextWidth += itemOffset;
                itemTextWidth = drawLegendItem(r, canvas, R.string.label_legend_nursing_right, ThemeColors.getInstance().getDimColor(EntryType.Nursing_Right), itemTextWidth, yOffset, false, scale, iconHeight, itemWidth);
                itemTextWidth += itemOffset;
                itemTextWidth = drawLegendItem(r, canvas, R.string.label_mothermilk, ThemeColors.getInstance().getDimColor(EntryType.Feeding_Mothermilk), itemTextWidth, yOffset, false, scale, iconHeight, itemWidth);
                itemTextWidth += itemOffset;
            }

            // col 2
            {
                // next row
                if (columnCount > 1) {
                    // Each row break moves down by the text size plus 2 * scale (24 pixels at text
                    // size 20 and scale 2) and returns to the left margin.
                    yOffset = (int) (yOffset + (textSize + scale * 2));
                    itemTextWidth = xOffset;
                }

                itemTextWidth = drawLegendItem(r, canvas, R.string.label_food, ThemeColors.getInstance().getDimColor(EntryType.Feeding_Food), itemTextWidth, yOffset, false, scale, iconHeight, itemWidth);
                itemTextWidth += itemOffset;
                itemTextWidth = drawLegendItem(r, canvas, R.string.label_formula, ThemeColors.getInstance().getDimColor(EntryType.Feeding_Formula), itemTextWidth, yOffset, false, scale, iconHeight, itemWidth);
                itemTextWidth += itemOffset;
                itemTextWidth = drawLegendItem(r, canvas, R.string.label_water, ThemeColors.getInstance().getDimColor(EntryType.Feeding_Water), itemTextWidth, yOffset, false, scale, iconHeight, itemWidth);
                itemTextWidth += itemOffset;
            }
        }

        // col 3
        {
            // next row
            if (columnCount > 1 && sessionType == SessionListener.SessionType.All) {
                // This break happens only when the nursing rows above were drawn and the
                // sleeping items follow.
                yOffset = (int) (yOffset + (textSize + scale * 2));
                itemTextWidth = xOffset;
            }

            // draw sleeping legend
            if (sessionType == SessionListener.SessionType.Sleeping || sessionType == SessionListener.SessionType.All) {
                itemTextWidth = drawLegendItem(r, canvas, R.string.label_sleeping, ThemeColors.getInstance().getDimColor(EntryType.Sleeping), itemTextWidth, yOffset, false, scale, iconHeight, itemWidth);
                itemTextWidth += itemOffset;
                itemTextWidth = drawLegendItem(r, canvas, R.string.label_crying, ThemeColors.getInstance().getDimColor(EntryType.Crying), itemTextWidth, yOffset, true, scale, iconHeight, itemWidth);
                itemTextWidth += itemOffset;
            }
        }

        // col 4
        {
            // next row
            if (columnCount > 2 && sessionType == SessionListener.SessionType.All) {
                // A fourth row needs at least three columns; with two columns the pumping items
                // continue on the sleeping row, and with one column everything stays on a single
                // row.
                yOffset = (int) (yOffset + (textSize + scale * 2));
                itemTextWidth = xOffset;
            }
            if (sessionType == SessionListener.SessionType.Pumping || sessionType == SessionListener.SessionType.All) {
                itemTextWidth = drawLegendItem(r, canvas, R.string.label_legend_pumping_left, ThemeColors.getInstance().getDimColor(EntryType.Pumping_Left), itemTextWidth, yOffset, false, scale, iconHeight, itemWidth);
                itemTextWidth += itemOffset;
                itemTextWidth = drawLegendItem(r, canvas, R.string.label_legend_pumping_right, ThemeColors.getInstance().getDimColor(EntryType.Pumping_Right), itemTextWidth, yOffset, false, scale, iconHeight, itemWidth);
                itemTextWidth += itemOffset;
                itemTextWidth = drawLegendItem(r, canvas, R.string.label_legend_pumping_both, ThemeColors.getInstance().getDimColor(EntryType.Pumping_Both), itemTextWidth, yOffset, false, scale, iconHeight, itemWidth);
                itemTextWidth += itemOffset;
            }
        }

        // draw profile name
        if (currentProfileId >= 0) {
            // draw profile name
            NoteEntry profile = DatabaseRegistry.getInstance().getDatabase().getProfile(currentProfileId);
            // A missing profile is only logged, and the legend is still returned without a name; a
            // negative id skips the name entirely.
            if (profile == null) {
                AppLogger.logError("LegendPainter", "Profile not found for id: " + currentProfileId);
            } else {
                int drawTextY = (int) (height / 2 + paint.getTextSize() / 2) + yOffset;

                paint.setColor(textColor);
                String legendText = profile.getName();
                int legendTextWidth = TextFormatter.measureTextWidth(legendText, paint);
                // Right-aligned, ending xOffset pixels before the legend width, on the same row as
                // the last items.
                int drawTextX = width - legendTextWidth - xOffset;
                canvas.drawText(legendText, drawTextX, drawTextY, paint);
            }
        }
        // Equals the left margin xOffset when the session type draws no legend items.
        return itemTextWidth;
    }

    public LegendPainter(Context context, int height, int width) {
        super(1, context);
        this.height = height;
        this.width = width;
    }


}
