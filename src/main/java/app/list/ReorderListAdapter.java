/*
 * Adapter showing the event types of one list from EventDatabase, in the order the database
 * returns them. moveUp and moveDown find the item's index and call swapItems on it and its
 * neighbour, which saves each of the two event types with the other's position and then reloads,
 * so the new order comes back from the store rather than from the local list. Rows are built by
 * EventListItemBuilder, which receives this adapter.
 */
package app.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.activity.BaseActivity;
import app.data2.EventDatabase;
import app.entry.EventType2;
import app.ui.factory.EventListItemBuilder;

import java.util.ArrayList;
import java.util.List;

public class ReorderListAdapter extends BaseAdapter {
    private List<EventType2> items = new ArrayList<>();
    private final EventListItemBuilder rowFactory;
    private final EventDatabase store;
    /**
     * Selects which list's event types reload() fetches.
     */
    private final long listId;

    public ReorderListAdapter(BaseActivity baseActivity, long listId) {
        this.rowFactory = new EventListItemBuilder(baseActivity);
        this.store = EventDatabase.getInstance();
        this.listId = listId;

        reload();
    }

    /**
     * Saves first with index j and second with index i, keeping their other fields; for example
     * moveDown on the item at index 2 saves it at 3 and the item at 3 at 2, then reload() reads
     * the swapped order back.
     */
    private void swapItems(int i, int j) {
        EventType2 first = items.get(i);
        EventType2 second = items.get(j);

        store.saveEventType(first.getId(),
                first.getName(), first.getColor2(),
                j, false,
                first.getGroupId(), first.getVisibility(), false);
        store.saveEventType(second.getId(),
                second.getName(), second.getColor2(),
                i, true,
                second.getGroupId(), second.getVisibility(), false);

        reload();
    }

    private void reload() {
        items = EventDatabase.getInstance().getEventTypes(this.listId);

        notifyDataSetChanged();
    }

    public void moveDown(EventType2 item) {
        int i = items.indexOf(item);
        // The last row has no row below it, so nothing is saved.
        if (i == items.size() - 1) {return;}

        swapItems(i, i + 1);
    }

    public void moveUp(EventType2 item) {
        int j = items.indexOf(item);
        // The first row has no row above it, so nothing is saved.
        if (j == 0) {
            return;
        }
        int i = j - 1;

        swapItems(i, j);
    }

    public void refresh() {
        reload();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused; the builder makes a new row for each call.
        return rowFactory.createEventItem(parent, items.get(position), this);
    }

}
