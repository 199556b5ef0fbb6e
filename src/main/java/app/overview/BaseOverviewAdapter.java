/*
 * Builds an expandable list in which each group is one day and its children are the composite
 * entries recorded up to that day. Days are loaded lazily for the current profile from dateSource.
 * A day's children come from itemSource.getCompositesUntil and its summary from SummaryBuilder,
 * and both are cached per Date. invalidate() drops the day list and both caches together and then
 * notifies the list. register() clears the selection, makes this adapter the selection listener
 * and invalidates. Subclasses supply each child row through createChildView, and getChildView
 * wraps it with highlighting and indentation.
 */
package app.overview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ListView;

import app.adapter.ItemViewHolder;
import app.data.DatabaseRegistry;
import app.data2.CompositeStore;
import app.data2.EntryRepository;
import app.data2.MainDatabase;
import app.entry.CompositeEntry;
import app.entry.Entry;
import app.entry.EntryCategory;
import selection.ListItemHighlighter;
import selection.SelectionListener;
import selection.SelectionManager;
import app.settings2.SummaryBuilder;
import app.settings2.SummationResult;
import app.ui.factory.ListItemBuilder;
import app.util2.DateHelper;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener.SessionType;
import fensano.application.nursing.SessionManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseOverviewAdapter extends BaseExpandableListAdapter implements SelectionListener {

    protected final Context context;
    protected final ListItemBuilder provider;
    protected final SessionType overviewType;
    protected final EntryRepository dateSource;
    protected final CompositeStore itemSource;
    protected MainDatabase repository = DatabaseRegistry.getInstance().getDatabase();
    /**
     * Stays null until the first getChildView call builds it from the parent list, so selection
     * callbacks that arrive before any child row is drawn do nothing.
     */
    private ListItemHighlighter listener = null;

    /**
     * Starts as an empty list, not null, so getDates reports no days until invalidate() sets it to
     * null and forces a load; register() triggers that.
     */
    protected List<Date> dates = new ArrayList<Date>();
    /**
     * Keyed by the same Date objects held in dates; the entries are dropped only by invalidate().
     */
    protected Map<Date, SummationResult> dayDataCache = new HashMap<Date, SummationResult>();
    protected Map<Date, List<CompositeEntry>> dayItemsCache = new HashMap<Date, List<CompositeEntry>>();

    /**
     * A null context falls back to the application context. With category Undefined both sources
     * stay null, and the base getDayItems calls itemSource directly, so such a subclass overrides
     * getDates and getDayItems, as OverviewAdapter does.
     */
    public BaseOverviewAdapter(Context parentContext, ListItemBuilder provider, SessionType overviewType, EntryCategory category) {
        if (parentContext != null) this.context = parentContext;
        else this.context = MyApplication.getAppContext();
        this.provider = provider;
        this.overviewType = overviewType;
        if (category != EntryCategory.Undefined) {
            this.dateSource = DatabaseRegistry.getInstance().getEntryDatabase(category);
            this.itemSource = DatabaseRegistry.getInstance().getBaseDatabase(category);
        } else {
            this.dateSource = null;
            this.itemSource = null;
        }
    }

    @Override
    public boolean isChildSelectable(int itemPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        // The ids are stable because a group id is its day's millisecond time and a child id is
        // the entry's own id, neither of which depends on position.
        return true;
    }

    @Override
    public void onItemDeselected(Entry selectedItem) {
        if (listener != null) listener.animateDeselect(selectedItem);
    }

    @Override
    public void onItemSelected(Entry selectedItem) {
        if (listener != null) listener.animateSelect(selectedItem);
    }

    /**
     * Loads only when the list has been set to null by invalidate() and a dateSource exists. The
     * index in this list is the group position used by every other method.
     */
    protected List<Date> getDates() {
        if (dates == null && dateSource != null) {
            dates = dateSource.getDates(SessionManager.getInstance().getCurrentProfileId());
        }
        return dates;
    }

    /**
     * Maps a group position to its date and then to that date's children. A position past the end
     * of the day list throws IndexOutOfBoundsException.
     */
    protected List<CompositeEntry> getDayItemsAt(int groupPosition) {
        Date date = getDates().get(groupPosition);
        return getDayItems(date);
    }

    /**
     * The first call for a date queries the store for the current profile, and every later call
     * returns the same cached list object.
     */
    protected List<CompositeEntry> getDayItems(Date date) {
        if (!dayItemsCache.containsKey(date)) {
            List<CompositeEntry> items = itemSource.getCompositesUntil(SessionManager.getInstance().getCurrentProfileId(), date);
            dayItemsCache.put(date, items);
        }
        return dayItemsCache.get(date);
    }

    @Override
    public Object getChild(int itemPosition, int childPosition) {
        return getDayItemsAt(itemPosition).get(childPosition);
    }

    @Override
    public long getChildId(int itemPosition, int childPosition) {
        // Children are CompositeEntry objects, so the cast to Entry holds and the child id is the
        // entry's database id.
        Entry item = (Entry) getChild(itemPosition, childPosition);
        return item.getId();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int result = getDayItemsAt(groupPosition).size();

        return result;
    }

    @Override
    public Object getGroup(int groupPosition) {
        Date date = getDates().get(groupPosition);
        return getDayData(date);
    }

    /**
     * Computes the summary once per date through createDayData; later calls for that date return
     * the cached result until invalidate().
     */
    private SummationResult getDayData(Date date) {
        if (!dayDataCache.containsKey(date)) {
            SummaryBuilder builder = new SummaryBuilder();
            SummationResult result = createDayData(date);
            dayDataCache.put(date, result);
        }
        return dayDataCache.get(date);
    }

    /**
     * The selection is cleared before this adapter becomes the listener, so it never receives
     * callbacks for a stale selection. invalidate() then reloads the days.
     */
    public void register() {
        SelectionManager.getInstance().clearSelection();
        SelectionManager.getInstance().setListener(this);
        invalidate();
    }

    /**
     * The summary covers a half-open day, from the start of the date up to the start of the
     * following day, for this adapter's session type.
     */
    protected SummationResult createDayData(Date date) {
        Date startDate = DateHelper.getInstance().startOfDay(date);
        Date endDate = DateHelper.getInstance().startOfNextDay(date);
        return new SummaryBuilder().calculate(startDate, endDate, overviewType, false);
    }

    /**
     * Setting dates to null makes the next getDates reload. Both caches are cleared as well
     * because they are keyed by the old dates, and notifyDataSetChanged redraws the list.
     */
    public void invalidate() {
        dates = null;
        dayDataCache.clear();
        dayItemsCache.clear();
        notifyDataSetChanged();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group id is the date's epoch milliseconds, so the same day keeps its id after a
        // reload even if its position changes.
        return getDates().get(groupPosition).getTime();
    }

    public void unregister() {
        SelectionManager.getInstance().clearListener(this);
    }

    @Override
    public int getChildTypeCount() {
        return 5;
    }

    @Override
    public int getGroupCount() {
        return getDates().size();
    }

    /**
     * A new row is built on every call and convertView is not reused. For the last child only,
     * when the last entry's amount differs from the current entry's amount, the last composite is
     * passed as next; in all other cases next is null.
     */
    @Override
    public View getChildView(int itemPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        List<CompositeEntry> items = getDayItemsAt(itemPosition);
        CompositeEntry current = items.get(childPosition);

        CompositeEntry next = null;
        if (itemSource != null && childPosition == items.size()-1) {
            Entry lastItem = itemSource.findLastEntry(items);
            if (lastItem != null && lastItem.getAmount() != current.getAmount()) {
                next = itemSource.findLastComposite(items);
            }
        }
        ItemViewHolder holder = createChildView(items, current, next, childPosition, parent, true);

        if (listener == null) {
            // The parent is cast to ListView to build the highlighter. Tagging links the current
            // entry to its row so that later select and deselect animations can find it.
            listener = new ListItemHighlighter((ListView) parent);
        }
        listener.tagItemWithRelated(current, holder);

        View layout = holder.getRootView();

        // Show the left indent for child rows
        layout.findViewById(R.id.LeftSpace).setVisibility(View.VISIBLE);
        layout.findViewById(R.id.OuterLeftSpace).setVisibility(View.VISIBLE);

        return layout;
    }

    protected abstract ItemViewHolder createChildView(List<CompositeEntry> items, CompositeEntry item,
                                                      CompositeEntry next, int position, ViewGroup parent, Boolean showDate);

}
