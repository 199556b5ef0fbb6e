package graph;

import android.app.Activity;

import app.graph.BarGraphWriter;
import app.settings2.SummationResult;

import fensano.application.nursing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Day graph block of pumping: volume and time in total and per side.
 */
public class PumpingGraphWriter extends BarGraphWriter {

    @Override
    protected List<BarValue> collectValues(SummationResult result, double divisor) {
        List<BarValue> values = new ArrayList<>();
        addTrackers(values, result, divisor, "PumpingAmount", "PumpingLeftAmount", "PumpingRightAmount",
                "PumpingDuration", "PumpingLeftDuration", "PumpingRightDuration");
        return values;
    }

    /**
     * With hourAverage the bars show a mean day of the range, otherwise the range's totals.
     */
    public void write(Activity activity, SummationResult result, boolean hourAverage) {
        write(DayGraphSection.add(activity, R.string.label_pumping, hourAverage), result, hourAverage);
    }
}
