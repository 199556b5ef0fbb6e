package fensano.application.nursing.files;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import fensano.application.nursing.AppStart;

import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The alarms the app has set, as the system holds them, and their firing. */
final class Alarms {
    private Alarms() {
    }

    private static ShadowAlarmManager manager(AppStart device) {
        return shadowOf((AlarmManager) device.app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The alarm whose intent goes to the given component with the given "Type" extra (any type if null), or null. */
    static ScheduledAlarm find(AppStart device, Class<?> component, Integer type) {
        for (ScheduledAlarm alarm : manager(device).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(component.getName()) && (type == null || intent.getIntExtra("Type", -1) == type)) {
                return alarm;
            }
        }
        return null;
    }

    /** The time comes: the system sends the alarm's intent, and the app reacts. */
    static void fire(AppStart device, ScheduledAlarm alarm) {
        manager(device).fireAlarm(alarm);
        device.idle(500);
    }
}
