/*
 * Runs pumping sessions per profile and builds the pumping summary shown for a profile. start
 * records a left, right or both-sides start time on the profile's open start object, creating it
 * with a new composite when absent. stopPumping writes a finished record for each running side and
 * drops the start object once no side is still running. buildResult loads composites, sums
 * durations and amounts per side through aggregatePumping and fills a PumpingBundle, and
 * isResultStale re-sums a bundle's entries to compare them. The open start object is cached per
 * profile id in the inherited entries map.
 */
package app.datahandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.alarm.AlarmScheduler;
import app.base.RequestCode;
import app.data.BackgroundTask;
import app.data.Entry;
import app.data.PumpingEntry;
import app.data2.PumpingCompositeStore;
import app.data2.PumpingRepository;
import app.entry.CompositeEntry;
import app.entry.EntryCategory;
import app.entry.EntryListener.EntryChange;
import app.entry.EntryType;
import app.settings.SettingsManager;
import app.util2.AppLogger;
import app.util2.DateHelper;

public class PumpingDataHandler extends DataHandlerBase {

    private PumpingRepository pumpingStore = PumpingRepository.getInstance();
    private PumpingCompositeStore dataStore = PumpingCompositeStore.getInstance();

    /**
     * The "Duration" fields sum durations and the "Amount" fields sum getAmount3. earliestStart
     * begins at creation time, so with no children it stays "now".
     */
    private class PumpingTotals {
        public int leftDuration = 0;
        public int rightDuration = 0;
        public double leftAmount = 0;
        public double rightAmount = 0;
        public Date earliestStart = new Date();
    }

    public PumpingDataHandler() {
        super(EntryCategory.Pumping);
    }

    /**
     * greaterThan is passed on as the reset-at-day-change flag, so DateAdjuster moves each child's
     * start before it is summed. Only Pumping_Left and Pumping_Right children add to the totals;
     * other children only affect earliestStart. Every child must be an app.entry.PumpingEntry, or
     * the cast throws ClassCastException.
     */
    private PumpingTotals aggregatePumping(boolean greaterThan, List<CompositeEntry> entries) {
        PumpingTotals totals = new PumpingTotals();
        for (CompositeEntry entry : entries) {
            for (app.entry.Entry child : entry.getChildren()) {
                app.entry.PumpingEntry adjusted = DateAdjuster.adjustPumpingEntry((app.entry.PumpingEntry) child, greaterThan, true);
                if (adjusted.getType() == EntryType.Pumping_Left) {
                    totals.leftDuration += adjusted.getDuration();
                    totals.leftAmount += adjusted.getAmount3();
                } else if (adjusted.getType() == EntryType.Pumping_Right) {
                    totals.rightDuration += adjusted.getDuration();
                    totals.rightAmount += adjusted.getAmount3();
                }
                // earliestStart tracks the earliest end time of the unadjusted child, not its
                // start. Example: children ending at 07:30 and 09:00 earlier today leave 07:30.
                if (child.getEndTime().before(totals.earliestStart)) {
                    totals.earliestStart = child.getEndTime();
                }
            }
        }
        return totals;
    }

