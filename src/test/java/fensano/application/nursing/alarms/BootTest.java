/*
 * Checks that the boot-completed broadcast rebuilds what a reboot wipes. The test adds one daily
 * nursing reminder through the options screens. It then clears every scheduled alarm and every
 * notification by hand to mimic a restart, sends ACTION_BOOT_COMPLETED and lets the looper run.
 * Finally it counts what came back: the reminder alarm found by ReminderTest.reminderAlarms, the
 * backup alarms aimed at CopyDatabaseService, and the posted notifications.
 */
package fensano.application.nursing.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import fensano.application.nursing.AppStart;
import fensano.application.nursing.R;
import fensano.application.nursing.FreshInstall;
import fensano.application.nursing.services.CopyDatabaseService;

@RunWith(FreshInstall.class)
public class BootTest {

    /** After a reboot the boot broadcast sets the reminder and backup alarms again and brings back the status notifications. */
    @Test
    public void bootSetsRemindersBackupsAndTimerUpdatesAgain() {
        AppStart device = new AppStart();
        device.firstStart();
        device.click(R.id.Button_OpenLeftMenu);
        device.clickText(R.string.label_options);
        device.clickText(R.string.label_options_reminder);
        device.click(R.id.AddAlarmButton);
        device.clickText(R.string.label_addon_nursing_feeding);
        device.click(R.id.Button_Add);
        device.idle(5000);
        AlarmManager alarms = (AlarmManager) device.app.getSystemService(Context.ALARM_SERVICE);
        NotificationManager notifications = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The reboot: the device forgets every alarm and notification.
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            alarms.cancel(alarm.operation);
        }
        notifications.cancelAll();
        device.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        device.idle(500);

        assertEquals(1, ReminderTest.reminderAlarms(device).size());
        // The re-set reminder must lie in the future, because an AlarmManager trigger time in the
        // past fires at once.
        assertTrue(ReminderTest.reminderAlarms(device).get(0).getTriggerAtMs() > System.currentTimeMillis());
        int backups = 0;
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Backup alarms are told apart only by their PendingIntent's saved intent naming
            // CopyDatabaseService as its component.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(CopyDatabaseService.class.getName())) {
                backups++;
            }
        }
        // daily, weekly and yearly backups are on for a new user
        assertEquals(3, backups);
        // cancelAll emptied the list above, so each of these three notifications has to be posted
        // again by the boot handling.
        assertEquals(3, shadowOf(notifications).getAllNotifications().size());
    }
}
