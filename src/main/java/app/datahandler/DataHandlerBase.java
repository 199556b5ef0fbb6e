/*
 * Keeps per-profile caches of the running start object and of the built result bundle for one
 * entry category, and leaves how results are built, checked and persisted to subclasses. start,
 * pause and stop change the cached start object, save or delete it through the category's
 * start-object store, and fire a category-specific change event on the main database. The handler
 * listens to that database and to settings, and a matching change rebuilds the bundles of every
 * profile on a background task. The rebuilt bundles are then written to the cache on the main
 * thread and DataManager is notified once per profile. getResult builds synchronously on a cache
 * miss, while refreshResults reloads only the bundles that needsRefresh or isResultStale flags.
 */
package app.datahandler;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.alarm.AlarmScheduler;
import app.data.BackgroundTask;
import app.data.DatabaseRegistry;
import app.data.Entry;
import app.data.MainThreadTask;
import app.data2.CompositeStore;
import app.data2.MainDatabase;
import app.data2.StartObjectStore;
import app.data2.EntryRepository;
import app.entry.CompositeEntry;
import app.entry.EntryCategory;
import app.entry.EntryListener;
import app.entry.EntryListener.EntryChange;
import app.entry.EntryType;
import app.entry.NoteEntry;
import app.entry.RunningEntry;
import app.settings.SettingsListener;
import app.settings.SettingsManager;
import app.util2.AppLogger;
import app.util2.DateHelper;

public abstract class DataHandlerBase implements EntryListener, SettingsListener {

    /**
     * Tells DataManager observers whether a result changed because of entry data or because of
     * settings; Options is passed only from onSettingsChanged.
     */
    public enum UpdateType {
        Data,
        Options
    }

    /**
     * Set by the subclass constructor; selects the summary store, the event fired by
     * notifyEntryChanged and the events onEntryChanged reacts to.
     */
    protected final EntryCategory type;
    protected final StartObjectStore store;
    protected MainDatabase repository;
    /**
     * Start objects per profile id. A key mapped to null means the lookup was already done or the
     * session was stopped, so getEntry returns null without asking the store again.
     */
    protected Map<Long, Entry> entries;
    /**
     * Built bundles per profile id, filled by getResult and replaced on the main thread by
     * LoadResultTask and UpdateMapsTask.
     */
    protected Map<Long, EntryBundle> results;

    public DataHandlerBase(EntryCategory type) {
        this.repository = DatabaseRegistry.getInstance().getDatabase();
        this.entries = new HashMap<>();
        this.results = new HashMap<>();

        this.type = type;
        this.store = DatabaseRegistry.getInstance().getSummaryDatabase(type);

        // Register listeners
        repository.addListener(this);
        SettingsManager.getInstance().addListener(this);
    }

    /**
     * Reuses the cached or stored start object and does not create one as start does, so a null
     * from getEntry makes the setter call throw. The save runs on a background task while
     * DataManager is notified at once, so observers can read before the save has finished.
     */
    public void addEntry(final long startTime, final int side, EntryType entryType, final long profileId)
    {
        Entry entry = getEntry(profileId);
        entry.setStartTime(new Date(startTime));
        if (entryType != null) {
            entry.setSide(entryType);
        }

        new BackgroundTask() {

            @Override
            public void runWork() {
                store.saveStartObject(entry);
            }
        }.execute();

        // Notify observers
        DataManager.getInstance().notifyDataChanged(profileId, type, UpdateType.Data);

    }

    abstract protected boolean isResultStale(EntryBundle bundle);

