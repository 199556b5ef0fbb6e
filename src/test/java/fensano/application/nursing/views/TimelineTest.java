package fensano.application.nursing.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;
import java.util.Date;

import app.data.DatabaseRegistry;
import app.data2.DatedEntry;
import app.entry.EntryCategory;
import app.entry.EntryType;
import app.ui.ThemeColors;
import fensano.application.nursing.AppStart;
import fensano.application.nursing.FreshInstall;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.view.graphview.TimelineView;

@RunWith(FreshInstall.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimelineTest {

    private static final int WIDTH = 1000;

    /** A nursing of some past day, stored as the nursing editor stores one. */
    static void nursing(int daysAgo, int fromHour, int toHour, EntryType side) {
        DatabaseRegistry.getInstance().getEntryDatabase(EntryCategory.Food).insertEntry(new DatedEntry(-1,
                SessionManager.getInstance().getCurrentProfileId(), at(daysAgo, fromHour), at(daysAgo, toHour), side, -1), true);
    }

    static Date at(int daysAgo, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -daysAgo);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Rows run from the newest day down; a row's 24 hours follow its date label, so with any label
     * width below 100 px 06:00-12:00 covers x 325-500 and 17:00-21:00 covers x 737-875 of 1000.
     */
    @Test
    public void barsOfEachDayZoomAndScroll() throws Exception {
        AppStart device = new AppStart();
        device.firstStart();
        nursing(1, 6, 12, EntryType.Nursing_Left);
        nursing(3, 17, 21, EntryType.Nursing_Right);
        Tabs.view(device, Tabs.TIMELINE);
        TimelineView timeline = device.top().findViewById(R.id.NursingGraphView);
        int left = ThemeColors.getInstance().getDimColor(EntryType.Nursing_Left);
        int right = ThemeColors.getInstance().getDimColor(EntryType.Nursing_Right);

        Bitmap screen = draw(timeline);
        assertTrue(is(screen, 400, 0, left, timeline));
        assertFalse(is(screen, 200, 0, left, timeline));
        assertFalse(is(screen, 800, 0, left, timeline));
        assertTrue(is(screen, 800, 2, right, timeline));

        // Twice as wide: 06:00-12:00 now covers x 575-1000.
        device.click(R.id.ZoomIn);
        screen = draw(timeline);
        assertTrue(is(screen, 800, 0, left, timeline));

        // Two rows up and 500 px to the right: the right side's 17:00-21:00 now lies at x 945-1250 of the first row.
        touch(timeline, MotionEvent.ACTION_DOWN, 600, 300);
        touch(timeline, MotionEvent.ACTION_MOVE, 100, 300 - 2 * timeline.getLineHeight());
        touch(timeline, MotionEvent.ACTION_UP, 100, 300 - 2 * timeline.getLineHeight());
        screen = draw(timeline);
        assertTrue(is(screen, 980, 0, right, timeline));
    }

    private static Bitmap draw(TimelineView timeline) {
        timeline.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        timeline.layout(0, 0, WIDTH, 600);
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, 600, Bitmap.Config.ARGB_8888);
        timeline.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Whether the middle of the given row has the colour at x (the row bitmaps keep 4 bits a channel). */
    private static boolean is(Bitmap bitmap, int x, int row, int color, TimelineView timeline) {
        int pixel = bitmap.getPixel(x, timeline.getHeadlineHeight() + row * timeline.getLineHeight() + timeline.getLineHeight() / 2);
        return Math.abs(Color.red(pixel) - Color.red(color)) < 0x22 && Math.abs(Color.green(pixel) - Color.green(color)) < 0x22
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 0x22;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
