package fensano.application.nursing.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.activity.EventNotifier;

import app.alarm.AlarmScheduler;

/*
 * Handles the alarm of an event reminder.
 * */
public class ReminderEventAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent == null) {
            return;
        }
        long todoId = intent.getLongExtra("TodoId", -1);
        long eventTypeId = intent.getLongExtra("EventTypeId", -1);
        // Both ids are required; a missing extra defaults to -1 and the broadcast is ignored.
        if (todoId < 0 || eventTypeId < 0) {
            return;
        }

        // Refreshes the widget for this event type before the notification is shown.
        EventNotifier.getInstance().refreshWidget(eventTypeId);
        AlarmScheduler.getInstance().showNotification(todoId);
        AlarmScheduler.getInstance().rescheduleAlarm(todoId);

    }
}
