/*
 * Describes crying time as a summary value, with a resource label, the theme color for the Crying
 * entry type and values formatted as durations.
 */
package app.statistic;

import app.entry.EntryType;
import app.ui.ThemeColors;

import fensano.application.nursing.R;

/**
 * Time crying, in seconds.
 */
public class CryingStatistic extends DataEntry {

    public CryingStatistic(String key) {
        super(key);
    }

    @Override
    public String getName() {
        return getString(R.string.label_crying);
    }

    @Override
    public String getGroup() {
        // Shares the Sleeping group with SleepingStatistic, so crying and sleeping times are drawn
        // on one scale.
        return "Sleeping";
    }

    @Override
    public int getColor() {
        return ThemeColors.getInstance().getColor(EntryType.Crying);
    }

    @Override
    public String formatValue(double value) {
        return formatDuration(value);
    }
}
