/*
 * On a reminder alarm, it shows the notification for the AlarmId extra and then reschedules that
 * same alarm.
 */
package fensano.application.nursing.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.alarm.AlarmScheduler;

public class ReminderAlarmReceiver extends BroadcastReceiver {
    /*
     * This class handles the broadcast intents which starts the reminders.
     * */

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A missing extra gives -1, which is passed to both calls as is.
        long alarmId = intent.getLongExtra("AlarmId", -1);
        AlarmScheduler.getInstance().showNotification(alarmId);
        AlarmScheduler.getInstance().rescheduleAlarm(alarmId);
    }
}
