package app.nursing.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.text.Condition;
import app.util2.DateHelper;

import fensano.application.nursing.SessionListener;
import fensano.library.utilities.filedialog.ProgressbarDialog;

import java.util.Calendar;
import java.util.Date;

/**
 * Draws timeline pages for the PNG export, off screen: the hour scale on top, one TimelinePainter
 * row per day from the first day of the range on, and the legend below the rows. A fixed scale
 * keeps the pages independent of the screen. Progress goes to the progress dialog, and the stop
 * condition is asked before every row; once it has answered true, no further row is drawn.
 */
public class ChartRenderer extends ChartView {

    private static final float EXPORT_SCALE = 1.5f;

    private volatile ProgressbarDialog progressDialog = null;
    private Condition stopCondition = null;
    private boolean stopped = false;
    private SessionListener.SessionType sessionType = SessionListener.SessionType.Nursing;
    private int legendColumns = 1;

    public ChartRenderer(Context context) {
        super(context);
        setScale(EXPORT_SCALE);
        updateLegendHeight();
    }

    /**
     * All types get the legend in four lines (column count 3), every other type in one line.
     */
    private void updateLegendHeight() {
        legendColumns = sessionType == SessionListener.SessionType.All ? 3 : 1;
        int lines = legendColumns == 3 ? 4 : 1;
        // A line is the legend text size (10) plus 2 of spacing, plus a margin of 8 for the block.
        legendHeight = (int) ((12 * lines + 8) * scale);
    }

    public void setSessionType(SessionListener.SessionType sessionType) {
        this.sessionType = sessionType;
        updateLegendHeight();
    }

    public void setProgressbarDialog(ProgressbarDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    public void setCheckStopFlag(Condition stopCondition) {
        this.stopCondition = stopCondition;
    }

    private boolean isStopped() {
        if (!stopped && stopCondition != null && stopCondition.check()) {
            stopped = true;
        }
        return stopped;
    }

    /**
     * Rows firstRow up to endRow (exclusive) of the days from..to, both days included; row 0 is
     * the day of from. A negative firstRow draws every day of the range. The canvas must be as wide
     * as this view was laid out.
     */
    public void drawPage(Canvas canvas, int firstRow, int endRow, Date from, Date to, SessionListener.SessionType type, long profileId) {
        if (isStopped()) {
            return;
        }

        DateHelper dateHelper = DateHelper.getInstance();
        int dayTotal = dateHelper.daysBetween(from, to);
        if (firstRow < 0) {
            firstRow = 0;
            endRow = dayTotal;
        }
        endRow = Math.min(endRow, dayTotal);

        int width = getWidth();
        initPainters(width, 0);
        hourPainter.draw(canvas);

        Calendar day = Calendar.getInstance();
        day.setTime(dateHelper.startOfDay(from));
        day.add(Calendar.DAY_OF_YEAR, firstRow);

        int y = headlineHeight;
        for (int row = firstRow; row < endRow; row++) {
            if (isStopped()) {
                return;
            }
            Bitmap rowBitmap = barPainter.render(day.getTime(), hourPainter.getHourXs(), type, profileId);
            canvas.drawBitmap(rowBitmap, 0, y, paint);
            rowBitmap.recycle();

            y += lineHeight;
            day.add(Calendar.DAY_OF_YEAR, 1);

            // 100 closes the dialog, so it is left to the caller after the last page.
            ProgressbarDialog dialog = progressDialog;
            if (dialog != null && dayTotal > 0) {
                dialog.updateProgress(Math.min(99, (row + 1) * 100 / dayTotal));
            }
        }

        if (legendPainter == null) {
            legendPainter = new LegendPainter(context, (int) (12 * scale), width);
        }
        legendPainter.drawLegend(canvas, y + (int) (2 * scale), type, profileId, scale, 10, 3, legendColumns, 5, 20);
    }
}
