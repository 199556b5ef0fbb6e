/*
 * Describes right-side nursing time, named with the breastfeeding label followed by the right side
 * label and formatted as a duration.
 */
package app.statistic;

import app.entry.EntryType;
import app.ui.ThemeColors;

import fensano.application.nursing.R;

/**
 * Nursing time on the right side, in seconds.
 */
public class NursingRightStatistic extends DataEntry {

    public NursingRightStatistic(String key) {
        super(key);
    }

    @Override
    public String getName() {
        return getString(R.string.label_breastfeeding) + " " + EntryType.Nursing_Right.getSideLabel();
    }

    @Override
    public String getGroup() {
        return "Nursing";
    }

    @Override
    public int getColor() {
        return ThemeColors.getInstance().getColor(EntryType.Nursing_Right);
    }

    @Override
    public String formatValue(double value) {
        // formatDuration casts to long before formatting, so fractions of a second are dropped,
        // e.g. 90.7 is shown as 90 seconds.
        return formatDuration(value);
    }
}
