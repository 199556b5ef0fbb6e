/*
 * Describes sleeping time as a summary value, with a resource label, the theme color for the
 * Sleeping entry type and values formatted as durations.
 */
package app.statistic;

import app.entry.EntryType;
import app.ui.ThemeColors;

import fensano.application.nursing.R;

/**
 * Time asleep, in seconds.
 */
public class SleepingStatistic extends DataEntry {

    public SleepingStatistic(String key) {
        super(key);
    }

    @Override
    public String getName() {
        return getString(R.string.label_sleeping);
    }

    @Override
    public String getGroup() {
        // Shares the Sleeping group with CryingStatistic, so both times are drawn on one vertical
        // scale.
        return "Sleeping";
    }

    @Override
    public int getColor() {
        return ThemeColors.getInstance().getColor(EntryType.Sleeping);
    }

    @Override
    public String formatValue(double value) {
        return formatDuration(value);
    }
}
