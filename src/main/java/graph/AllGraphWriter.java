package graph;

import android.app.Activity;

import app.settings2.SummationResult;

/**
 * Day graph of all categories: one block each for nursing and feeding, sleeping, pumping and
 * events, with the range's totals.
 */
public class AllGraphWriter {
    private final NursingGraphWriter nursingWriter = new NursingGraphWriter();
    private final SleepingGraphWriter sleepingWriter = new SleepingGraphWriter();
    private final PumpingGraphWriter pumpingWriter = new PumpingGraphWriter();
    private final EventGraphWriter eventWriter = new EventGraphWriter();

    public void write(Activity activity, SummationResult result) {
        nursingWriter.write(activity, result, false);
        sleepingWriter.write(activity, result, false);
        pumpingWriter.write(activity, result, false);
        eventWriter.write(activity, result, false);
    }
}
