/*
 * Builds the sleep summary for a profile and persists finished sleep records. buildResult loads
 * composites, sums sleeping and crying durations through aggregateSleeping and fills a
 * SleepBundle. isResultStale re-sums a bundle's own entries under the current day-view setting and
 * compares them with the stored totals. createEntry caches a new open entry per profile linked to
 * a new composite, and persistEntry writes a record ending at the current time.
 */
package app.datahandler;

import java.util.Date;
import java.util.List;

import app.data2.DatedEntry;
import app.data2.SleepingCompositeStore;
import app.data2.SleepingRepository;
import app.entry.CompositeEntry;
import app.entry.EntryCategory;
import app.entry.EntryType;
import app.entry.SleepingEntry;
import app.settings.SettingsManager;

public class SleepingDataHandler extends DataHandlerBase {

    private SleepingRepository sleepStore = SleepingRepository.getInstance();
    private SleepingCompositeStore sleepDataStore = SleepingCompositeStore.getInstance();

    private class SleepTotals {
        public int sleepTotal = 0;
        public int cryingTotal = 0;
        public Date earliestStart = new Date();
    }

    public SleepingDataHandler() {
        super(EntryCategory.Sleeping);
    }

    /**
     * Each child is date-adjusted, with greaterThan as the reset-at-day-change flag, before its
     * duration is added. Children of other types only affect earliestStart, which tracks the
     * earliest unadjusted end time. Every child must be a SleepingEntry, or the cast throws
     * ClassCastException.
     */
    private SleepTotals aggregateSleeping(boolean greaterThan, List<CompositeEntry> entries) {
        SleepTotals totals = new SleepTotals();
        for (CompositeEntry entry : entries) {
            for (app.entry.Entry child : entry.getChildren()) {
                SleepingEntry adjusted = DateAdjuster.adjustSleepEntry((SleepingEntry) child, greaterThan, true);
                if (adjusted.getType() == EntryType.Sleeping) {
                    totals.sleepTotal += adjusted.getDuration();
                } else if (adjusted.getType() == EntryType.Crying) {
                    totals.cryingTotal += adjusted.getDuration();
                }
                if (child.getEndTime().before(totals.earliestStart)) {
                    totals.earliestStart = child.getEndTime();
                }
            }
        }
        return totals;
    }

    @Override
    protected void persistEntry(app.data.Entry current) {
        // The record gets -1 as its id, the open entry's profile, start, side and composite
        // reference, and the current time as its end.
        DatedEntry currentEntry = new DatedEntry(-1, current.getProfileRef(), current.getStartTime(), new Date(), current.getSide(), current.getCompositeRef());
        sleepStore.insertEntry(currentEntry, true);
    }

    @Override
    protected boolean isResultStale(EntryBundle bundleRef) {
        boolean resetAtDayChange = SettingsManager.getInstance().getBoolean(SettingsManager.showOnlyCurrentDayInDayViewKey);
        SleepTotals totals = aggregateSleeping(resetAtDayChange, bundleRef.getEntries());
        SleepBundle bundle = (SleepBundle) bundleRef;
        // The integer duration totals are compared exactly, with no tolerance.
        return totals.sleepTotal != bundle.getSleepCount() || totals.cryingTotal != bundle.getCryingCount();
    }

    @Override
    protected app.data.Entry createEntry(long profileId) {
        app.data.Entry current = new app.data.Entry();
        current.setProfileRef(profileId);
        entries.put(profileId, current);

        // The composite row is inserted after the entry is cached, and its id becomes the entry's
        // composite reference.
        long compositeId = sleepDataStore.insertNewEntry();
        current.setCompositeRef(compositeId);
        return current;
    }

    @Override
    protected SleepBundle buildResult(long profileId) {
        SleepBundle bundle = new SleepBundle();
        boolean resetAtDayChange = SettingsManager.getInstance().getBoolean(SettingsManager.showOnlyCurrentDayInDayViewKey);

        bundle.setProfile(getEntry(profileId));

        List<CompositeEntry> entries;
        if (resetAtDayChange) {
            // Entries up to now
            entries = SleepingCompositeStore.getInstance().getCompositesUntil(profileId, new Date());
        } else {
            // All entries
            entries = SleepingCompositeStore.getInstance().getComposites(profileId);
        }
        bundle.setEntries(entries);

        // Sum up the durations
        SleepTotals totals = aggregateSleeping(resetAtDayChange, entries);
        // Totals are taken from the list before it is handed to ensureLastEntry, and the bundle's
        // entries are set again afterwards.
        ensureLastEntry(entries, profileId, sleepStore, sleepDataStore);
        bundle.setEntries(entries);

        // The date is the earliest child end time, or the build time when no child exists.
        bundle.setDate(totals.earliestStart);
        bundle.setSleepCount(totals.sleepTotal);
        bundle.setCryingCount(totals.cryingTotal);
        bundle.setMainEntry(sleepDataStore.findLastComposite(entries));
        bundle.setStartEntry(sleepStore.findCurrent(profileId));
        bundle.setEndEntry(sleepStore.findLatest(profileId));
        if (bundle.getStartEntry() != null) {
            // The last entry is loaded by passing the start entry's amount to loadComposite, and
            // only when a current entry exists.
            bundle.setLastEntry(sleepDataStore.loadComposite(bundle.getStartEntry().getAmount()));
        }
        return bundle;
    }

    public void stopIfActive(long profileRef) {
        // Calls the inherited stop only when the profile has an open entry, so profiles without
        // one are left alone.
        if (getEntry(profileRef) != null) {
            this.stop(profileRef);
        }
    }

    @Override
    public SleepBundle getResult(long profileId) {
        return (SleepBundle) super.getResult(profileId);
    }

}
