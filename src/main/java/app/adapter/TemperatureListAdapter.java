/*
 * Lists the current profile's temperature entries from the Temperature data handler, one row per
 * entry, with a date title wherever the day changes from the row above.
 */
package app.adapter;

import android.view.ViewGroup;

import app.activity.BaseActivity;
import app.datahandler.DataManager;
import app.datahandler.EntryBundle;
import app.datahandler.FoodItemBundle;
import app.datahandler.TemperatureDataHandler;
import app.entry.CompositeEntry;
import app.entry.EntryCategory;
import app.settings.SettingsManager;
import app.ui.factory.TemperatureListItemBuilder;
import app.util2.UiUtils;

public class TemperatureListAdapter extends BaseListAdapter {
    /**
     * Looked up once per adapter when the field is initialised, before the constructor body runs.
     */
    private TemperatureDataHandler temperatureType = (TemperatureDataHandler) DataManager.getInstance().getHandler(EntryCategory.Temperature);
    private final TemperatureListItemBuilder renderer;


    public TemperatureListAdapter(BaseActivity activity) {
        super(activity);
        renderer = new TemperatureListItemBuilder(activity);

    }

    @Override
    protected ItemViewHolder createView(int position, ViewGroup parent) {

        // Every row is cast to CompositeEntry; for the first row the previous item is null.
        CompositeEntry item = (CompositeEntry) items.get(position);

        CompositeEntry previousItem = (position > 0) ? (CompositeEntry) items.get(position - 1) : null;

        boolean addDate = !UiUtils.isSameDay(item, previousItem);

        // isFirst and isLast are both passed as false, and a row is drawn read-only when its entry
        // is not editable.
        return renderer.createGroupItem(parent, item, null, null, showSummaries, false, false, addDate, !item.isEditable());
    }

    @Override
    public void reload() {
        super.reload();
        showSummaries = SettingsManager.getInstance().getBoolean(SettingsManager.showOnlyCurrentDayInDayViewKey);
        EntryBundle bundle = (FoodItemBundle) temperatureType.getResult(childId);
        // items now refers to the list the bundle returns; no running row is added and no expanded
        // state is restored.
        this.items = bundle.getEntries();
        currentDate = bundle.getDate();
        this.notifyDataSetChanged();
    }
}
