package fensano.application.nursing.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import core.EventReminderHandler;

import reminders.ReminderManager;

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
        if (todoId < 0 || eventTypeId < 0) {
            return;
        }

        EventReminderHandler.getInstance().handleEventType(eventTypeId);
        ReminderManager.getInstance().handleAlarm(todoId);
        ReminderManager.getInstance().updateAlarm(todoId);

    }
}
