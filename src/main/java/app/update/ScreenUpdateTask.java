/*
 * Keeps the on-screen times current while the screen is on. It is a Runnable that refreshes the
 * widgets and posts itself again on a Handler every second. startUpdating does a full GUI refresh
 * and starts the chain, and run does the time refresh and decides whether to repost. shouldUpdate
 * continues only for a category whose update interval setting is the default one and that either
 * has its widget flag set or has a current entry for the profile. Listeners on UpdateBroadcaster
 * are told true on start and false after each tick.
 */
package app.update;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.SessionManager;

import app.datahandler.DataManager;

import app.entry.EntryCategory;

import app.pumping.widget.VisibilityFlags;
import app.pumping.widget.WidgetManager;

import app.settings.SettingsManager;

import app.util2.AppLogger;

public class ScreenUpdateTask implements Runnable {
    private long intervalMillis = 1000;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * this task.
     */
    private Handler handler = new Handler();
    private PowerManager powerManager = null;

    public ScreenUpdateTask(){
        powerManager = (PowerManager) MyApplication.getAppContext().getSystemService(Context.POWER_SERVICE);
    }

    /**
     * Checks food, sleeping and pumping in that order and stops at the first one that needs
     * updates. Null flags count as false, so only the current-entry check is left.
     */
    private boolean shouldUpdate(VisibilityFlags flags) {

        boolean update = false;

        if (SettingsManager.getInstance().getInt("UpdateIntervalFood") == SettingsManager.defaultUpdateInterval) {

            update = (flags != null && flags.food) || DataManager.getInstance().getHandler(EntryCategory.Food).getEntry(SessionManager.getInstance().getCurrentProfileId()) != null;
        }

        if (! update && SettingsManager.getInstance().getInt("UpdateIntervalSleeping") == SettingsManager.defaultUpdateInterval) {

            update = update || (flags != null && flags.sleeping) || DataManager.getInstance().getHandler(EntryCategory.Sleeping).getEntry(SessionManager.getInstance().getCurrentProfileId()) != null;
        }

        if (! update && SettingsManager.getInstance().getInt("UpdateIntervalPumping") == SettingsManager.defaultUpdateInterval) {

            update = update || (flags != null && flags.pumping) || DataManager.getInstance().getHandler(EntryCategory.Pumping).getEntry(SessionManager.getInstance().getCurrentProfileId()) != null;
        }

        return update;
    }

    public void startUpdating(){
        // Clears any pending post so that a restart never runs two chains at once.
        handler.removeCallbacks(this);

        boolean continueUpdates = shouldUpdate(WidgetManager.getInstance().updateGui("UpdateRunnable->UpdateCompleteGui"));
        if(continueUpdates) {
            run();
        }
        UpdateBroadcaster.getInstance().notifyUpdating(true);

        AppLogger.logWithClassName(this, "startUpdating -> start updating thread: "+ continueUpdates);
    }

    @Override
    public void run() {

        // Returns without reposting, so the chain ends while the screen is off and resumes only
        // when startUpdating is called again.
        if(!powerManager.isScreenOn()){
            return;
        }

        VisibilityFlags flags = WidgetManager.getInstance().updateTime();
        UpdateBroadcaster.getInstance().notifyUpdating(false);

        // Removes any duplicate post before adding at most one new one.
        handler.removeCallbacks(this);

        boolean continueUpdates = shouldUpdate(flags);
        if(continueUpdates) {
            handler.postDelayed(this, intervalMillis);
        }
    }
}
