/*
 * Lists the current profile's event entries from the Event data handler, one row per entry, with a
 * date title wherever the day changes from the row above.
 */
package app.adapter;

import android.view.ViewGroup;

import app.activity.BaseActivity;
import app.datahandler.DataHandlerEvent;
import app.datahandler.DataManager;
import app.datahandler.EntryBundle;
import app.datahandler.FoodBundle;
import app.entry.CompositeEntry;
import app.entry.EntryCategory;
import app.settings.SettingsManager;
import app.ui.factory.EventListItemBuilder;
import app.util2.UiUtils;

public class EventListAdapter extends BaseListAdapter {

    private final DataHandlerEvent eventType;
    private final EventListItemBuilder renderer;

    public EventListAdapter(BaseActivity activity) {
        super(activity);
        eventType = (DataHandlerEvent) DataManager.getInstance().getHandler(EntryCategory.Event);
        renderer = new EventListItemBuilder(activity);
    }

    @Override
    public ItemViewHolder createView(int position, ViewGroup parent) {
        // Every row is cast to CompositeEntry; for the first row the previous item is null.
        CompositeEntry item = (CompositeEntry) items.get(position);

        CompositeEntry previousItem = (position > 0) ? (CompositeEntry) items.get(position - 1) : null;

        boolean addDate = !UiUtils.isSameDay(item, previousItem);
        // isFirst and isLast are both passed as false, and a row is drawn read-only when its entry
        // is not editable.
        return renderer.createGroupItem(parent,
                item,
                null, null,
                showSummaries,
                false,
                false,
                addDate, !item.isEditable());
    }

    @Override
    public synchronized void reload() {
        super.reload();
        showSummaries = SettingsManager.getInstance().getBoolean(SettingsManager.showOnlyCurrentDayInDayViewKey);
        EntryBundle bundle = (FoodBundle) eventType.getResult(childId);
        // items now refers to the list the bundle returns; no running row is added and no expanded
        // state is restored, unlike the food and sleep adapters.
        this.items = bundle.getEntries();
        currentDate = bundle.getDate();
        this.notifyDataSetChanged();
    }
}
