/*
 * Lists the current profile's sleeping entries from the Sleeping data handler, with an unfinished,
 * unpaused sleep placed on top as a RunningEntry. Rows are built through UiUtils.createEntryView
 * with sleeping and crying labels in place of sides. Expanded rows are carried over each reload.
 */
package app.adapter;

import android.view.ViewGroup;

import app.activity.BaseActivity;
import app.data.Entry;
import app.datahandler.DataManager;
import app.datahandler.EntryBundle;
import app.datahandler.SleepingDataHandler;
import app.entry.CompositeEntry;
import app.entry.EntryCategory;
import app.entry.EntryType;
import app.entry.RunningEntry;
import app.settings.SettingsManager;
import app.ui.factory.SleepListItemBuilder;
import app.util2.UiUtils;

import fensano.application.nursing.R;

import java.util.Set;

public class SleepListAdapter extends BaseListAdapter {
    /**
     * Looked up once per adapter when the field is initialised, before the constructor body runs.
     */
    private SleepingDataHandler sleepType = (SleepingDataHandler)DataManager.getInstance().getHandler(EntryCategory.Sleeping);

    private SleepListItemBuilder renderer = null;
    private CompositeEntry selected = null;

    public SleepListAdapter(BaseActivity activity) {
        super(activity);
        renderer = new SleepListItemBuilder(activity);
    }

    @Override
    public ItemViewHolder createView(int position, ViewGroup parent) {
        // Passes EntryType.Sleeping where the food and pumping adapters pass null, along with the
        // sleeping and crying labels.
        return UiUtils.createEntryView(renderer,
                items,
                selected, position,
                parent,
                showSummaries,
                resources.getString(R.string.label_sleeping),
                resources.getString(R.string.label_crying),
                EntryType.Sleeping, true, true, true);
    }

    @Override
    public synchronized void reload() {
        super.reload();
        showSummaries = SettingsManager.getInstance().getBoolean(SettingsManager.showOnlyCurrentDayInDayViewKey);
        EntryBundle bundle = sleepType.getResult(childId);
        // Taken before items is emptied, while it still holds the previous rows.
        Set<ItemKey> checkedItems = collectCheckedKeys();
        // The existing list object is emptied and refilled in place rather than replaced.
        this.items.clear();
        this.items.addAll(bundle.getEntries());
        Entry item = bundle.getProfile();
        // A paused sleep gets no running row; the finished entries are still listed.
        if (item != null && !item.isPaused()) {
            RunningEntry runningEntry = new RunningEntry(item);
            this.items.add(0, runningEntry);
        }
        // Kept for createView, which passes it on as the selected entry.
        selected = bundle.getMainEntry();
        currentDate = bundle.getDate();
        restoreChecked(checkedItems, this.items);
        this.notifyDataSetChanged();
    }

}
