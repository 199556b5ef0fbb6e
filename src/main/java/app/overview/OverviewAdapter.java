/*
 * Merges the nursing, sleeping, pumping and event overviews into one list. It holds one adapter of
 * each kind and uses them for their cached day items and for building rows and sections. Days are
 * the union of the four repositories' dates, newest first. A day's children are the four adapters'
 * items merged and sorted by start time, newest first. The day summary stacks each category's
 * section in a fixed order, and invalidate() clears every inner adapter before its own caches.
 */
package app.overview;

import android.view.View;
import android.view.ViewGroup;

import app.activity.BaseActivity;
import app.adapter.ItemViewHolder;
import app.data2.EventCompositeStore;
import app.data2.EventDatabase;
import app.data2.FoodCompositeStore;
import app.data2.FoodStore;
import app.data2.PumpingCompositeStore;
import app.data2.PumpingRepository;
import app.data2.SleepingCompositeStore;
import app.data2.SleepingRepository;
import app.entry.CompositeEntry;
import app.entry.EntryCategory;
import app.settings2.SummationResult;

import fensano.application.nursing.SessionListener.SessionType;
import fensano.application.nursing.SessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class OverviewAdapter extends SummationAdapter {

    /**
     * These inner adapters are never registered with SelectionManager. They serve only as sources
     * of day items and builders of rows and summary sections.
     */
    private NursingSummationAdapter nursingSummation = null;
    private SleepingSummationAdapter sleepingSummation = null;
    private PumpingSummationAdapter pumpingSummation = null;
    private EventSummationAdapter eventSummation = null;

    public OverviewAdapter(BaseActivity activity) {
        // The provider is null and the category is Undefined, so both base sources are null. Rows
        // come from the inner adapters, and dates and items come from the overrides below.
        super(activity, null, SessionType.All, EntryCategory.Undefined);

        nursingSummation = new NursingSummationAdapter(activity);
        sleepingSummation = new SleepingSummationAdapter(activity);
        pumpingSummation = new PumpingSummationAdapter(activity);
        eventSummation = new EventSummationAdapter(activity);

    }

    /**
     * Appends the adapter's sections when it returns any. The returned flag becomes false once
     * this adapter has added views and is otherwise passed through unchanged.
     */
    private boolean addSectionViews(int position, boolean isFirstAdapter, List<View> views,
                                    SummationAdapter adapter, SummationResult sumData, ViewGroup parent, List<CompositeEntry> composites)
    {
        List<View> resultViews = adapter.createSummationViews(position, sumData, composites, parent);
        if (resultViews != null) {
            isFirstAdapter = false;
            views.addAll(resultViews);
        }
        return isFirstAdapter;
    }

    @Override
    protected ItemViewHolder createChildView(List<CompositeEntry> items, CompositeEntry item,
                                             CompositeEntry next, int position, ViewGroup parent, Boolean showDate) {

        // Dispatches on the entry's category to the matching inner adapter, always with showDate
        // false; an entry of any other category yields null.
        if (item.getType().getCategory() == EntryCategory.Food) {
            return nursingSummation.createChildView(items, item, next, position, parent, false);
        } else if (item.getType().getCategory() == EntryCategory.Sleeping) {
            return sleepingSummation.createChildView(items, item, next, position, parent, false);
        } else if (item.getType().getCategory() == EntryCategory.Pumping) {
            return pumpingSummation.createChildView(items, item, next, position, parent, false);
        } else if (item.getType().getCategory() == EntryCategory.Event) {
            return eventSummation.createChildView(items, item, next, position, parent, false);
        }
        return null;
    }

    @Override
    protected List<Date> getDates() {
        // Each repository's dates are appended to the list returned by the sleeping repository.
        // The HashSet removes days found in several categories, since Date equality compares
        // milliseconds. The comparator returns -1 when A is later, so the newest day comes first.
        // It never returns 0, which is harmless because no equal dates remain after the HashSet.
        if (dates == null) {
            List<Date> list1 = SleepingRepository.getInstance().getDates(SessionManager.getInstance().getCurrentProfileId());
            list1.addAll(FoodStore.getInstance().getDates(SessionManager.getInstance().getCurrentProfileId()));
            list1.addAll(PumpingRepository.getInstance().getDates(SessionManager.getInstance().getCurrentProfileId()));
            list1.addAll(EventDatabase.getInstance().getDates(SessionManager.getInstance().getCurrentProfileId()));
            HashSet<Date> unique = new HashSet<>(list1);
            dates = new ArrayList<>(unique);
            Collections.sort(dates, new Comparator<Date>() {
                @Override
                public int compare(Date dateA, Date dateB) {
                    if (dateA.after(dateB)) return -1;
                    else return 1;
                }
            });
        }
        return dates;
    }

    @Override
    protected List<CompositeEntry> getDayItems(Date date) {
        if (!dayItemsCache.containsKey(date)) {
            // The four categories' items for the date are merged and ordered by start time, newest
            // first; for example, an entry at 14:00 comes before one at 09:30 on the same day.
            List<CompositeEntry> list = nursingSummation.getDayItems(date);
            list.addAll(pumpingSummation.getDayItems(date));
            list.addAll(sleepingSummation.getDayItems(date));
            list.addAll(eventSummation.getDayItems(date));
            Collections.sort(list, new Comparator<CompositeEntry>() {
                @Override
                public int compare(CompositeEntry itemA, CompositeEntry itemB) {
                    return itemB.getStartTime().compareTo(itemA.getStartTime());
                }
            });
            dayItemsCache.put(date, list);
        }
        return dayItemsCache.get(date);
    }

    @Override
    public void invalidate() {
        // The inner adapters are cleared first, so when super.invalidate() notifies the list, the
        // merged days and items are rebuilt from fresh inner caches.
        if (nursingSummation != null) {
            nursingSummation.invalidate();
        }
        if (sleepingSummation != null) {
            sleepingSummation.invalidate();
        }
        if (pumpingSummation != null) {
            pumpingSummation.invalidate();
        }
        if (eventSummation != null) {
            eventSummation.invalidate();
        }
        super.invalidate();
    }

    @Override
    public List<View> createSummationViews(int position, SummationResult sumData,
                                           List<CompositeEntry> items, ViewGroup listView) {
        // The items argument is ignored. Each category's composites for the group's date are
        // fetched again from its own store for the current profile, while all four sections share
        // the one summary computed for SessionType.All.
        List views = new ArrayList<View>();
        Date date = getDates().get(position);

        boolean first = true;
        first = addSectionViews(position, first, views, nursingSummation, sumData, listView,
                FoodCompositeStore.getInstance().getCompositesUntil(SessionManager.getInstance().getCurrentProfileId(), date));
        first = addSectionViews(position, first, views, sleepingSummation, sumData, listView,
                SleepingCompositeStore.getInstance().getCompositesUntil(SessionManager.getInstance().getCurrentProfileId(), date));
        first = addSectionViews(position, first, views, pumpingSummation, sumData, listView,
                PumpingCompositeStore.getInstance().getCompositesUntil(SessionManager.getInstance().getCurrentProfileId(), date));
        first = addSectionViews(position, first, views, eventSummation, sumData, listView,
                EventCompositeStore.getInstance().getCompositesUntil(SessionManager.getInstance().getCurrentProfileId(), date));

        return views;
    }

}
