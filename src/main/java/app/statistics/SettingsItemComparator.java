/*
 * Comparator that puts four named trackers first, in the fixed order Nursing, MothermilkAmount,
 * FormulaAmount, WaterAmount, and orders all other entries by name. Each tracker is looked up in
 * the registry and compared by reference, not by equals.
 */
package app.statistics;

import app.statistic.DataEntry;
import app.settings2.SummaryRegistry;

import java.util.Comparator;

class SettingsItemComparator implements Comparator<DataEntry> {
    private final SummaryRegistry settings;

    public SettingsItemComparator(SummaryRegistry settings) {
        this.settings = settings;
    }

    @Override
    public int compare(DataEntry o1, DataEntry o2) {
        // For example Nursing against WaterAmount returns -1 here, so Nursing sorts first; two
        // entries that are neither tracker fall through to a case-sensitive name compare.
        if (o1 == settings.getTracker("Nursing")) return -1;
        if (o2 == settings.getTracker("Nursing")) return +1;

        if (o1 == settings.getTracker("MothermilkAmount")) return -1;
        if (o2 == settings.getTracker("MothermilkAmount")) return +1;

        if (o1 == settings.getTracker("FormulaAmount")) return -1;
        if (o2 == settings.getTracker("FormulaAmount")) return +1;

        if (o1 == settings.getTracker("WaterAmount")) return -1;
        if (o2 == settings.getTracker("WaterAmount")) return +1;

        return o1.getName().compareTo(o2.getName());
    }
}
