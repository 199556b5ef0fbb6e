/*
 * Singleton that holds one updater for each of sleeping, food, pumping and events, and passes
 * reset, full GUI refresh and timer ticks on to each of them. Every public update returns early
 * while the screen is off. updateGui and updateTime also return early while SessionManager reports
 * suppression, giving back an untouched VisibilityFlags. updateTime picks between a full update of
 * running widgets and a refresh of active profiles, depending on a setting.
 */
package app.pumping.widget;

import android.content.Context;
import android.os.PowerManager;

import app.settings.SettingsManager;
import app.util2.AppLogger;
import app.widget.EventWidgetUpdater;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.SessionManager;

public class WidgetManager {
    /**
     * The updater fields stay null until getInstance runs initWidgets on the first call.
     */
    private RemoteViewWidgetCreator sleepingWidget = null;
    private RemoteViewWidgetCreator foodWidget = null;
    private PumpingWidgetUpdater pumpingWidget = null;
    private EventWidgetUpdater eventWidget = null;
    private PowerManager powerManager;

    private static WidgetManager instance;

    private WidgetManager() {
        powerManager = (PowerManager) MyApplication.getAppContext().getSystemService(Context.POWER_SERVICE);
    }

    /**
     * Synchronized lazy creation: the constructor only fetches PowerManager, and initWidgets runs
     * right after within the same lock, so callers always receive an instance whose updaters are
     * set.
     */
    public static synchronized WidgetManager getInstance() {
        if (instance == null) {
            instance = new WidgetManager();
            instance.initWidgets();
        }

        return instance;
    }

    private void initWidgets() {
        sleepingWidget = new SleepingWidgetController();
        foodWidget = new FoodWidgetUpdater();
        pumpingWidget = new PumpingWidgetUpdater();
        eventWidget = new EventWidgetUpdater();
    }


    public void resetAllWidgets() {
        AppLogger.logWithClassName(this, "resetAllWidgets");
        // Only the screen state gates the reset; unlike updateGui, suppression is not checked
        // here.
        if (!powerManager.isScreenOn()) {
            return;
        }

        if (foodWidget != null) {
            foodWidget.resetAllWidgets();
        }
        if (sleepingWidget != null) {
            sleepingWidget.resetAllWidgets();
        }
        if (pumpingWidget != null) {
            pumpingWidget.resetAllWidgets();
        }
        if (eventWidget != null) {
            eventWidget.resetAllWidgets();
        }

    }

    public VisibilityFlags updateGui(String from) {
        VisibilityFlags representedData = new VisibilityFlags();

        if (SessionManager.getInstance().isSuppressed()){
            return representedData;
        }
        if (!powerManager.isScreenOn()) {
            return representedData;
        }

        AppLogger.logWithClassName(this, "updateGui from: " + from);

        // Each category's result is recorded in its own flag, in the order food, sleeping,
        // pumping, event.
        representedData.food = foodWidget.updateWidget();
        representedData.sleeping = sleepingWidget.updateWidget();
        representedData.pumping = pumpingWidget.updateWidget();
        representedData.event = eventWidget.updateWidget();

        return representedData;
    }

    public VisibilityFlags updateTime() {

        VisibilityFlags flags = new VisibilityFlags();
        if (SessionManager.getInstance().isSuppressed()){
            return flags;
        }

        if (!powerManager.isScreenOn()) {
            return flags;
        }

        AppLogger.logWithClassName(this, "updateTime");

        // When the setting is on, every running widget is redrawn; when it is off, only active
        // profiles are refreshed.
        if (SettingsManager.getInstance().getBoolean(SettingsManager.updateCompleteWidgetKey)) {

            flags.food = foodWidget.updateRunningWidgets();
            flags.sleeping = sleepingWidget.updateRunningWidgets();
            flags.pumping = pumpingWidget.updateRunningWidgets();
            flags.event = eventWidget.updateRunningWidgets();

        } else {
            flags.food = foodWidget.refreshActiveProfiles();
            flags.sleeping = sleepingWidget.refreshActiveProfiles();
            flags.pumping = pumpingWidget.refreshActiveProfiles();
            flags.event = eventWidget.refreshActiveProfiles();
        }

        return flags;
    }


}
