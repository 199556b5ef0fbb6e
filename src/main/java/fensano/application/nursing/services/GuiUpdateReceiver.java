/*
 * Drives a once-a-minute refresh with a repeating alarm that broadcasts to this receiver. On each
 * delivery, unless the session is suppressed, it resets the DataManager data, starts the update
 * task and runs a sync. startAlarm replaces any earlier alarm, and cancelAlarm removes it.
 */
package fensano.application.nursing.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.SessionManager;

import app.sync2.SyncWriterThread;

import app.datahandler.DataManager;

import app.update.UpdateScheduler;
import app.util2.AppLogger;

/*
 * Triggers a GUI update every minute.
 * */
public class GuiUpdateReceiver extends BroadcastReceiver {
    /**
     * Created on first use; the synchronized getter makes concurrent first calls create it only
     * once.
     */
    private static AlarmManager alarmManager;

    public static synchronized AlarmManager getAlarmManager() {
        if (alarmManager == null) {
            alarmManager = (AlarmManager) MyApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        }
        return alarmManager;
    }

    private static PendingIntent createPendingIntent() {
        Context context = MyApplication.getAppContext();
        Intent intent = new Intent("fensano.application.nursing.services.alarm.action.trigger");
        // Shares the action string and request code 0 with the daily copy alarm. The target class
        // differs, so the two intents never match.
        intent.setClass(context, GuiUpdateReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void startAlarm() {
        try {
            // Cancelling first leaves only one repeating alarm, even if startAlarm is called
            // again.
            cancelAlarm();
            // Fifteen minutes divided by 15 gives 60,000 ms, and the first trigger is now.
            // ELAPSED_REALTIME does not wake the device; alarms due during sleep arrive on wake.
            getAlarmManager().setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_FIFTEEN_MINUTES / 15, createPendingIntent());
        } catch (final Exception e) {
            AppLogger.logException("GuiUpdateReceiver", "Cannot start alarm trigger", e);
        }
    }

    public static void cancelAlarm() {
        getAlarmManager().cancel(createPendingIntent());
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (!SessionManager.getInstance().isSuppressed()) {
            DataManager.getInstance().resetAll();
            UpdateScheduler.getInstance().startUpdateTask();
            SyncWriterThread.syncFromService();
        }
    }
}
