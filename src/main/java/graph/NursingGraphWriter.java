package graph;

import android.app.Activity;

import app.settings2.SummationResult;

import fensano.application.nursing.R;

/**
 * Day graph block of nursing and feeding, with the bars of the overview's nursing graph.
 */
public class NursingGraphWriter extends app.graph.NursingGraphWriter {

    /**
     * With hourAverage the bars show a mean day of the range, otherwise the range's totals.
     */
    public void write(Activity activity, SummationResult result, boolean hourAverage) {
        write(DayGraphSection.add(activity, R.string.label_addon_nursing_feeding, hourAverage), result, hourAverage);
    }
}
