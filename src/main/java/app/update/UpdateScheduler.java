/*
 * Shares one lazily created scheduler that owns a ScreenUpdateTask. On the first getInstance the
 * task starts and the alarm is scheduled before the instance is returned. scheduleAlarm turns on
 * the GUI update alarm when any of the three interval settings differs from updateIntervalTwo or
 * when sync is on, and cancels it otherwise. This comparison uses updateIntervalTwo, while
 * ScreenUpdateTask compares against defaultUpdateInterval. The method is public so it can be run
 * again after settings change.
 */
package app.update;

import fensano.application.nursing.services.GuiUpdateReceiver;

import app.data2.SyncDatabase;

import app.settings.SettingsManager;

import app.util2.AppLogger;

public class UpdateScheduler {
    private static UpdateScheduler instance;
    private ScreenUpdateTask updateTask;

    private UpdateScheduler(){
        updateTask = new ScreenUpdateTask();
    }

    public synchronized static UpdateScheduler getInstance(){
        if(instance == null){
            instance = new UpdateScheduler();
            // init runs inside the synchronized method, so the update task and the alarm are
            // started only once, by the first caller.
            instance.init();
        }
        return instance;
    }

    private void init(){
        startUpdateTask();
        scheduleAlarm();
    }

    public void scheduleAlarm(){
        int updateIntervalFood = SettingsManager.getInstance().getInt("UpdateIntervalFood");
        int updateIntervalPumping = SettingsManager.getInstance().getInt("UpdateIntervalPumping");
        int updateIntervalSleeping = SettingsManager.getInstance().getInt("UpdateIntervalSleeping");

        boolean updatesActive = updateIntervalFood != SettingsManager.updateIntervalTwo
                             || updateIntervalPumping != SettingsManager.updateIntervalTwo
                             || updateIntervalSleeping != SettingsManager.updateIntervalTwo
                             || SyncDatabase.getInstance().isSyncEnabled();

        if(updatesActive){
            GuiUpdateReceiver.startAlarm();
            AppLogger.logWithClassName(this, "updating activated -> start gui update alarm trigger");
        } else {
            GuiUpdateReceiver.cancelAlarm();
            AppLogger.logWithClassName(this, "updating deactivated -> don't start gui update alarm trigger");
        }
    }

    public void startUpdateTask(){
        updateTask.startUpdating();
    }
}
