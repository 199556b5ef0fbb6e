/*
 * Weight chart: it supplies stored weights, the primary weight unit conversion and the WHO weight
 * tables for girls and boys to the shared chart base, with a span of up to 10 years. A correction
 * factor of 1000 scales the table values before they pass through the same converter as the stored
 * weights.
 */
package fensano.application.nursing.measurement.graph;

import android.content.Context;
import android.util.AttributeSet;

import who.percentile.WhoTableBase;
import who.percentile.WhoWeightBoyTable;
import who.percentile.WhoWeightGirlTable;

import fensano.application.nursing.R;
import fensano.library.utilities.filedialog.ProgressbarDialog;

import app.entry.MeasurementEntry;
import app.entry.NoteEntry;

import app.util2.UnitSettings;

public class MeasurementGraphViewWeight extends MeasurementGraphViewBase {
    public MeasurementGraphViewWeight(Context p_context, AttributeSet p_attrs) {
        super(p_context, p_attrs);
    }

    public MeasurementGraphViewWeight(Context p_context, ProgressbarDialog p_progressDialog) {
        super(p_context, p_progressDialog);
    }

    @Override
    public Double toDisplayUnits(Double p_value) {
        return UnitSettings.getInstance().toPrimaryWeightUnit(p_value);
    }

    @Override
    protected int getYLabelId() {
        return UnitSettings.getInstance().isWeightMetric() ? R.string.graph_weight_kg : R.string.graph_weight_lb;
    }

    @Override
    protected int getDefaultMinValue() {
        // Lower bound on the same scale as the corrected table values, since both go through
        // toPrimaryWeightUnit.
        return 2000;
    }

    @Override
    public int getMaxNumberYears() {
        return 10;
    }

    @Override
    public double getCorrectionFactor() {
        // Table values are multiplied by 1000 before toDisplayUnits, which brings them to the
        // scale the stored weights use in extractValue.
        return 1000.0;
    }

    @Override
    protected WhoTableBase createCurve(NoteEntry p_record) {
        // Component id 0 selects the girl table and 1 the boy table; any other id returns null,
        // and nothing is drawn.
        if (p_record.getComponentId() == 0) {
            return new WhoWeightGirlTable();
        }
        else if (p_record.getComponentId() == 1) {
            return new WhoWeightBoyTable();
        }
        return null;
    }

    @Override
    protected Double extractValue(MeasurementEntry p_measurement) {
        Double weight = p_measurement.getWeight();
        // A missing weight returns null, so loadValues skips that entry instead of converting it.
        if (weight == null) {
            return null;
        }

        return UnitSettings.getInstance().toPrimaryWeightUnit(weight);
    }
}
