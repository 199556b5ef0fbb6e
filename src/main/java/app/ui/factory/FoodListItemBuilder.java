/*
 * Builds list rows for food records, splitting a group into breastfeeding entries and other
 * feeding entries. Breastfeeding children add their durations to the left or right side total.
 * Other feedings are summed per source, subtype and color key. Both kinds are added to the detail
 * items as copies adjusted by DateAdjuster, and the left and right sum texts get a side label
 * above them.
 */
package app.ui.factory;

import fensano.application.nursing.R;

import java.util.ArrayList;
import java.util.List;

import app.activity.BaseActivity;
import app.datahandler.DateAdjuster;
import app.entry.BreastfeedingEntry;
import app.entry.CompositeEntry;
import app.entry.Entry;
import app.entry.EntryCategory;
import app.entry.EntryType;
import app.entry.FeedingEntry;

public class FoodListItemBuilder extends ListItemBuilder {
    public FoodListItemBuilder(BaseActivity activity) {
        super(EntryCategory.Food, activity);
    }

    @Override
    protected SectionData buildGroup(Entry entry, boolean group, boolean showTimeUnits) {
        SectionData data = new SectionData();
        List<Entry> list = new ArrayList<Entry>();
        // we have a single parent
        if (entry instanceof CompositeEntry) {
            list = sortChildren((CompositeEntry) entry);
        } else {
            list.add(entry);
        }
        data.entries = list;

        for (int i = 0; i < list.size(); i++) {
            Entry current = list.get(i);
            // Breastfeeding is tested first; entries of neither kind stay in data.entries but add
            // no detail item and no total.
            if (current instanceof BreastfeedingEntry) {
                BreastfeedingEntry be = (BreastfeedingEntry) current;
                BreastfeedingEntry beNew = DateAdjuster.adjustTemperature(be, group, showTimeUnits);
                data.items.add(beNew);
                // Totals use the unadjusted entry's duration, and every type other than
                // Nursing_Left counts toward the right side.
                if (be.getType() == EntryType.Nursing_Left) {
                    data.leftDuration += be.getDuration();
                } else {
                    data.rightDuration += be.getDuration();
                }
            } else if (current instanceof FeedingEntry) {
                FeedingEntry fe = (FeedingEntry) current;
                FeedingEntry feAdjusted = DateAdjuster.adjustMeasurement(fe, group, showTimeUnits);
                data.items.add(feAdjusted);
                Double previous = 0.0;
                String name = feAdjusted.getSourceName();
                // Feedings with the same source name, food subtype and color index share one key,
                // and their display amounts add up.
                EntryKey key = new EntryKey(name, feAdjusted.toFoodSubtype(feAdjusted.getType()), feAdjusted.getColorIndex());
                if (data.keyTotals.containsKey(key)) {
                    previous = data.keyTotals.get(key);
                    data.keyTotals.remove(key);
                }
                data.keyTotals.put(key, previous + feAdjusted.getDisplayAmount());
            }
        }
        return data;
    }

    @Override
    protected String decorateLeft(String s) {
        // The side label goes on its own line above the duration text that bindSummary builds.
        return resources.getString(R.string.label_left) + "\n" + s;
    }

    @Override
    protected String decorateRight(String s) {
        return resources.getString(R.string.label_right) + "\n" + s;
    }

}
