/*
 * Taps through every session icon and every view tab and checks that each tap brings the expected
 * screen to the top. The tabs shown depend on the session last chosen, so the sequence order
 * matters: day-graph tabs after sleeping, measurement tabs after growth.
 */
package fensano.application.nursing.start;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import fensano.application.nursing.AppStart;
import fensano.application.nursing.FreshInstall;
import fensano.application.nursing.R;
import fensano.application.nursing.activities.TimelineActivity;
import fensano.application.nursing.dayactivity.DayPageAll;
import fensano.application.nursing.dayactivity.DayPageEvent;
import fensano.application.nursing.dayactivity.DayPageFood;
import fensano.application.nursing.dayactivity.DayPagePumping;
import fensano.application.nursing.dayactivity.DayPageSleeping;
import fensano.application.nursing.dayactivity.DayPageTemperature;
import fensano.application.nursing.measurement.MeasurementGraphHeadActivity;
import fensano.application.nursing.measurement.MeasurementGraphLengthActivity;
import fensano.application.nursing.measurement.MeasurementGraphWeightActivity;
import fensano.application.nursing.measurement.MeasurementListActivity;
import fensano.application.nursing.view.daygraph.DayGraphActivity;

@RunWith(FreshInstall.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SwitchViewTest {
    /**
     * A fresh device per test; firstStart is needed before any tap.
     */
    private final AppStart device = new AppStart();

    /** Taps a session's icon (nursing, pumping, sleeping, event, growth, temperature, all). */
    private void session(int icon, Class<? extends android.app.Activity> screen) {
        ((ViewGroup) device.top().findViewById(R.id.AddOnIcons)).getChildAt(icon).performClick();
        // Lets the new screen start before the top screen is checked.
        device.idle(500);
        device.top(screen);
    }

    private void tab(int label, Class<? extends android.app.Activity> screen) {
        // Tap.find matches the label ignoring case and clicks the nearest ancestor with a click
        // listener.
        Tap.text(device, R.id.ViewButtonsLayout, label);
        device.top(screen);
    }

    @Test
    public void sessionsAndTabsOpenTheirScreens() throws Exception {
        device.firstStart();
        session(2, DayPageSleeping.class);
        tab(R.string.label_view_graph, TimelineActivity.class);
        tab(R.string.label_view_daygraph, DayGraphActivity.class);
        // The day tab returns to the day page of the session last chosen, here sleeping.
        tab(R.string.label_view_day, DayPageSleeping.class);
        session(1, DayPagePumping.class);
        session(3, DayPageEvent.class);
        session(6, DayPageAll.class);
        session(4, MeasurementListActivity.class);
        // The growth tabs exist only after session 4; view data leads back to its list.
        tab(R.string.label_weight, MeasurementGraphWeightActivity.class);
        tab(R.string.label_height, MeasurementGraphLengthActivity.class);
        tab(R.string.label_head, MeasurementGraphHeadActivity.class);
        tab(R.string.label_view_data, MeasurementListActivity.class);
        session(5, DayPageTemperature.class);
        // Ends on food so every icon in the panel has been tapped once.
        session(0, DayPageFood.class);
    }
}
