/*
 * Holds one list row's root view together with a map from each entry shown in that row to its own
 * sub-view; the row builders return it and BaseListAdapter.getView reads it.
 */
package app.adapter;

import android.view.View;

import app.entry.Entry;

import java.util.HashMap;
import java.util.Map;

public class ItemViewHolder {
    private View rootView = null;
    private Map<Entry, View> viewsByItem = new HashMap<Entry, View>();

    public ItemViewHolder(View rootView) {
        this.rootView = rootView;
    }

    public void putView(Entry entry, View view) {
        viewsByItem.put(entry, view);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Returns the holder's own map, so changes made through it affect this holder.
     */
    public Map<Entry, View> getViews() {
        return viewsByItem;
    }
}
