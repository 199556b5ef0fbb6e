/*
 * Describes water volume fed, named with the volume unit appended, shown in the theme's main water
 * color and formatted in the user's volume unit.
 */
package app.statistic;

import app.entry.EntryType;
import app.ui.ThemeColors;

import fensano.application.nursing.R;

/**
 * Water fed, in ml.
 */
public class WaterStatistic extends DataEntry {

    public WaterStatistic(String key) {
        super(key);
    }

    @Override
    public String getName() {
        return volumeName(getString(R.string.label_water));
    }

    @Override
    public String getGroup() {
        // Shares FeedingAmount with formula and breast milk, so all bottle volumes share one
        // scale.
        return "FeedingAmount";
    }

    @Override
    public int getColor() {
        return ThemeColors.getInstance().getColor(EntryType.Feeding_Water);
    }

    @Override
    public String formatValue(double value) {
        return formatVolume(value);
    }
}
