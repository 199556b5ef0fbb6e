/*
 * Process-wide singleton that registers with DataManager as a data listener the first time
 * getInstance is called. It keeps one flag each for food, sleeping and pumping, and all three
 * start true. A data change in one of those categories sets its flag and starts an update task.
 * Refresh, profile change and reset set all three flags and schedule an alarm instead. markStale
 * sets a single category's flag to false.
 */
package app.pumping.widget;

import app.datahandler.DataListener;
import app.datahandler.DataManager;
import app.entry.EntryCategory;
import app.entry.NoteEntry;
import app.update.UpdateScheduler;
import app.util2.AppLogger;

public class RefreshListener implements DataListener {

    private boolean foodStale = true;
    private boolean sleepStale = true;
    private boolean pumpingStale = true;

    private static RefreshListener instance = null;

    private RefreshListener() {
        // Registration happens once, because getInstance builds the instance only while the field
        // is null.
        DataManager.getInstance().addListener(this);
    }

    public static synchronized RefreshListener getInstance() {
        if (instance == null) {
            instance = new RefreshListener();
        }
        return instance;
    }

    /**
     * Sets the flag of the given category to false, the opposite of what the data callbacks do;
     * any other category changes nothing.
     */
    public synchronized void markStale(EntryCategory category) {
       if (category == EntryCategory.Food) {
            foodStale = false;
        }
        if (category == EntryCategory.Pumping) {
            pumpingStale = false;
        }
        if (category == EntryCategory.Sleeping) {
            sleepStale = false;
        }
    }

    /**
     * A change in any category, including ones without a flag, still starts an update task.
     */
    public void onDataChanged(Long profileId, EntryCategory category) {
        if (category == EntryCategory.Food) {
            foodStale = true;
        }
        if (category == EntryCategory.Pumping) {
            pumpingStale = true;
        }
        if (category == EntryCategory.Sleeping) {
            sleepStale = true;
        }
        AppLogger.logWithClassName(this, "dataModelChanged: " + category + ", profileId: " + profileId);
        UpdateScheduler.getInstance().startUpdateTask();
    }

    /**
     * onRefresh, onProfileChanged and onReset share one effect: all flags are set true and an
     * alarm is scheduled rather than an immediate update task.
     */
    public void onRefresh() {
        foodStale = true;
        pumpingStale = true;
        sleepStale = true;
        AppLogger.logWithClassName(this, "optionsHaveChanged");
        UpdateScheduler.getInstance().scheduleAlarm();
    }

    public void onProfileChanged(NoteEntry profile) {
        foodStale = true;
        pumpingStale = true;
        sleepStale = true;
        AppLogger.logWithClassName(this, "activeProfileHasChanged");
        UpdateScheduler.getInstance().scheduleAlarm();
    }


    @Override
    public void onReset() {
        foodStale = true;
        pumpingStale = true;
        sleepStale = true;
        AppLogger.logWithClassName(this, "profileHasChanged");
        UpdateScheduler.getInstance().scheduleAlarm();
    }

}
