/*
 * Adapter for the day view that merges the current profile's food, sleeping, pumping and event
 * entries into one list, newest first, taking each category only when its Show setting is on.
 * Entries still in progress are wrapped in RunningEntry and placed on top. positionByType records
 * the row of each such entry so callers can find it through getPositionOf. Each row is built by
 * the builder that matches its entry's type.
 */
package app.adapter;

import android.view.ViewGroup;

import app.activity.BaseActivity;
import app.data.FoodEntry;
import app.data.PumpingEntry;
import app.datahandler.DataManager;
import app.datahandler.EntryBundle;
import app.entry.CompositeEntry;
import app.entry.Entry;
import app.entry.EntryCategory;
import app.entry.EntryType;
import app.entry.RunningEntry;
import app.settings.SettingsManager;
import app.ui.ThemeColors;
import app.ui.factory.CompositeViewFactory;
import app.ui.factory.EventListItemBuilder;
import app.ui.factory.FoodListItemBuilder;
import app.ui.factory.SleepListItemBuilder;
import app.util2.UiUtils;

import fensano.application.nursing.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DayViewAdapter extends BaseListAdapter {

    private FoodListItemBuilder foodRenderer = null;
    private SleepListItemBuilder sleepRenderer = null;
    private CompositeViewFactory pumpingRenderer = null;
    private EventListItemBuilder eventRenderer = null;
    /**
     * Maps a category to the row index of its running entry; a category without a running entry
     * has no key.
     */
    private Map<EntryCategory, Integer> positionByType = new HashMap<EntryCategory, Integer>();
    /**
     * True while reload rebuilds the list; during that time getPositionOf reports -1.
     */
    private boolean loading = false;

    public DayViewAdapter(BaseActivity activity) {
        super(activity);
        foodRenderer = new FoodListItemBuilder(activity);
        sleepRenderer = new SleepListItemBuilder(activity);
        pumpingRenderer = new CompositeViewFactory(activity);
        eventRenderer = new EventListItemBuilder(activity);
    }

    @Override
    public ItemViewHolder createView(int position, ViewGroup parent) {
        Entry item = items.get(position);
        // isFirst and isLast tell the builder whether the row is at either end of the list.
        boolean isFirst = (position == 0);
        boolean isLast = (position == items.size() - 1);
        ItemViewHolder result = null;
        if ((item instanceof CompositeEntry)) {
            // A date title is shown when this row falls on another day than the row above; the
            // first row is compared with null.
            boolean showTitle = !UiUtils.isSameDay((CompositeEntry) item, (position > 0) ? items.get(position - 1) : null);
            if (((CompositeEntry) item).getType() == EntryType.CompositeFood) {
                result = foodRenderer.createGroupItem(parent, (CompositeEntry) item, null, null, showSummaries, isFirst, isLast, showTitle, !((CompositeEntry) item).isEditable());
            } else if (((CompositeEntry) item).getType() == EntryType.CompositeSleeping) {
                result = sleepRenderer.createGroupItem(parent, (CompositeEntry) item, null, null, showSummaries, isFirst, isLast, showTitle, !((CompositeEntry) item).isEditable());
            } else if (((CompositeEntry) item).getType() == EntryType.CompositePumping) {
                result = pumpingRenderer.createGroupItem(parent, (CompositeEntry) item, null, null, showSummaries, isFirst, isLast, showTitle, !((CompositeEntry) item).isEditable());
            } else if (((CompositeEntry) item).getType().getCategory() == EntryCategory.Event) {
                result = eventRenderer.createGroupItem(parent, (CompositeEntry) item, null, null, showSummaries, isFirst, isLast, showTitle, !((CompositeEntry) item).isEditable());
            } else if (((CompositeEntry) item).getType() == EntryType.CompositeRunning) {
                // A running row wraps one unfinished record, and its concrete class picks the
                // builder. Anything neither pumping nor food is drawn as sleep, with the sleeping
                // and crying labels, empty description and name, and a quantity of zero.
                app.data.Entry entry = ((RunningEntry) item).getSource();
                if (entry instanceof PumpingEntry) {
                    result = pumpingRenderer.createPumpingItem(parent,
                            null, (PumpingEntry) entry);
                } else if (entry instanceof FoodEntry) {
                    result = foodRenderer.createGeneralItem(parent,
                            null,
                            resources.getString(R.string.label_left),
                            resources.getString(R.string.label_right),
                            entry.getStartTime(), entry.getSide(), ((FoodEntry) entry).getDescription(), ((FoodEntry) entry).getName(), ((FoodEntry) entry).getQuantity());
                } else {
                    result = sleepRenderer.createGeneralItem(parent,
                            null,
                            resources.getString(R.string.label_sleeping),
                            resources.getString(R.string.label_crying),
                            entry.getStartTime(), entry.getSide(), "", "", 0.0);
                }
                // Running rows get the theme's overlay color as background.
                result.getRootView().setBackgroundColor(ThemeColors.getInstance().getOverlayColor());
            }
        }
        // Stays null for a CompositeEntry whose type none of the branches match.
        return result;
    }

    @Override
    public synchronized void reload() {
        // super.reload reads the profile id again and clears the selection before rows are
        // rebuilt.
        super.reload();
        loading = true;
        // Expanded rows must be captured before items is cleared.
        Set<ItemKey> checkedItems = collectCheckedKeys();
        items.clear();
        showSummaries = SettingsManager.getInstance().getBoolean(SettingsManager.showOnlyCurrentDayInDayViewKey);
        if (SettingsManager.getInstance().getBoolean("ShowNursing")) {
            EntryBundle bundle = DataManager.getInstance().getHandler(EntryCategory.Food).getResult(childId);
            items.addAll(bundle.getEntries());
        }
        if (SettingsManager.getInstance().getBoolean("ShowSleeping")) {
            EntryBundle bundle = DataManager.getInstance().getHandler(EntryCategory.Sleeping).getResult(childId);
            items.addAll(bundle.getEntries());
        }

        if (SettingsManager.getInstance().getBoolean("ShowPumping")) {
            EntryBundle bundle = DataManager.getInstance().getHandler(EntryCategory.Pumping).getResult(childId);
            items.addAll(bundle.getEntries());
        }

        if (SettingsManager.getInstance().getBoolean("ShowEvent")) {
            EntryBundle bundle = DataManager.getInstance().getHandler(EntryCategory.Event).getResult(childId);
            items.addAll(bundle.getEntries());
        }


        // Sorts newest first: returning 1 when the second entry starts later moves it ahead.
        // Entries starting at 08:00 and 10:00 end up ordered 10:00, 08:00.
        Collections.sort(items, new Comparator<Entry>() {

            @Override
            public int compare(Entry first, Entry second) {

                if (second.getStartTime().after(first.getStartTime())) {
                    return 1;
                }
                if (second.getStartTime().before(first.getStartTime())) {
                    return -1;
                }
                return 0;
            }
        });

        List<app.data.Entry> incomplete = new ArrayList<app.data.Entry>();

        positionByType.clear();

        app.data.Entry foodEntry = DataManager.getInstance().getHandler(EntryCategory.Food).getEntry(childId);
        // Paused food or sleep records are not shown as running; a pumping record is shown
        // whenever the handler returns one.
        if (foodEntry != null && !foodEntry.isPaused()) {
            incomplete.add(foodEntry);
            // The category is stored on the record so the loop below can key positionByType by it.
            foodEntry.setType(EntryCategory.Food);
        }

        PumpingEntry pumpingEntry = (PumpingEntry) DataManager.getInstance().getHandler(EntryCategory.Pumping).getEntry(childId);
        if (pumpingEntry != null) {
            incomplete.add(pumpingEntry);
            pumpingEntry.setType(EntryCategory.Pumping);
        }

        app.data.Entry sleepEntry = DataManager.getInstance().getHandler(EntryCategory.Sleeping).getEntry(childId);
        if (sleepEntry != null && !sleepEntry.isPaused()) {
            incomplete.add(sleepEntry);
            sleepEntry.setType(EntryCategory.Sleeping);
        }

        // Sorted oldest first, because each entry is then inserted at index 0, which reverses the
        // order on screen.
        Collections.sort(incomplete, new Comparator<app.data.Entry>() {

            // A pumping entry counts from the earlier of its two sides.
            private Date effectiveTime(app.data.Entry item) {
                if (item instanceof PumpingEntry) {
                    PumpingEntry p = (PumpingEntry) item;
                    // A side without a start time is skipped: left null and right 09:10 gives
                    // 09:10.
                    if (p.getLeftStartTime() == null) {
                        return p.getRightStartTime();
                    }
                    if (p.getRightStartTime() == null) {
                        return p.getLeftStartTime();
                    }
                    if (p.getRightStartTime().before(p.getLeftStartTime())) {
                        return p.getRightStartTime();
                    }
                    return p.getLeftStartTime();
                } else {
                    return item.getStartTime();
                }
            }

            @Override
            public int compare(app.data.Entry first, app.data.Entry second) {
                Date left = effectiveTime(first);
                Date right = effectiveTime(second);
                if (left.before(right)) {
                    return -1;
                }
                if (left.after(right)) {
                    return 1;
                }
                return 0;
            }
        });

        // Put the running entries on top and remember each category's position.
        positionByType.clear();
        // Each insert at index 0 pushes down the rows already placed, so their recorded positions
        // rise by one. With food started at 08:00 and sleep at 09:00, food goes in first giving
        // {Food:0}, then sleep gives {Food:1, Sleeping:0}, leaving the latest running entry on
        // top.
        for (app.data.Entry entry : incomplete) {
            RunningEntry runningEntry = new RunningEntry(entry);
            items.add(0, runningEntry);
            for (EntryCategory type : positionByType.keySet()) {
                positionByType.put(type, positionByType.get(type) + 1);
            }
            positionByType.put(entry.getType(), 0);
        }


        // Applied after the running rows are added, so keys are matched against the full list.
        restoreChecked(checkedItems, items);
        // Cleared before notifyDataSetChanged so positions are available while the list redraws.
        loading = false;
        notifyDataSetChanged();
    }

    public int getPositionOf(EntryCategory type) {
        // Returns -1 while a reload is in progress or when the category currently has no running
        // entry.
        if (loading || positionByType == null || !positionByType.containsKey(type)) {
            return -1;
        }
        return positionByType.get(type);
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
    public boolean hasStableIds() {
        // Overrides the base class to report ids as not stable, so the list does not match old and
        // new rows by id.
        return false;
    }
}
