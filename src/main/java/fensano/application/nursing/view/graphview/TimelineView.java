/*
 * Scrollable timeline that draws one row per day, newest day at the top, from the last record's
 * end day back to the first record's start day, with hour ticks and a legend at the bottom. Row
 * bitmaps come from a background render thread through a cache. onDraw asks the bar painter for
 * cached rows, queues missing ones on the thread and waits for them, within a two-second budget
 * per frame. Touch drags scroll on both axes and pause the thread. Session changes, width changes,
 * and attach or detach stop the thread and reset the cache before the next draw.
 */
package fensano.application.nursing.view.graphview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener;
import fensano.application.nursing.SessionManager;

import app.nursing.chart.BitmapRenderThread;
import app.nursing.chart.ChartView;
import app.nursing.chart.DateBitmapCache;
import app.nursing.chart.LegendPainter;
import app.util2.AppLogger;
import app.util2.DateHelper;

import java.util.Calendar;
import java.util.Date;

public class TimelineView extends ChartView implements SessionListener {

    /**
     * Vertical scroll in pixels from the newest day; onTouchEvent clamps it between 0 and
     * lineHeight times dayCount.
     */
    private int scrollY = 0;
    private int scrollX = 0;
    /**
     * Largest allowed horizontal scroll, set by setViewWidth; it stays 0 until then, which blocks
     * sideways scrolling.
     */
    private int maxScrollX = 0;

    private Boolean touching = false;
    private float touchY = 0;
    private float touchX = 0;

    private int dayCount = 0;
    private BitmapRenderThread loaderThread = null;

    /**
     * Set when the width changes or the view attaches, so that the next onDraw resets the bitmap
     * cache before drawing.
     */
    private boolean needsReload = false;

    /**
     * Number of legend rows chosen in drawHeader; -1 forces the legend height to be computed on
     * the first draw.
     */
    private int zoomStep = -1;

    private int rowHeightDp = 12;
    private int marginDp = 15;

