/*
 * Head-circumference chart: it plugs head values, head unit conversion and the WHO head tables for
 * girls and boys into the shared chart base, with a span of at most 5 years.
 */
package fensano.application.nursing.measurement.graph;

import android.content.Context;
import android.util.AttributeSet;

import who.percentile.WhoHeadBoyTable;
import who.percentile.WhoHeadGirlTable;
import who.percentile.WhoTableBase;

import fensano.application.nursing.R;
import fensano.library.utilities.filedialog.ProgressbarDialog;

import app.entry.MeasurementEntry;
import app.entry.NoteEntry;

import app.util2.UnitSettings;

public class MeasurementGraphViewHead extends MeasurementGraphViewBase {
    public MeasurementGraphViewHead(Context p_context, AttributeSet p_attrs) {
        super(p_context, p_attrs);
    }

    public MeasurementGraphViewHead(Context p_context, ProgressbarDialog p_progressDialog) {
        super(p_context, p_progressDialog);
    }

    @Override
    public Double toDisplayUnits(Double p_value) {
        // Used both for the y bounds and curves and, through extractValue, for stored head values,
        // so both share one unit.
        return UnitSettings.getInstance().toDisplayHeadNullable(p_value);
    }

    @Override
    protected int getYLabelId() {
        return UnitSettings.getInstance().isHeadMetric() ? R.string.graph_head_cm : R.string.graph_head_in;
    }

    @Override
    protected int getDefaultMinValue() {
        // Bottom of the y axis in raw head units before conversion in updateOptions.
        return 31;
    }

    @Override
    public int getMaxNumberYears() {
        return 5;
    }

    @Override
    protected WhoTableBase createCurve(NoteEntry p_record) {
        // Component id 0 selects the girl table and 1 the boy table; any other id gives null, and
        // the chart stays empty.
        if (p_record.getComponentId() == 0) {
            return new WhoHeadGirlTable();
        }
        else if (p_record.getComponentId() == 1) {
            return new WhoHeadBoyTable();
        }
        return null;
    }

    @Override
    protected Double extractValue(MeasurementEntry p_measurement) {
        // Converts here so valuesByDay holds the same unit as the converted percentile curves.
        return toDisplayUnits(p_measurement.getHead());
    }
}