    /**
     * Returns two ids: the new left record id first and the new right record id second, with -1
     * for a side that got no record. Example: stopping only the right side while both run returns
     * [-1, rightId]. With no open start object it returns an empty list.
     */
    public List<Long> stopPumping(EntryType side, long profileRef) {
        List<Long> addedIds = new ArrayList<>();
        PumpingEntry current = (PumpingEntry) getEntry(profileRef);
        AppLogger.logDebug("DataHandlerPumping::stopPressed::" + current + " for profile " + profileRef);
        if (current == null) {
            return addedIds;
        }

        Date endTime = new Date();
        // allStopped becomes true when the other side isn't running. Otherwise only this side's
        // start is cleared. When allStopped is set, the side's start time stays on the object,
        // because the whole start object is deleted below.
        boolean allStopped = false;
        if (side == EntryType.Pumping_Both || side == EntryType.Pumping_Left) {
            if (current.getLeftStartTime() != null) {
                long id = pumpingStore.insert(profileRef, EntryType.Pumping_Left, current.getLeftStartTime(), endTime, current.getCompositeRef(), 0, false);
                addedIds.add(id);
            }
            if (current.getRightStartTime() == null) {
                allStopped = true;
            } else {
                current.setLeftStartTime(null);
            }
        }
        // Pads the left slot so that the right id always lands at index 1.
        if (addedIds.size() == 0) {
            addedIds.add(-1L);
        }
        if (side == EntryType.Pumping_Both || side == EntryType.Pumping_Right) {
            if (current.getRightStartTime() != null) {
                long id = pumpingStore.insert(profileRef, EntryType.Pumping_Right, current.getRightStartTime(), endTime, current.getCompositeRef(), 0, false);
                addedIds.add(id);
            }
            if (current.getLeftStartTime() == null) {
                allStopped = true;
            } else {
                current.setRightStartTime(null);
            }
        }
        if (addedIds.size() == 1) {
            addedIds.add(-1L);
        }

        // Deleting the start object and putting null in the cache ends the session; otherwise the
        // object is saved with the side that is still running.
        if (allStopped) {
            pumpingStore.deleteStartObject(current);
            entries.put(profileRef, null);
        } else {
            pumpingStore.saveStartObject(current);
        }
        // Notifies through the inherited repository rather than through DataManager.
        repository.notifyListeners(EntryChange.PumpingEntryChanged);

        return addedIds;
    }

    /**
     * Sets the right start time when order equals EditRight's ordinal and the left start time
     * otherwise. The start object is then saved on a background task while DataManager listeners
     * are notified at once, so they can run before the save finishes. The profile must already
     * have an open start object, since it is not created on demand here as it is in start.
     */
    @Override
    public void addEntry(long startTime, int order, EntryType side, long profileId) {
        PumpingEntry current = (PumpingEntry) getEntry(profileId);
        if (order == RequestCode.EditRight.ordinal()) {
            current.setRightStartTime(new Date(startTime));
        } else {
            current.setLeftStartTime(new Date(startTime));
        }
        if (side != null) {
            current.setSide(side);
        }
        final PumpingEntry finalCurrent = current;
        new BackgroundTask() {
            @Override
            public void runWork() {
                pumpingStore.saveStartObject(finalCurrent);
            }
        }.execute();

        DataManager.getInstance().notifyDataChanged(profileId, this.type, UpdateType.Data);
    }

    /**
     * Re-sums the bundle's own entries under the current day-view setting and compares the results
     * with the stored counts and amounts. Because adjustment depends on the current time, a
     * setting change or the day rolling over can mark the result stale. Amounts count as equal
     * when they differ by less than 0.0001.
     */
    @Override
    protected boolean isResultStale(EntryBundle bundleRef) {
        boolean resetAtDayChange = SettingsManager.getInstance().getBoolean(SettingsManager.showOnlyCurrentDayInDayViewKey);
        PumpingTotals totals = aggregatePumping(resetAtDayChange, bundleRef.getEntries());
        PumpingBundle bundle = (PumpingBundle) bundleRef;
        return totals.rightDuration != bundle.getRightCount() || totals.leftDuration != bundle.getLeftCount() ||
                !nearlyEqual(totals.leftAmount, bundle.getLeftAmount()) || !nearlyEqual(totals.rightAmount, bundle.getRightAmount());
    }

