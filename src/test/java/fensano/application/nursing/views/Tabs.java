package fensano.application.nursing.views;

import android.app.Activity;
import android.view.ViewGroup;

import fensano.application.nursing.AppStart;
import fensano.application.nursing.R;

/**
 * The header's view tabs and session buttons have no ids of their own: they are found by their
 * place, in the order NursingHomeView adds them.
 */
public final class Tabs {
    public static final int DAY = 0, TIMELINE = 1, DAY_GRAPH = 2, OVERVIEW = 3, MEASUREMENTS = 4, WEIGHT = 5, LENGTH = 6, HEAD = 7;
    public static final int NURSING = 0, PUMPING = 1, SLEEPING = 2, EVENT = 3, MEASUREMENT = 4, TEMPERATURE = 5, ALL = 6;

    private Tabs() {
    }

    public static Activity view(AppStart device, int tab) {
        ((ViewGroup) device.top().findViewById(R.id.ViewButtonsLayout)).getChildAt(tab).performClick();
        return device.idle(500);
    }

    public static Activity session(AppStart device, int session) {
        ((ViewGroup) device.top().findViewById(R.id.AddOnIcons)).getChildAt(session).performClick();
        return device.idle(500);
    }

    /** Real time passes for the app's clock (entries take their times from it). */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
