/*
 * Renders per-day timeline bitmaps on a background thread into the shared DateBitmapCache. Other
 * threads steer it through synchronized setters: they set the focus date, queue dates, pause or
 * stop, and most of these change volatile flags that the run loop polls. A pass starts when dirty
 * is set and rendering is not paused. It renders the days around the focus date, skipping those
 * already cached, then drains the queue of explicitly requested dates. Setting dirty during a pass
 * ends the remaining focus-range work, so the next loop iteration starts over with fresh values.
 */
package app.nursing.chart;

import android.content.Context;

import fensano.application.nursing.SessionManager;

import app.util2.AppLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BitmapRenderThread extends Thread {

    private TimelinePainter painter = null;

    private int rowIndex = 0;
    private List<Integer> ticks = new ArrayList<>();
    private volatile Date focusDate = null;
    private volatile boolean running = true;
    private volatile boolean paused = false;
    private volatile boolean dirty = true;

    private List<Date> pendingDates = new ArrayList<>();

    /**
     * Builds its own TimelinePainter from the given one instead of keeping the caller's instance.
     */
    public BitmapRenderThread(Context context, TimelinePainter painter) {
        this.painter = new TimelinePainter(context, painter);
    }

    private void renderDates(List<Date> dates) {
        for (Date d : dates) {
            // Any new request, pause or stop ends this pass early; the run loop then restarts from
            // the current focus date.
            if (dirty)
                return;
            if (paused)
                return;
            if (!running)
                return;

            if (DateBitmapCache.getInstance().has(d))
                continue;

            // Passing the whole window lets the cache evict bitmaps of days outside it.
            painter.renderCached(dates, d, rowIndex, ticks, SessionManager.getInstance().getSessionType(), SessionManager.getInstance().getCurrentProfileId());
        }
    }

    public synchronized void enqueue(Date date) {

        // already queued
        if (pendingDates.contains(date))
            return;

        // enqueue and mark tasks
        pendingDates.add(date);
        dirty = true;
        paused = false;
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resumeRendering() {
        dirty = true;
        paused = false;
    }


    public synchronized void setFocusDate(Date focusDate) {
        this.focusDate = focusDate;
        dirty = true;
    }

    /**
     * Does not mark the thread dirty, so bitmaps already cached keep the old grid ticks.
     */
    public synchronized void setTicks(int rowIndex, List<Integer> ticks) {
        this.rowIndex = rowIndex;
        this.ticks = ticks;
    }

    public synchronized void stopRendering() {
        this.running = false;
    }

    @Override
    public void run() {
        try {
            while (running) {

                // render relevant dates from main date
                if ((painter != null) && (dirty == true) && (paused == false)) {
                    // Cleared before rendering, so a setter called mid-pass marks the thread dirty
                    // again and triggers another pass.
                    dirty = false;

                    List<Date> dates = DateBitmapCache.getInstance().datesAround(focusDate);
                    renderDates(dates);

                    // render dequeued elements
                    while (pendingDates.size() > 0) {
                        Date dequeued = dequeue();
                        // A null date list stores the bitmap without evicting any other day.
                        painter.renderCached(null, dequeued, rowIndex, ticks, SessionManager.getInstance().getSessionType(), SessionManager.getInstance().getCurrentProfileId() );
                    }

                } else {
                    Thread.sleep(500);
                }
            }
        }catch (InterruptedException e){
            AppLogger.logError("LinePainterThread", "Thread exception");
            AppLogger.logError("LinePainterThread", android.util.Log.getStackTraceString(e));
        }
    }

    private synchronized Date dequeue() {
        return pendingDates.remove(0);
    }
}
