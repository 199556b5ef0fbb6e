/*
 * Handles food sessions: starting one with food, amount and unit, stopping it, and recording the
 * finished session as a feeding or a dated entry. It builds a CountBundle with composites sorted
 * newest first, left and right nursing durations, the earliest end time, current and latest
 * entries and two highlight flags. A bundle is stale when the left and right totals summed again
 * from its entries differ from the stored counts.
 */
package app.datahandler;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import app.data.FoodEntry;
import app.data2.DatedEntry;
import app.data2.FoodCompositeStore;
import app.data2.FoodStore;
import app.entry.BreastfeedingEntry;
import app.entry.CompositeEntry;
import app.entry.Entry;
import app.entry.EntryCategory;
import app.entry.EntryListener.EntryChange;
import app.entry.EntryType;
import app.settings.SettingsManager;
import app.util2.AppLogger;
import app.util2.DateHelper;
import fensano.application.nursing.SessionManager;

public class DataHandlerFood extends DataHandlerBase {

    private FoodStore nursingDb;
    private FoodCompositeStore foodDb;

    public DataHandlerFood() {
        super(EntryCategory.Food);

        nursingDb = FoodStore.getInstance();
        foodDb = FoodCompositeStore.getInstance();
    }

    /**
     * Follows the same checks as start but also stores food details and returns nothing. It fires
     * FoodEntryChanged directly and, unlike start, does not cancel scheduled notifications.
     */
    public void startFood(final Date startTime, EntryType type, double amount, String food, String unit, long profileId)
    {
        AppLogger.logDebug("DataHandlerFood::startFoodPressed: startTime=" + DateHelper.getInstance().formatDateTimeWithMillis(startTime) + ", type=" + type
                + ", amount = " + amount + ", itemName = " + food + ", unitName = " + unit);

        FoodEntry foodEntry = (FoodEntry)getEntry(profileId);

        // Check entry
        if (foodEntry != null && foodEntry.isPaused() == false) {
            AppLogger.logInfo("ACTION: Start was pressed although start object is existing and not in pause mode");
            return;
        }

        // Create the entry, if it does not exist yet.
        if (foodEntry == null) {
            foodEntry = createEntry(profileId);
        }

        foodEntry.setStartTime(startTime);
        foodEntry.setSide(type);
        foodEntry.setPaused(false);
        // The unit is kept as the name and the food as the description; persistEntry passes them
        // on in that order.
        foodEntry.setName(unit);
        foodEntry.setDescription(food);
        foodEntry.setQuantity(amount);

        nursingDb.saveStartObject(foodEntry);
        repository.notifyListeners(EntryChange.FoodEntryChanged);
    }

    public void stopFood(long profileId)
    {
        // Check entry
        if (getEntry(profileId) == null) {
            return;
        }

        stop(profileId);
    }

    @Override
    protected void persistEntry(app.data.Entry entry) {

        // The end time is the moment of persisting, and the side decides whether a feeding or a
        // plain dated entry is written, both linked to the session's composite.
        FoodEntry food = (FoodEntry) entry;
        if (food.getSide().isFeeding()) {
            nursingDb.addFeeding(-1,
                    food.getProfileRef(),
                    food.getStartTime(),
                    new Date(),
                    food.getDescription(),
                    food.getName(),
                    food.getQuantity(),
                    food.getCompositeRef(),
                    food.getSide(), false);
        } else {
            nursingDb.insertEntry(new DatedEntry(-1, food.getProfileRef(), food.getStartTime(), new Date(), food.getSide(), food.getCompositeRef()), true);
        }
    }

    @Override
    protected boolean isResultStale(EntryBundle bundle) {
        // Uses the current setting, so a bundle built under the other mode can give different
        // totals and be reported stale.
        boolean applyAdjustedDates = SettingsManager.getInstance().getBoolean(SettingsManager.showOnlyCurrentDayInDayViewKey);

        FoodTotals totals = sumFoods(applyAdjustedDates, bundle.getEntries());
        CountBundle result = (CountBundle)bundle;

        // Totals and stored counts are compared as exact ints; any difference on either side gives
        // true.
        if (totals.rightAmount != result.getRightCount()) {
            return true;
        }

        if (totals.leftAmount != result.getLeftCount()) {
            return true;
        }

        return false;
    }

    @Override
    protected FoodEntry createEntry(long profileId) {
        // The new object is cached here and gets a newly inserted composite, so each started
        // session has its own composite.
        FoodEntry newEntry = new FoodEntry();
        newEntry.setProfileRef(profileId);
        this.entries.put(profileId, newEntry);

        // Create a new composite
        long compositeId = foodDb.insertNewEntry();
        newEntry.setCompositeRef(compositeId);

        return newEntry;
    }

