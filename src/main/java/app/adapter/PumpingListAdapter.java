/*
 * Lists the current profile's pumping entries from the Pumping data handler, with the current
 * pumping record placed on top as a RunningEntry. Rows are built through UiUtils.createEntryView
 * with left and right side labels, and the bundle's main entry is passed in as the selected item.
 * Expanded rows are carried over each reload.
 */
package app.adapter;

import android.view.ViewGroup;

import app.activity.BaseActivity;
import app.data.PumpingEntry;
import app.datahandler.EntryBundle;
import app.datahandler.PumpingDataHandler;
import app.datahandler.DataManager;
import app.entry.CompositeEntry;
import app.entry.EntryCategory;
import app.entry.RunningEntry;
import app.settings.SettingsManager;
import app.ui.factory.CompositeViewFactory;
import app.util2.UiUtils;

import fensano.application.nursing.R;

import java.util.Set;

public class PumpingListAdapter extends BaseListAdapter {
    /**
     * Looked up once per adapter when the field is initialised, before the constructor body runs.
     */
    private PumpingDataHandler pumpingType = (PumpingDataHandler) DataManager.getInstance().getHandler(EntryCategory.Pumping);

    private CompositeViewFactory renderer = null;
    private CompositeEntry selected = null;

    public PumpingListAdapter(BaseActivity activity) {
        super(activity);
        renderer = new CompositeViewFactory(activity);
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
        EntryBundle bundle = pumpingType.getResult(childId);
        // Taken before items is replaced, while it still holds the previous rows.
        Set<ItemKey> checkedItems = collectCheckedKeys();
        // items is pointed at the bundle's list, and the running row below is inserted into that
        // same list.
        this.items = bundle.getEntries();
        this.selected = bundle.getMainEntry();
        PumpingEntry profile = (PumpingEntry) bundle.getProfile();
        // Unlike the food and sleep adapters, the profile is put on top whether or not it is
        // paused.
        if (profile != null) {
            RunningEntry running = new RunningEntry(
                    profile);
            this.items.add(0, running);
        }
        currentDate = bundle.getDate();
        // Runs after the running row is inserted, so keys are matched against the full list.
        restoreChecked(checkedItems, items);
        notifyDataSetChanged();
    }
}
