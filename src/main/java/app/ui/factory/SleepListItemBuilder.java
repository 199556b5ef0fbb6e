/*
 * Builds list rows for sleeping entries. buildGroup takes an entry, or the sorted children of a
 * composite, and adds each sleeping entry to the items in its date-adjusted form. It sums Sleeping
 * durations on the left and Crying durations on the right.
 */
package app.ui.factory;

import fensano.application.nursing.R;

import java.util.ArrayList;
import java.util.List;

import app.activity.BaseActivity;
import app.datahandler.DateAdjuster;
import app.entry.CompositeEntry;
import app.entry.Entry;
import app.entry.EntryCategory;
import app.entry.EntryType;
import app.entry.SleepingEntry;

/**
 * Sleeping rows: the left sum holds the sleeping time and the right sum the crying time, each
 * labelled through string resources.
 */
public class SleepListItemBuilder extends ListItemBuilder {
    public SleepListItemBuilder(BaseActivity activity) {
        super(EntryCategory.Sleeping, activity);
    }

    @Override
    protected SectionData buildGroup(Entry entry, boolean group, boolean showTimeUnits) {
        SectionData data = new SectionData();
        List<Entry> list = new ArrayList<Entry>();
        // we have a single parent
        if (entry instanceof CompositeEntry) {
            // A composite contributes its children in sortChildren order; any other entry becomes
            // a one-element list.
            list = sortChildren((CompositeEntry) entry);
        } else {
            list.add(entry);
        }
        data.entries = list;

        for (int i = 0; i < list.size(); i++) {
            Entry current = list.get(i);
            // Children that are not SleepingEntry stay in entries but are neither added to items
            // nor summed.
            if (current instanceof SleepingEntry) {
                SleepingEntry se = (SleepingEntry) current;
                SleepingEntry seAdjusted = DateAdjuster.adjustSleepEntry(se, group, showTimeUnits);
                data.items.add(seAdjusted);
                // Durations are summed from the stored entry, as in FoodListItemBuilder.
                if (se.getType() == EntryType.Sleeping) {
                    // Sleeping 3600 s plus Crying 600 s gives leftDuration 3600 and rightDuration
                    // 600; other types add to neither sum.
                    data.leftDuration += se.getDuration();
                } else if (se.getType() == EntryType.Crying) {
                    data.rightDuration += se.getDuration();
                }
            }
        }
        return data;
    }

    @Override
    protected String decorateLeft(String s) {
        return resources.getString(R.string.label_sleeping) + "\n" + s;
    }

    @Override
    protected String decorateRight(String s) {
        return resources.getString(R.string.label_crying) + "\n" + s;
    }

}