    private int viewWidth = -1;

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScale(context.getResources().getDisplayMetrics().density);
    }

    private void drawHeader(Canvas canvas) {
        if (this.legendPainter == null) {
            this.legendPainter = new LegendPainter(this.context, legendHeight, this.getWidth());
        }
        SessionType sessionType = SessionManager.getInstance().getSessionType();
        // This unattached canvas is used only to measure the legend width, which decides whether
        // the legend needs more rows.
        Canvas c=new Canvas();
        int width = this.legendPainter.drawLegend(c, 30, sessionType, SessionManager.getInstance().getCurrentProfileId(), scale, 10, 3,1, 5, 20);

        int requiredZoom = 1;
        if (width > this.getWidth()) {
            // A legend wider than the view gets 2 rows, or 3 when all session types are shown.
            if (sessionType == SessionType.All) {
                requiredZoom = 3;
            } else {
                requiredZoom = 2;
            }
        }

        if (this.zoomStep != requiredZoom) {
            this.zoomStep = requiredZoom;
            // Recomputed only when the row count changes; for example, scale 2 and 1 row give
            // 12*2*1 + 15*2 = 54 pixels, which also shrinks the area onDraw fills with day rows.
            this.legendHeight = (int) (this.rowHeightDp * scale * this.zoomStep + this.marginDp * scale);
        }
        this.legendPainter.drawLegend(canvas, (int) (this.getHeight() - this.legendHeight + 10 * scale), SessionManager.getInstance().getSessionType(), -1, scale, 10, 3,this.zoomStep, 5, 20);
    }

    /**
     * A true argument also clears cached bitmaps; the cache is reset with the current view width
     * in both cases, even when no thread was running.
     */
    private void stopLoader(boolean clearCache) {
        if (this.loaderThread != null) {
            // stop the Thread and wait for it to finish
            this.loaderThread.stopRendering();
            try {
                this.loaderThread.join();
            } catch (InterruptedException e) {
                AppLogger.logError("GraphView", "Error: could not join thread");
                AppLogger.logError("GraphView", e.getStackTrace().toString());
            }
            this.loaderThread = null;
        }
        DateBitmapCache.getInstance().reset(viewWidth, clearCache);
    }

    private void updateDayCount() {
        // Reloads the first and last records for the current session type; dayCount keeps its old
        // value when either record is missing.
        super.loadRecords(SessionManager.getInstance().getSessionType());
        if (this.firstRecord != null && this.lastRecord != null) {
            this.dayCount = DateHelper.getInstance().daysBetween(this.firstRecord.getStartTime(), this.lastRecord.getEndTime());
        }
        this.invalidate();
    }

    @Override
    public void onSessionChanged(SessionType s) {
        // A new session makes every cached row stale, so the cache is cleared and scrolling
        // restarts at the newest day.
        this.stopLoader(true);
        this.scrollY = 0;
        this.scrollX = 0;
        this.updateDayCount();
    }

    public void setViewWidth(int width, int greaterThanHeight) {
        if (width > 0) {
            this.viewWidth = width;
            // Integer division comes first: width 1000 with factor 4 gives 1000/4*3 = 750 pixels
            // of horizontal scroll; greaterThanHeight must be non-zero.
            this.maxScrollX = (this.viewWidth / greaterThanHeight * (greaterThanHeight - 1));
            this.scrollX = 0;
            // reset DateBitmapCache
            this.needsReload = true;
            this.invalidate();
        }
    }

    public void reload() {
        // The loader is stopped only when a bar painter exists.
        if (this.barPainter != null) {
            this.stopLoader(true);
        }
        anchorTime = SessionManager.getInstance().getCurrentProfileId();
        // load day count
        this.updateDayCount();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers before reloading, so session changes from this point on reach
        // onSessionChanged.
        SessionManager.getInstance().addSessionListener(this);
        this.reload();
        this.needsReload = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        SessionManager.getInstance().removeSessionListener(this);
        // With the painter cleared, a later reload skips stopping the loader; the cache is reset
        // here but its bitmaps are kept.
        this.barPainter = null;
        this.stopLoader(false);
        super.onDetachedFromWindow();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long startTime = new Date().getTime();

        // Falls back to the measured width until setViewWidth supplies one.
        if (this.viewWidth < 0) this.viewWidth = this.getWidth();

        // reset DateBitmapCache if needed
        if (needsReload) {
            this.stopLoader(false);
            needsReload = false;
        }

        if (! hasData(canvas)) return;

        // Painters receive the horizontal scroll as a negative offset, so scrolling right moves
        // content left.
        long scaledScrollX = -1 * (scrollX);

        initPainters(viewWidth,scaledScrollX);
        drawHeader(canvas);

        Calendar currentDay = Calendar.getInstance();
        Date firstDate = DateHelper.getInstance().startOfDay(firstRecord.getStartTime());

        int currentLineY = 0;
        Date startDraw = null;

        double scrollDays = (double) this.scrollY / lineHeight;
        // round(x - 0.5) gives floor(x) here, the index of the top visible day; for example,
        // lineHeight 40 and scrollY 100 give 2.5, so row 2, with a 20-pixel remainder that shifts
        // the first row partly above the header line.
        long firstLine = Math.round(scrollDays - 0.5);

        long day_offest = firstLine;
        long subDayOffsetY = scrollY - day_offest * lineHeight;

        currentLineY = (int) (headlineHeight - subDayOffsetY);

        boolean viewDone = true;
        if (this.lastRecord != null) {
            boolean reachedCurrentDay = false;
            // Starts from the newest day and steps back one day per row, so row n shows the day n
            // days before the last record's end.
            currentDay.setTime(DateHelper.getInstance().startOfDay(lastRecord.getEndTime()));
            currentDay.add(Calendar.DAY_OF_YEAR, (int) day_offest * -1);
            // Rows continue until they would start inside the legend area or go past the first
            // record's day.
            while (currentLineY <= getHeight()-legendHeight) {
                // A wall-clock budget of two seconds per frame; running out leaves the remaining
                // rows undrawn and shows the waiting message.
                if (new Date().getTime()-startTime > 2000) {
                    // make sure UI is active
                    viewDone = false;
                    break;
                }
                if (currentDay.getTime().before(firstDate)) {
                    break;
                }
                if (reachedCurrentDay == false) {
                    // The first visible day becomes the loader's focus date.
                    startDraw = currentDay.getTime();
                    reachedCurrentDay = true;
                }
                if (loaderThread == null) {
                    // Created on the first row drawn, after initPainters has run, so hourPainter
                    // can supply the hour ticks.
                    loaderThread = new BitmapRenderThread(context, barPainter);
                    loaderThread.setTicks(hourPainter.getStart(), hourPainter.getHourXs());
                    loaderThread.setFocusDate(startDraw);
                    loaderThread.start();
                }

                Date drawD = currentDay.getTime();
                // False means the bitmap for this day is not cached yet.
                Boolean drawn = barPainter.drawCached(canvas, currentLineY, scaledScrollX, drawD);
                if (loaderThread != null && drawn == false) {
                    loaderThread.enqueue(drawD);
                    // Polls every 500 ms until this row's bitmap is ready, unless a touch has paused
                    // the loader; the two-second check is not applied inside this wait.
                    while (drawn == false && !touching) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }
                        drawn = barPainter.drawCached(canvas, currentLineY, scaledScrollX, drawD);
                    }
                }

                currentDay.add(Calendar.DAY_OF_YEAR, -1);
                currentLineY += lineHeight;
            }
        }

        if (viewDone == false) {
            // add a waiting message
            Resources r = context.getResources();
            int t=(int)(14*this.scale);
            paint.setTextSize(t);
            paint.setTextSkewX(-0.25f);
            paint.setColor(this.context.getResources().getColor(R.color.TextColor_Primary_Light));
            // The two message lines go just below where the next row would have started.
            canvas.drawText(r.getString(R.string.label_graph_calculating_data_1), barPainter.scale*2, currentLineY+t, paint);
            canvas.drawText(r.getString(R.string.label_graph_calculating_data_2), barPainter.scale*2, currentLineY+t*2, paint);
        }
        // Hour ticks are drawn last, on top of the day rows.
        hourPainter.draw(canvas);

        // update loader with current day if updated
        if (loaderThread != null && startDraw != null) {
            loaderThread.setFocusDate(startDraw);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // while touching, suspend loader
        if (loaderThread != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            // Down and up are handled only while a loader thread exists; without one, a new drag
            // does not start and move events scroll nothing.
            touchX = event.getX();
            touchY = event.getY();
            touching = true;
            loaderThread.pause();
            return true;
        } else if (loaderThread != null && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            touching = false;
            loaderThread.resumeRendering();
            this.invalidate();
            return true;
        }
        if (touching) {
            // Dragging up by 40 pixels adds 40 to scrollY and shows older days; both offsets are
            // then clamped to their ranges.
            scrollY += (int) (touchY - event.getY());
            scrollY = Math.max(0, scrollY);
            scrollY = Math.min(lineHeight * dayCount, scrollY);
            scrollX += (int) (touchX - event.getX());
            scrollX = Math.max(0, scrollX);
            scrollX = Math.min(maxScrollX, scrollX);
            // Storing the latest position makes each move event apply only its own delta.
            touchY = event.getY();
            touchX = event.getX();
            this.invalidate();
        }
        return true;
    }

    public int getNumberDays() {
        return this.dayCount;
    }
}
