/*
 * Describes bottle-fed breast-milk volume as a summary value, named with the volume unit and
 * colored with the theme's main color for that feeding kind.
 */
package app.statistic;

import app.entry.EntryType;
import app.ui.ThemeColors;

import fensano.application.nursing.R;

/**
 * Breast milk fed from the bottle, in ml.
 */
public class MothermilkStatistic extends DataEntry {

    public MothermilkStatistic(String key) {
        super(key);
    }

    @Override
    public String getName() {
        return volumeName(getString(R.string.label_mothermilk));
    }

    @Override
    public String getGroup() {
        return "FeedingAmount";
    }

    @Override
    public int getColor() {
        return ThemeColors.getInstance().getColor(EntryType.Feeding_Mothermilk);
    }

    @Override
    public String formatValue(double value) {
        // Formats through UnitSettings with the Pumping measurement type, as the other volume
        // entries do, so the value given in ml is shown in the user's unit.
        return formatVolume(value);
    }
}
