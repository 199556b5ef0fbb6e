/*
 * Describes formula feeding time as a summary value, named with the formula label plus the
 * duration word and drawn in the theme's accent color for formula feedings.
 */
package app.statistic;

import app.entry.EntryType;
import app.ui.ThemeColors;

import fensano.application.nursing.R;

/**
 * Time spent on formula feedings, in seconds.
 */
public class FormulaDurationStatistic extends DataEntry {

    public FormulaDurationStatistic(String key) {
        super(key);
    }

    @Override
    public String getName() {
        return durationName(getString(R.string.label_formula));
    }

    @Override
    public String getGroup() {
        // FeedingDuration is shared with the breast-milk and water duration entries, so feeding
        // times share a scale kept apart from the FeedingAmount volumes.
        return "FeedingDuration";
    }

    @Override
    public int getColor() {
        return ThemeColors.getInstance().getAccentColor(EntryType.Feeding_Formula);
    }

    @Override
    public String formatValue(double value) {
        return formatDuration(value);
    }
}
