package graph;

import android.app.Activity;

import app.settings2.SummationResult;

import fensano.application.nursing.R;

/**
 * Day graph block of the events: how often each event type occurred.
 */
public class EventGraphWriter extends app.graph.EventGraphWriter {

    /**
     * With hourAverage the bars show a mean day of the range, otherwise the range's counts.
     */
    public void write(Activity activity, SummationResult result, boolean hourAverage) {
        write(DayGraphSection.add(activity, R.string.label_addon_event, hourAverage), result, hourAverage);
    }
}