    @Override
    public Entry start(Date startTime, EntryType side, long profileRef) {
        AppLogger.logDebug("EntryDatabasePumping::startPressed: startTime=" + DateHelper.getInstance().formatDateTimeWithMillis(startTime) + ", type=" + side);
        PumpingEntry current = (PumpingEntry) getEntry(profileRef);
        if (current == null) {
            current = this.createEntry(profileRef);
        }

        if (side == EntryType.Pumping_Left) {
            current.setLeftStartTime(startTime);
        } else if (side == EntryType.Pumping_Right) {
            current.setRightStartTime(startTime);
        } else {
            // For any other side, each empty start is filled. When the left start is set here, the
            // right start gets a time one millisecond later, for example 10:00:00.000 and
            // 10:00:00.001. If the left start was already set, the right start gets the given time
            // unchanged.
            if (current.getLeftStartTime() == null) {
                current.setLeftStartTime(startTime);
                Calendar c = Calendar.getInstance();
                c.setTime(startTime);
                c.add(Calendar.MILLISECOND, 1);
                startTime = c.getTime();
            }
            if (current.getRightStartTime() == null) {
                current.setRightStartTime(startTime);
            }
        }
        pumpingStore.saveStartObject(current);
        repository.notifyListeners(EntryChange.PumpingEntryChanged);
        // Cancels pending pumping notifications for the profile, then returns the start object
        // read again through getEntry.
        AlarmScheduler.getInstance().cancelNotificationsForProfile(EntryCategory.Pumping, profileRef);
        return getEntry(profileRef);
    }


    @Override
    protected PumpingEntry createEntry(long profileId) {
        // Caches the new start object, then inserts a new composite row and links its id as the
        // composite reference. The start object itself is not saved here.
        PumpingEntry current = new PumpingEntry();
        current.setProfileRef(profileId);
        entries.put(profileId, current);

        long compositeId = dataStore.insertNewEntry();
        current.setCompositeRef(compositeId);
        return current;
    }

    @Override
    protected PumpingBundle buildResult(long profileId) {
        PumpingBundle bundle = new PumpingBundle();
        // With the day-view setting on, only composites up to now are loaded. Totals are taken
        // from the list before it is handed to ensureLastEntry, and the bundle's entries are set
        // again afterwards.
        boolean resetAtDayChange = SettingsManager.getInstance().getBoolean(SettingsManager.showOnlyCurrentDayInDayViewKey);

        // Get data
        bundle.setProfile(this.getEntry(profileId));

        List<CompositeEntry> entries;
        if (resetAtDayChange) {
            // Entries up to now
            entries = PumpingCompositeStore.getInstance().getCompositesUntil(profileId, new Date());
        } else {
            // All entries
            entries = PumpingCompositeStore.getInstance().getComposites(profileId);
        }
        bundle.setEntries(entries);

        // Sum up the totals
        PumpingTotals totals = aggregatePumping(resetAtDayChange, entries);
        ensureLastEntry(entries, profileId, pumpingStore, dataStore);
        bundle.setEntries(entries);

        // The date is the earliest child end time, or the build time when there are no children.
        bundle.setDate(totals.earliestStart);
        // The counts hold summed durations, not numbers of sessions.
        bundle.setLeftCount(totals.leftDuration);
        bundle.setLeftAmount(totals.leftAmount);
        bundle.setRightCount(totals.rightDuration);
        bundle.setRightAmount(totals.rightAmount);
        bundle.setMainEntry(dataStore.findLastComposite(entries));
        bundle.setStartEntry(pumpingStore.findCurrent(profileId));
        bundle.setEndEntry(pumpingStore.findLatest(profileId));
        if (bundle.getStartEntry() != null) {
            // The last entry is loaded by passing the start entry's amount to loadComposite, and
            // only when a current start entry exists.
            bundle.setLastEntry(dataStore.loadComposite(bundle.getStartEntry().getAmount()));
        }
        return bundle;
    }

    private boolean nearlyEqual(double a, double b) {
        return Math.abs(a - b) < 0.0001;
    }

    @Override
    public PumpingBundle getResult(long profileId) {
        return (PumpingBundle) super.getResult(profileId);
    }

    /**
     * Not supported for pumping entries.
     *
     * @param current The entry
     */
    @Override
    protected void persistEntry(Entry current) {
        // Logs an exception with a stack trace instead of saving. In this class, pumping records
        // are written only by stopPumping.
        AppLogger.logException("DataHandlerPumping", "!!!!!!! addNewEntry shall never be used !!!!", new Exception());
    }

    @Override
    public void stop(long profileId) {
        // Only logs an exception; stopPumping, which takes a side, is how a session ends in this
        // handler.
        AppLogger.logException("DataHandlerPumping", "!!!!!!! stopPressed(long profileId) shall never be used !!!!", new Exception());
    }
}