    @Override
    protected CountBundle buildResult(long profileId) {
        CountBundle result = new CountBundle();

        boolean applyAdjustedDates = SettingsManager.getInstance().getBoolean(SettingsManager.showOnlyCurrentDayInDayViewKey);

        List<CompositeEntry> entries;

        if (applyAdjustedDates) {
            // Limit the query to dates before the current date
            entries = FoodCompositeStore.getInstance().getCompositesUntil(profileId, new Date());
        } else {
            // No need to use the adjusted query, if adjusted dates are not set
            entries = FoodCompositeStore.getInstance().getComposites(profileId);
        }

        // Sort the entries by start time, newest first
        Collections.sort(entries, new Comparator<CompositeEntry>() {
            @Override
            public int compare(CompositeEntry arg0, CompositeEntry arg1) {
                if (arg1.getStartTime().after(arg0.getStartTime())) {
                    return 1;
                } else if (arg1.getStartTime().before(arg0.getStartTime())) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        result.setProfile(getEntry(profileId));

        // Sum the entries
        FoodTotals totals = sumFoods(applyAdjustedDates, entries);
        result.setLeftCount(totals.leftAmount);
        result.setRightCount(totals.rightAmount);
        result.setDate(totals.earliestTime);

        // If no entries were found, add the composite of the current entry
        ensureLastEntry(entries, profileId, nursingDb, foodDb);

        result.setEntries(entries);

        // Update nursing mode
        result.setFlags(getNursingFlags());

        result.setMainEntry(foodDb.findLastComposite(entries));
        result.setStartEntry(nursingDb.findCurrent(profileId));
        result.setEndEntry(nursingDb.findLatest(profileId));

        if (result.getStartEntry() != null) {
            // The start entry's amount holds a composite id, as in ensureLastEntry.
            result.setLastEntry(foodDb.loadComposite(result.getStartEntry().getAmount()));
        }

        return result;
    }

    /**
     * Each breastfeeding child is summed after adjustment by DateAdjuster.adjustTemperature; any
     * type other than Nursing_Left counts as right. earliestTime starts at now and takes the
     * earliest end time of any child.
     */
    private FoodTotals sumFoods(boolean applyAdjustedDates, List<CompositeEntry> entries) {
        FoodTotals totals = new FoodTotals();

        for (CompositeEntry entry : entries) {
            for (Entry child : entry.getChildren()) {

                // Track feeding sides
                if (child instanceof BreastfeedingEntry) {
                    BreastfeedingEntry originalBreastfeeding = (BreastfeedingEntry) child;
                    BreastfeedingEntry feedingEntry = DateAdjuster.adjustTemperature(originalBreastfeeding, applyAdjustedDates, true);

                    // Get side
                    if (feedingEntry.getType() == EntryType.Nursing_Left) {
                        totals.leftAmount += feedingEntry.getDuration();
                    } else {
                        totals.rightAmount += feedingEntry.getDuration();
                    }

                }

                // Track end time for day range
                if (child.getEndTime().before(totals.earliestTime)) {
                    totals.earliestTime = child.getEndTime();
                }
            }
        }

        return totals;
    }

    @Override
    public CountBundle getResult(long profileId) {
        return (CountBundle)super.getResult(profileId);
    }

    /**
     * Computed only outside current-day mode, for the current SessionManager profile. Example: 600
     * of 1000 seconds on the left gives 0.6, one of three sessions gives 0.333, the average 0.467
     * is below 0.5, so top is highlighted. With no recent entries both factors are NaN, the
     * comparison is false, and bottom is highlighted.
     */
    private boolean[] getNursingFlags() {
        boolean topHighlight = false;
        boolean bottomHighlight = false;

        if (!SettingsManager.getInstance().getBoolean(SettingsManager.showOnlyCurrentDayInDayViewKey)) {
            long EstimatedTimeLeft = 0;
            long EstimatedTimeRight = 0;

            int CountLeft = 0;
            int CountRight = 0;

            List<Entry> total = FoodStore.getInstance().getRecentEntries(SessionManager.getInstance().getCurrentProfileId());
            for (Entry e: total) {
                BreastfeedingEntry foodEntry = (BreastfeedingEntry)e;
                if (foodEntry.getType() == EntryType.Nursing_Left) {
                    EstimatedTimeLeft += foodEntry.getDuration();
                    CountLeft++;
                } else {
                    EstimatedTimeRight += foodEntry.getDuration();
                    CountRight++;
                }
            }

            double timeFactor = EstimatedTimeLeft / (double)(EstimatedTimeLeft + EstimatedTimeRight);
            double countFactor = CountLeft / (double)(CountLeft + CountRight);
            double leftFactor = (timeFactor+countFactor)/2.0;

            if (leftFactor < 0.5) {
                topHighlight = true;
            } else {
                bottomHighlight = true;
            }
        }

        return new boolean[] {topHighlight, bottomHighlight};
    }


    /**
     * Running sums for sumFoods; earliestTime starts at the current time.
     */
    private class FoodTotals {
        public int rightAmount = 0;
        public int leftAmount = 0;
        public Date earliestTime = new Date();
    }
}