    /**
     * Returns false for a null or empty entry list. In current-day mode it uses the first and last
     * entries that are neither editable nor running. Example: if now lies inside both ranges the
     * result is false; if now lies inside the last range but outside the first, it is true; if now
     * lies outside the last range, it is always true.
     */
    public boolean needsRefresh(EntryBundle result) {
        List<CompositeEntry> entries = result.getEntries();

        boolean isUpdateRequired = false;
        if (entries != null && entries.size() != 0) {
            if (SettingsManager.getInstance().getBoolean(SettingsManager.showOnlyCurrentDayInDayViewKey)) {
                // If adjusted mode is active, only use the displayed time interval
                Date now = new Date();

                // Retrieve first and last element of the displayed entries
                CompositeEntry firstElement = firstValidEntry(entries);
                CompositeEntry lastElement= lastValidEntry(entries);

                // If no first or last entry was found, don't update, as there was likely no
                // valid entry (all were filtered out).
                if (firstElement == null || lastElement == null) {
                    return false;
                }

                // Update if the current time is outside the range of the first element
                isUpdateRequired = !DateHelper.getInstance().isDateInRange(now, firstElement.getStartTime(), firstElement.getEndTime());

                // If the current time lies within the range of the last element, keep the decision above
                if (DateHelper.getInstance().isDateInRange(now, lastElement.getStartTime(), lastElement.getEndTime())) {
                    return isUpdateRequired;
                }

                // Reached only when now lies outside the last element's range, which overrides the
                // first-element check.
                isUpdateRequired = true;
            } else {
                // In non-adjusted mode, only the result time needs to be checked.
                if (result.getDate() == null) {
                    // A null date means the subclass set no earliest time, so the date check below
                    // cannot apply.
                    return false;
                }

                // Update if the result date lies more than a day back
                Calendar yesterday = Calendar.getInstance();
                // Example: at 10:00 today this becomes 10:00 yesterday; a result date of 09:00
                // yesterday is before it, so a refresh is required, while 11:00 yesterday is not.
                yesterday.add(Calendar.DAY_OF_YEAR, -1);
                if (yesterday.getTime().after(result.getDate())) {
                    isUpdateRequired = true;
                }
            }
        }

        return isUpdateRequired;
    }


    /**
     * After this, the next getEntry reloads from the store and the next getResult rebuilds
     * synchronously on the caller's thread.
     */
    public void clearCache() {
        entries.clear();
        results.clear();
    }

    /**
     * On a miss the bundle is built on the calling thread before it is returned. Because
     * containsKey is checked, a null bundle once stored is returned again without rebuilding.
     */
    public EntryBundle getResult(long profileId) {
        if (results.containsKey(profileId)) {
            return results.get(profileId);
        } else {
            EntryBundle result = buildResult(profileId);
            results.put(profileId, result);
        }

        return results.get(profileId);
    }

    /**
     * Whatever the store returns is cached, including null, so a profile with no start object is
     * not queried again until clearCache or a new put.
     */
    public Entry getEntry(long profileId) {
        if (entries.containsKey(profileId)) {
            return entries.get(profileId);
        } else {
            Entry entry = store.findStartObject(profileId);
            entries.put(profileId, entry);
            return entry;
        }
    }

    abstract protected Entry createEntry(long profileId);

    /**
     * Ignores a missing or already paused start object. The paused state is saved first, then the
     * subclass records the finished part, then listeners are told.
     */
    public void pause(long profileId) {
        AppLogger.logDebug("DataHandlerBase::pausePressed: " + profileId);

        Entry entry = getEntry(profileId);
        if (entry == null || entry.isPaused() == true) {
            AppLogger.logInfo("ACTION: Pause was pressed although no start object is existing or start object in pause mode");
            return;
        }

        entry.setPaused(true);

        // Set in database
        store.saveStartObject(entry);

        // Persist the entry
        persistEntry(entry);

        // Notify observers
        notifyEntryChanged();
    }

    /**
     * Writes the finished session as a stored record; called from pause and from stop when the
     * entry is not paused.
     */
    abstract protected void persistEntry(Entry entry);


    /**
     * Returns null and changes nothing while an unpaused start object exists; a paused one is
     * resumed with the new start time and side. Only this path creates a start object through
     * createEntry.
     */
    public Entry start(Date startTime, EntryType side, long profileId)
    {
        AppLogger.logDebug("DataHandlerBase::startPressed: startTime=" + DateHelper.getInstance().formatDateTimeWithMillis(startTime) + ", type=" + side);

        // Check entry
        Entry entry = getEntry(profileId);
        if (entry != null && entry.isPaused() == false) {
            AppLogger.logInfo("ACTION: Start was pressed although start object is existing and not in pause mode");
            return null;
        }

        // Create the entry, if it does not exist yet.
        if (entry == null) {
            entry = createEntry(profileId);
            // Putting again is needed because createEntry need not cache;
            // DataHandlerFood.createEntry already puts the same object, which this leaves
            // unchanged.
            entries.put(profileId, entry);
        }

        entry.setStartTime(startTime);
        entry.setSide(side);
        entry.setProfileRef(profileId);
        entry.setPaused(false);

        store.saveStartObject(entry);

        notifyEntryChanged();

        // Cancel any pending notifications for this profile
        AlarmScheduler.getInstance().cancelNotificationsForProfile(type, profileId);

        return entry;
    }

