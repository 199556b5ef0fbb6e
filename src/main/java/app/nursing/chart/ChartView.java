/*
 * Base chart view that holds the shared layout sizes, the painters and the time span covered by
 * recorded entries. setScale derives row heights from the display scale, and initPainters builds
 * the bar and hour-scale painters from those heights. setScale therefore has to run first, or the
 * painters get zero heights. loadRecords finds the earliest and latest entry for the selected
 * session type: it starts with the food store, then widens the span with the sleeping, pumping and
 * event repositories in turn.
 */
package app.nursing.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.data.DatabaseRegistry;
import app.data2.EventDatabase;
import app.data2.FoodStore;
import app.data2.MainDatabase;
import app.data2.PumpingRepository;
import app.data2.SleepingRepository;
import app.data2.EntryRepository;
import app.entry.Entry;

import fensano.application.nursing.SessionListener;
import fensano.application.nursing.SessionManager;

public class ChartView extends View {
    protected MainDatabase dataSource = DatabaseRegistry.getInstance().getDatabase();

    protected TimelinePainter barPainter = null;
    protected HourScalePainter hourPainter = null;
    protected LegendPainter legendPainter = null;

    protected int headlineHeight;
    protected int lineHeight;
    protected int legendHeight;

    protected Entry firstRecord = null, lastRecord = null;

    protected Paint paint = new Paint();

    protected final Context context;
    protected float scale = 1f;

    /**
     * Read once when the view is created and used as the lookup key for every findFirst/findLatest
     * call here.
     */
    protected long anchorTime = SessionManager.getInstance().getCurrentProfileId();

    /**
     * Widens the given span with target's first and latest entries. If either bound is missing,
     * both are replaced by target's values; otherwise a bound changes only when target starts
     * earlier or ends later. Starts are compared by start time and ends by end time. Example: if
     * the current end finishes at 18:00 and target's latest finishes at 20:00, target's latest
     * becomes the end.
     */
    private SessionRange extendRange(Entry start, Entry end, EntryRepository target) {
        Entry start2 = null;
        Entry end2 = null;
        start2 = target.findFirst(anchorTime);
        end2 = target.findLatest(anchorTime);

        if ((start == null) || (end == null)) {
            start = start2;
            end = end2;
        } else if ((start2 != null) && (end2 != null)) {
            if (start2.getStartTime().before(start.getStartTime())) {
                start = start2;
            }
            if (end2.getEndTime().after(end.getEndTime())) {
                end = end2;
            }
        }

        SessionRange output = new SessionRange();
        output.start = start;
        output.end = end;

        return output;
    }

    protected void initPainters(int width, long padLeft) {
        barPainter = new TimelinePainter(context, width, lineHeight, scale);
        hourPainter = new HourScalePainter(context, width, headlineHeight, scale, padLeft);
        // Draws the hour labels once into the painter's bitmap, so the width and padding given
        // here stay fixed for this painter.
        hourPainter.prepare();
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void loadRecords(SessionListener.SessionType sessionType) {
        // get first and last entry of database
        firstRecord = null;
        lastRecord = null;

        // Only the food store can set the initial bounds; for any other single session type both
        // records stay null until extendRange fills them.
        if (sessionType == SessionListener.SessionType.All
                || sessionType == SessionListener.SessionType.Nursing) {
            firstRecord = FoodStore.getInstance().findFirst(anchorTime);
            lastRecord = FoodStore.getInstance().findLatest(anchorTime);
        }

        // get sleeping entries from database
        if ((sessionType == SessionListener.SessionType.All) || (sessionType == SessionListener.SessionType.Sleeping))
        {
            SessionRange r = extendRange(firstRecord, lastRecord, SleepingRepository.getInstance());
            firstRecord = r.start;
            lastRecord = r.end;
        }

        // get pumping entries from database
        if ((sessionType == SessionListener.SessionType.All) || (sessionType == SessionListener.SessionType.Pumping))
        {
            SessionRange r = extendRange(firstRecord, lastRecord, PumpingRepository.getInstance());
            firstRecord = r.start;
            lastRecord = r.end;
        }

        // get event entries from database
        if ((sessionType == SessionListener.SessionType.All) || (sessionType == SessionListener.SessionType.Event))
        {
            SessionRange r = extendRange(firstRecord, lastRecord, EventDatabase.getInstance());
            firstRecord = r.start;
            lastRecord = r.end;
        }
    }

    public void setScale(float scale) {
        this.scale = scale;

        // Example: scale 1.5 gives 24 pixels for the headline and for each line, and 30 for the
        // legend.
        headlineHeight = lineHeight = (int) (16 * scale);

        legendHeight = (int) (20f * scale);
    }


    protected boolean hasData(Canvas canvas) {
        // True once loadRecords has found a first entry for the chosen session type.
        return firstRecord != null;
    }

    public ChartView(Context context) {
        super(context);
        this.context = context;
    }

    public int getHeadlineHeight() {
        return headlineHeight;
    }

    public int getLegendHeight() {
        return legendHeight;
    }

    public int getLineHeight() {
        return lineHeight;
    }
}
