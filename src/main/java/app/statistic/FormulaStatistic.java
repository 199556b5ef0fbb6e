/*
 * Describes formula volume as a summary value, named with the volume unit appended and shown in
 * the theme's main color for formula feedings.
 */
package app.statistic;

import app.entry.EntryType;
import app.ui.ThemeColors;

import fensano.application.nursing.R;

/**
 * Formula fed, in ml.
 */
public class FormulaStatistic extends DataEntry {

    public FormulaStatistic(String key) {
        super(key);
    }

    @Override
    public String getName() {
        return volumeName(getString(R.string.label_formula));
    }

    @Override
    public String getGroup() {
        // Shares FeedingAmount with the breast-milk and water volumes, so all bottle volumes use
        // one scale.
        return "FeedingAmount";
    }

    @Override
    public int getColor() {
        return ThemeColors.getInstance().getColor(EntryType.Feeding_Formula);
    }

    @Override
    public String formatValue(double value) {
        return formatVolume(value);
    }
}
