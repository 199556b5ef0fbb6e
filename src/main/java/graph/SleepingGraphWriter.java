package graph;

import android.app.Activity;

import app.graph.BarGraphWriter;
import app.settings2.SummationResult;

import fensano.application.nursing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Day graph block of sleeping and crying time.
 */
public class SleepingGraphWriter extends BarGraphWriter {

    @Override
    protected List<BarValue> collectValues(SummationResult result, double divisor) {
        List<BarValue> values = new ArrayList<>();
        addTrackers(values, result, divisor, "Sleeping", "Crying");
        return values;
    }

    /**
     * With hourAverage the bars show a mean day of the range, otherwise the range's totals.
     */
    public void write(Activity activity, SummationResult result, boolean hourAverage) {
        write(DayGraphSection.add(activity, R.string.label_addon_sleeping, hourAverage), result, hourAverage);
    }
}