    /**
     * Deletes the stored start object and caches null so getEntry does not reload it. A paused
     * entry was already recorded by pause, so only a running one is persisted here; otherwise the
     * same session would be recorded twice.
     */
    public void stop(long profileId)
    {
        AppLogger.logDebug("DataHandlerBase::stopPressed:" + profileId);

        Entry entry = getEntry(profileId);
        if (entry == null) {
            AppLogger.logInfo("ACTION: Stop was pressed although no start object is existing");
            return;
        }

        // Delete the start object
        store.deleteStartObject(entry);

        // Remove cached entry
        entries.put(profileId, null);

        // Persist the entry, if not paused
        if (!entry.isPaused()) {
            persistEntry(entry);
        }

        notifyEntryChanged();
    }

    /**
     * Runs the cheap date check first and calls the subclass comparison only when that says no
     * refresh; each flagged profile is rebuilt asynchronously and replaced later on the main
     * thread.
     */
    public void refreshResults() {
        // Check if the result shown is the result stored
        // if not, load it asynchronously
        Set<Long> keys = results.keySet();
        for (long key : keys) {
            EntryBundle result = results.get(key);

            boolean isUpdateRequired = needsRefresh(result);
            if (!isUpdateRequired) {
                isUpdateRequired = isResultStale(result);
            }

            if (isUpdateRequired) {
                loadResultAsync(key, UpdateType.Data);
            }
        }
    }

    /**
     * Editable entries are the ones ensureLastEntry adds, so both they and running entries are
     * excluded from the displayed time range.
     */
    private CompositeEntry firstValidEntry(List<CompositeEntry> entries) {
        for (int i=0; i<entries.size(); i++) {
            CompositeEntry entry = entries.get(i);
            if (entry.isEditable() == false && !(entry instanceof RunningEntry)) {
                return entry;
            }
        }

        return null;
    }

    /**
     * Same rule as firstValidEntry, scanning from the end of the list.
     */
    private CompositeEntry lastValidEntry(List<CompositeEntry> entries) {
        for (int i=entries.size()-1; i>=0; i--) {
            CompositeEntry entry = entries.get(i);
            if (entry.isEditable() == false && !(entry instanceof RunningEntry)) {
                return entry;
            }
        }

        return null;
    }

    /**
     * Called on a background thread by both tasks and on the caller's thread by getResult.
     */
    abstract protected EntryBundle buildResult(long profileId);


    public void loadResultAsync(final long id, final UpdateType updateType) {
        new LoadResultTask(this, id, updateType).execute();
    }

    /**
     * Builds one profile's bundle off the main thread and hands it to ResultApplyRunnable, so the
     * results map is written and observers notified on the main thread.
     */
    class LoadResultTask extends BackgroundTask {

        final DataHandlerBase handler;
        final long id;
        final UpdateType updateType;

        LoadResultTask(DataHandlerBase handler, long id, UpdateType updateType) {
            this.handler = handler;
            this.id = id;
            this.updateType = updateType;
        }

        @Override
        public void runWork() {
            EntryBundle result = handler.buildResult(id);
            new ResultApplyRunnable(this, result).runOnMainThread();
        }

        class ResultApplyRunnable extends MainThreadTask {
            final LoadResultTask loadTask;
            final EntryBundle bundle;

            ResultApplyRunnable(LoadResultTask loadTask, final EntryBundle bundle) {
                this.loadTask = loadTask;
                this.bundle = bundle;
            }

            @Override
            public void run() {
                // Replaces any bundle already cached for this id.
                loadTask.handler.results.put(loadTask.id, bundle);

                // Notify observers
                DataManager manager = DataManager.getInstance();
                manager.notifyDataChanged(loadTask.id, loadTask.handler.type, loadTask.updateType);
            }
        }
    }

    public void updateResultMaps(final UpdateType updateType) {
        new UpdateMapsTask(this, updateType).execute();
    }

    /**
     * Rebuilds the bundles of every profile returned by getAllProfiles; profiles not in that list
     * keep their old bundles in the cache.
     */
    class UpdateMapsTask extends BackgroundTask {
        final DataHandlerBase handler;
        final UpdateType updateType;

        UpdateMapsTask(DataHandlerBase handler, UpdateType updateType) {
            this.handler = handler;
            this.updateType = updateType;
        }

