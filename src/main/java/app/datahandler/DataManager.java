package app.datahandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.data.DatabaseRegistry;
import app.data2.MainDatabase;
import app.datahandler.DataHandlerBase.UpdateType;
import app.entry.EntryCategory;
import app.entry.NoteEntry;
import app.pumping.widget.RefreshListener;

/**
 * Holds the data handlers and the profile manager and notifies the registered listeners about changes.
 */
public class DataManager {

    /**
     * Lazily created singleton; getInstance is synchronized.
     */
    private static DataManager instance = null;

    // Repository represents the database
    private MainDatabase profileRepo = DatabaseRegistry.getInstance().getDatabase();

    // Data handlers for each entry category
    private HashMap<EntryCategory, DataHandlerBase> handlers = new HashMap<>();

    /**
     * Built during field initialisation, before the handlers. It registers itself as a listener on
     * the database.
     */
    private ProfileManager profileManager = new ProfileManager();

    // Listeners that wish to have updates from data
    private List<DataListener> listeners = new CopyOnWriteArrayList<>();


    /**
     * One handler per category. getHandler returns null for any category not registered here.
     */
    private DataManager() {
        // Register all available data handlers
        DataHandlerBase handler;
        handler = new DataHandlerFood();
        handlers.put(EntryCategory.Food, handler);
        handler = new SleepingDataHandler();
        handlers.put(EntryCategory.Sleeping, handler);
        handler = new PumpingDataHandler();
        handlers.put(EntryCategory.Pumping, handler);
        handler = new DataHandlerEvent();
        handlers.put(EntryCategory.Event, handler);
        handler = new DataHandlerMeasurement();
        handlers.put(EntryCategory.Measurement, handler);
        handler = new TemperatureDataHandler();
        handlers.put(EntryCategory.Temperature, handler);
    }

    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    /**
     * Clears all handlers, reloads the profiles and notifies the listeners.
     */
    public void reloadAll() {
        // Clear all handlers
        for (DataHandlerBase handler : handlers.values()) {
            handler.clearCache();
        }

        // Clear profile manager
        profileManager.refresh();
        // The current profile resets to the first profile, not the one selected before. Listeners
        // get per-category data changes first, then onProfileChanged.
        setProfile(profileRepo.getFirstProfile(false));

        // Notify listeners to reload their contents
        getInstance().notifyRefresh();
    }

    /**
     * Notify all listeners that some data has changed.
     * Registered listeners shall update their contents where applicable.
     */
    public void notifyDataChanged(Long id, EntryCategory type, UpdateType updateType) {
        // RefreshListener.getInstance registers it before the listeners on every call. UpdateType.Data maps to
        // onDataChanged, and any other type maps to onRefresh.
        RefreshListener.getInstance();
        for (DataListener listener : listeners) {
            if (updateType == UpdateType.Data) {
                listener.onDataChanged(id, type);
            } else {
                listener.onRefresh();
            }
        }
    }

    /**
     * Notify all listeners that all the data changed.
     */
    public void notifyRefresh() {
        // Every listener gets onReset, with no category or id.
        RefreshListener.getInstance();
        for (DataListener listener : listeners) {
            listener.onReset();
        }
    }

    public synchronized void addListener(DataListener l) {
        listeners.add(l);
    }

    public synchronized void removeListener(DataListener l){
        listeners.remove(l);
    }

    /**
     * Set the current profile and notify all listeners of the profile change.
     */
    public void setProfile(NoteEntry profile) {
        // profile must not be null, since ProfileManager reads its id. Per-category notifications
        // go out before onProfileChanged.
        profileManager.setCurrentProfile(profile);

        for (DataListener listener : listeners) {
            listener.onProfileChanged(profile);
        }
    }

    /**
     * Refreshes the results of all handlers
     */
    public void resetAll() {
        for (DataHandlerBase handler : handlers.values()) {
            handler.refreshResults();
        }
    }

    public NoteEntry getProfile() {
        return profileManager.getCurrentProfile();
    }

    public long getProfileId() {
        return profileManager.getCurrentProfileId();
    }

    public Collection<NoteEntry> getProfiles() {
        return profileManager.getProfiles();
    }

    public DataHandlerBase getHandler(EntryCategory type) {
        return handlers.get(type);
    }

    public ProfileManager getProfileManager() {
        return profileManager;
    }

}
