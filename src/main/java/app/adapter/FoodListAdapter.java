/*
 * Lists the current profile's food entries from the Food data handler, with an unfinished,
 * unpaused feeding placed on top as a RunningEntry. Rows are built through UiUtils.createEntryView
 * with left and right side labels, and the bundle's main entry is passed in as the selected item.
 * Expanded rows are carried over each reload.
 */
package app.adapter;

import android.view.ViewGroup;

import app.activity.BaseActivity;
import app.data.Entry;
import app.datahandler.DataHandlerFood;
import app.datahandler.DataManager;
import app.datahandler.EntryBundle;
import app.entry.CompositeEntry;
import app.entry.EntryCategory;
import app.entry.RunningEntry;
import app.settings.SettingsManager;
import app.ui.factory.FoodListItemBuilder;
import app.util2.UiUtils;

import fensano.application.nursing.R;

import java.util.Set;

public class FoodListAdapter extends BaseListAdapter {
    /**
     * Looked up once per adapter when the field is initialised, which happens before the
     * constructor body runs.
     */
    private DataHandlerFood foodType = (DataHandlerFood) DataManager.getInstance().getHandler(EntryCategory.Food);

    private FoodListItemBuilder renderer = null;
    private CompositeEntry selected = null;

    public FoodListAdapter(BaseActivity activity) {
        super(activity);
        renderer = new FoodListItemBuilder(activity);
    }

    @Override
    public ItemViewHolder createView(int position, ViewGroup parent) {
        return UiUtils.createEntryView(renderer,
                items,
                selected, position,
                parent,
                showSummaries,
                resources.getString(R.string.label_left),
                resources.getString(R.string.label_right),
                null, true, true, true);
    }

    @Override
    public synchronized void reload() {
        super.reload();
        showSummaries = SettingsManager.getInstance().getBoolean(SettingsManager.showOnlyCurrentDayInDayViewKey);
        EntryBundle bundle = foodType.getResult(childId);
        // Taken after super.reload, which clears the selection but leaves items in place, and
        // before items is emptied.
        Set<ItemKey> checkedItems = collectCheckedKeys();
        // The existing list object is emptied and refilled in place rather than replaced.
        this.items.clear();
        this.items.addAll(bundle.getEntries());
        Entry item = bundle.getProfile();
        // A paused feeding gets no running row; the bundle's finished entries are still listed.
        if (item != null && !item.isPaused()) {
            RunningEntry runningEntry = new RunningEntry(item);
            this.items.add(0, runningEntry);
        }
        // Kept for createView, which passes it to UiUtils.createEntryView as the selected entry.
        selected = bundle.getMainEntry();
        currentDate = bundle.getDate();
        restoreChecked(checkedItems, this.items);
        this.notifyDataSetChanged();
    }
}
