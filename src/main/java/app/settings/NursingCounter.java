/*
 * Keeps a count for each entry type and maps each type to the settings key of its color. matches
 * compares two counters over the eleven listed types, and getCount needs setCount to have been
 * called for that type first.
 */
package app.settings;

import app.entry.EntryType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NursingCounter {

    private Map<EntryType, Integer> counts = new HashMap<>();
    /**
     * Any type not named in a case falls back to the left-nursing color key.
     */
    public static String labelFor(EntryType type) {
        switch (type) {
            case Nursing_Left:
                return SettingsManager.nursingLeftColorKey;
            case Nursing_Right:
                return SettingsManager.nursingRightColorKey;
            case Feeding_Food:
                return SettingsManager.feedingColorKey;
            case Feeding_Mothermilk:
                return SettingsManager.feedingMothermilkColorKey;
            case Feeding_Water:
                return SettingsManager.feedingWaterColorKey;
            case Feeding_Formula:
                return SettingsManager.feedingFormulaColorKey;
            case Sleeping:
                return SettingsManager.sleepingColorKey;
            case Crying:
                return SettingsManager.cryingColorKey;
            case Pumping_Left:
                return SettingsManager.pumpingLeftColorKey;
            case Pumping_Right:
                return SettingsManager.pumpingRightColorKey;
            case Pumping_Both:
                return SettingsManager.pumpingBothColorKey;
            default:
                return SettingsManager.nursingLeftColorKey;
        }
    }

    /**
     * Returns false at the first listed type whose counts differ and true when all eleven agree;
     * types outside the list are not compared.
     */
    public boolean matches(NursingCounter cmp) {
        for (EntryType type : getAllTypes()) {
            // Both counters need a count set for every listed type, because getCount unboxes the
            // stored value and a missing one throws NullPointerException.
            if (getCount(type) != cmp.getCount(type)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A fixed-size list shared by every caller of getAllTypes, which also sets the order in which
     * matches compares.
     */
    private static List<EntryType> allTypes = Arrays.asList(new EntryType[]{
            EntryType.Nursing_Left, EntryType.Nursing_Right,
            EntryType.Feeding_Food, EntryType.Feeding_Formula, EntryType.Feeding_Mothermilk, EntryType.Feeding_Water,
            EntryType.Pumping_Left, EntryType.Pumping_Right, EntryType.Pumping_Both,
            EntryType.Crying, EntryType.Sleeping
    });

    public static List<EntryType> getAllTypes() {
        return allTypes;
    }

    public int getCount(EntryType type) {
        return counts.get(type);
    }
    public void setCount(EntryType type, int count) {
        counts.put(type, count);
    }
}