        @Override
        public void runWork() {
            AppLogger.logWithClassName(this, "DataHandlerBase=>updateResultMaps:");
            List<NoteEntry> profiles = handler.repository.getAllProfiles();

            // Filled on the background thread and applied only in MapApplyRunnable, so the shared
            // results map is not written from the background thread.
            Map<Long, EntryBundle> map = new HashMap<>();
            for (NoteEntry profile : profiles) {
                EntryBundle result = handler.buildResult(profile.getId());
                map.put(profile.getId(), result);
            }

            AppLogger.logWithClassName(this, "DataHandlerBase=>finished, start main thread");

            new MapApplyRunnable(this, map).runOnMainThread();
        }

        class MapApplyRunnable extends MainThreadTask {
            final UpdateMapsTask updateTask;
            final Map<Long, EntryBundle> map;

            MapApplyRunnable(UpdateMapsTask updateTask, Map<Long, EntryBundle> map) {
                this.updateTask = updateTask;
                this.map = map;
            }

            @Override
            public void run() {
                AppLogger.logWithClassName(this, "DataHandlerBase=>main thread started.");

                // Each bundle is stored before its notification, so observers reading getResult
                // see the new bundle.
                for (long key : map.keySet()) {
                    updateTask.handler.results.put(key, map.get(key));

                    // Notify observers
                    DataManager manager = DataManager.getInstance();
                    manager.notifyDataChanged(key, updateTask.handler.type, updateTask.updateType);
                }

                AppLogger.logWithClassName(this, "DataHandlerBase=>main thread finished.");
            }
        }
    }


    /**
     * Measurement has no branch, so nothing is fired for that category. The handler also listens
     * to this database, so an event fired here comes back to onEntryChanged and rebuilds all
     * profiles.
     */
    private void notifyEntryChanged() {
        if (type == EntryCategory.Food) {
            repository.notifyListeners(EntryChange.FoodEntryChanged);
        } else if (type == EntryCategory.Sleeping) {
            repository.notifyListeners(EntryChange.SleepingEntryChanged);
        } else if (type == EntryCategory.Pumping) {
            repository.notifyListeners(EntryChange.PumpingEntryChanged);
        } else if (type == EntryCategory.Event) {
            repository.notifyListeners(EntryChange.EventEntryChanged);
        } else if (type == EntryCategory.Temperature) {
            repository.notifyListeners(EntryChange.TemperatureEntryChanged);
        }
    }

    /**
     * The list must be mutable. It is left unchanged when it already has entries or when there is
     * no current entry; otherwise the composite whose id is the current entry's amount is added
     * and marked editable, so firstValidEntry and lastValidEntry skip it.
     */
    protected void ensureLastEntry(List<CompositeEntry> entries, long profileId, EntryRepository store, CompositeStore compositeStore) {
        // Do nothing if entries found
        if (entries.size() != 0) {
            return;
        }

        // Load last entry
        app.entry.Entry lastEntry = store.findCurrent(profileId);
        if (lastEntry == null) {
            return;
        }

        CompositeEntry composite = compositeStore.loadComposite(lastEntry.getAmount());
        if (composite != null) {
            composite.setEditable(true);
            entries.add(composite);
        } else {
            AppLogger.logError("DayListAdapterBase", "Last Composite is null!!!");
        }

    }

    /**
     * SyncFinished triggers a rebuild for every category; the event handler also reacts to
     * EventTypeChanged.
     */
    @Override
    public void onEntryChanged(EntryChange change) {
        // Update in case it was a sync
        boolean updateRequired = change == EntryChange.SyncFinished;
        // Update in case the type fits
        if (type == EntryCategory.Food && change == EntryChange.FoodEntryChanged) {
            updateRequired = true;
        } else if (type == EntryCategory.Sleeping && change == EntryChange.SleepingEntryChanged) {
            updateRequired = true;
        } else if (type == EntryCategory.Pumping && change == EntryChange.PumpingEntryChanged) {
            updateRequired = true;
        } else if (type == EntryCategory.Event && (change == EntryChange.EventEntryChanged || change == EntryChange.EventTypeChanged)) {
            updateRequired = true;
        } else if (type == EntryCategory.Measurement && change == EntryChange.MeasurementEntryChanged) {
            updateRequired = true;
        } else if (type == EntryCategory.Temperature && change == EntryChange.TemperatureEntryChanged) {
            updateRequired = true;
        }

        if (updateRequired) {
            AppLogger.logWithClassName(this, "DataHandlerBase=>updateResultMaps: type=" + change);
            updateResultMaps(UpdateType.Data);
        }
    }

    /**
     * Any settings change rebuilds every profile's bundle and tags the notifications as Options.
     */
    @Override
    public void onSettingsChanged() {
        // Reload results in case the option changed
        updateResultMaps(UpdateType.Options);
    }
}
