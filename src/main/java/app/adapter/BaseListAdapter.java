/*
 * Shared base for the entry list adapters. It holds the CompositeEntry rows, the profile id used
 * to query data and the resources for labels; subclasses fill items in reload and build each row
 * in createView. It listens to SelectionManager and forwards select and deselect events to a
 * ListItemHighlighter bound to the list. Expanded rows are saved by ItemKey before a reload and
 * expanded again afterwards.
 */
package app.adapter;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import app.activity.BaseActivity;
import app.entry.CompositeEntry;
import app.entry.Entry;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.SessionManager;

import selection.ListItemHighlighter;
import selection.SelectionListener;
import selection.SelectionManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseListAdapter extends BaseAdapter implements SelectionListener {

    /**
     * May be null; the constructor then takes resources from the application context instead.
     */
    protected BaseActivity activity;
    protected Date currentDate = null;
    protected List<CompositeEntry> items = new ArrayList<CompositeEntry>();
    /**
     * Reset by subclasses on each reload from the showOnlyCurrentDayInDayViewKey setting and
     * passed to the row builders.
     */
    protected boolean showSummaries = true;
    /**
     * Profile whose data is loaded: -1 until the constructor reads the current profile, and read
     * again on every reload so a profile switch takes effect.
     */
    protected long childId = -1;
    /**
     * Created on the first getView from that call's parent, cast to ListView, and reused
     * afterwards; until then selection events are dropped.
     */
    private ListItemHighlighter listener = null;
    protected Resources resources = null;


    public BaseListAdapter(BaseActivity activity) {
        this.activity = activity;
        if (activity != null) {
            resources = activity.getResources();
        } else {
            resources = MyApplication.getAppContext().getResources();
        }
        childId = SessionManager.getInstance().getCurrentProfileId();
    }

    @Override
    public void onItemDeselected(Entry entry) {
        if (listener != null)
            listener.animateDeselect(entry);

    }


    @Override
    public void onItemSelected(Entry entry) {
        if (listener != null)
            listener.animateSelect(entry);
    }

    /**
     * Uses the expanded flag as the checked state: an item whose id and type match a key saved
     * before the reload is expanded again, and other items are left as they are.
     */
    protected void restoreChecked(Set<ItemKey> checkedItems, List<CompositeEntry> items) {
        for (CompositeEntry item : items) {
            if (checkedItems.contains(new ItemKey(item))) {
                item.setExpanded(true);
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Must run before items is cleared or replaced, because it reads the rows currently held.
     */
    protected Set<ItemKey> collectCheckedKeys() {
        Set<ItemKey> result = new HashSet<ItemKey>();
        for (CompositeEntry item : items) {
            if (item.isExpanded()) {
                result.add(new ItemKey(item));
            }
        }
        return result;
    }


    public void reload() {
        childId = SessionManager.getInstance().getCurrentProfileId();
        SelectionManager.getInstance().clearSelection();
    }

    /**
     * Registers this adapter as the selection listener, then calls reload, which dispatches to the
     * subclass's version and rebuilds the rows.
     */
    public void refresh() {
        SelectionManager.getInstance().clearSelection();
        SelectionManager.getInstance().setListener(this);
        reload();
    }

    @Override
    public long getItemId(int position) {
        return ((CompositeEntry) items.get(position)).getId();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The builder returns the row together with a map of per-entry views; the highlighter tags
        // them with the item so later select and deselect animations can find them.
        ItemViewHolder result = createView(position, parent);
        Entry item = items.get(position);
        if(listener == null) {
            listener = new ListItemHighlighter((ListView) parent);
        }

        listener.tagItemWithRelated(item,result);
        return result.getRootView();
    }

    protected abstract ItemViewHolder createView(int position, ViewGroup parent);

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public void register() {
        SelectionManager.getInstance().clearListener(this);
    }
}
