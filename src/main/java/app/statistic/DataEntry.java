package app.statistic;

import android.content.res.Resources;

import app.measure.MeasurementType;
import app.util2.DateHelper;
import app.util2.UnitSettings;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;

/**
 * One tracked value of the summary: totals and 15-minute cells are stored per instance in a
 * SummationResult. Durations are in seconds, volumes in ml.
 */
public abstract class DataEntry {

    private final String key;

    protected DataEntry(String key) {
        this.key = key;
    }

    /**
     * The registry name, also the key of the visibility flag.
     */
    public String getKey() {
        return key;
    }

    public abstract String getName();

    /**
     * Entries of one group share a vertical scale in the day graph.
     */
    public abstract String getGroup();

    public abstract int getColor();

    public abstract String formatValue(double value);

    protected static String getString(int resId) {
        Resources resources = MyApplication.getAppContext().getResources();
        return resources.getString(resId);
    }

    /**
     * Label with the volume unit, e.g. "Formula (ml)".
     */
    protected static String volumeName(String label) {
        return label + " (" + UnitSettings.getInstance().getVolumeUnitShort() + ")";
    }

    /**
     * Label with the duration word, e.g. "Formula (Duration)".
     */
    protected static String durationName(String label) {
        return label + " (" + getString(R.string.label_duration) + ")";
    }

    protected static String formatDuration(double seconds) {
        return DateHelper.formatDurationBasic((long) seconds, true, false);
    }

    protected static String formatVolume(double ml) {
        return UnitSettings.getInstance().formatValue(ml, MeasurementType.Pumping);
    }
}
