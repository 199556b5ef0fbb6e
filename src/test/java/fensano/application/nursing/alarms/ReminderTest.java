/*
 * Tests the daily nursing reminder's life cycle and holds helpers that the other reminder tests
 * share. The test sets the reminder's start hour to 21 in the date-time picker. It checks the
 * stored EventRecord, the scheduled alarm's hour and that the list shows the formatted time. It
 * then deletes the reminder and expects both the record and the alarm gone. reminderAlarms filters
 * scheduled alarms by receiver class, posted looks up a notification by layout, and firstShown
 * finds a visible EditText by id.
 */
package fensano.application.nursing.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.alarm.AlarmScheduler;
import app.entry.EventRecord;
import app.entry.EventType;
import app.util2.DateHelper;
import fensano.application.nursing.AppStart;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.FreshInstall;
import fensano.application.nursing.services.ReminderAlarmReceiver;

@RunWith(FreshInstall.class)
public class ReminderTest {

    /** A daily nursing reminder added in the options is stored, listed and set; deleting it removes both. */
    @Test
    public void dailyNursingReminderIsStoredAndSetThenDeleted() {
        AppStart device = new AppStart();
        device.firstStart();
        device.click(R.id.Button_OpenLeftMenu);
        device.clickText(R.string.label_options);
        device.clickText(R.string.label_options_reminder);
        device.click(R.id.AddAlarmButton);
        device.clickText(R.string.label_addon_nursing_feeding);
        device.click(R.id.StartTime);
        // Only the first field with this id that is currently shown receives the 21; hidden fields
        // with the same id are passed over.
        firstShown(device.top().getWindow().getDecorView(), R.id.DateTimePicker_ValueField).setText("21");
        device.click(R.id.Button_OK);
        device.click(R.id.Button_Add);

        long profile = SessionManager.getInstance().getCurrentProfileId();
        List<EventRecord> stored = AlarmScheduler.getInstance().queryAlarmsForProfileAndEvents(profile);
        assertEquals(1, stored.size());
        assertEquals(EventType.Nursing_Daily, stored.get(0).getType());
        List<ScheduledAlarm> set = reminderAlarms(device);
        assertEquals(1, set.size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(set.get(0).getTriggerAtMs());
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        // This must hold whether the test runs before or after 21:00, so an hour that has already
        // passed today has to be set on a later day.
        assertTrue(at.getTimeInMillis() > System.currentTimeMillis());
        // The list row is matched by DateHelper's formatting of the trigger time itself, so the
        // shown time must equal the scheduled one.
        assertNotNull(AppStart.findText(device.top().findViewById(R.id.ReminderListView), DateHelper.getInstance().formatTime(at.getTime())));

        // Deleting must remove both the stored row and the scheduled alarm; the two checks below
        // cover each.
        device.click(R.id.DeleteButton);
        assertEquals(0, AlarmScheduler.getInstance().queryAlarmsForProfileAndEvents(profile).size());
        assertEquals(0, reminderAlarms(device).size());
    }

    /**
     * Keeps the alarms whose PendingIntent targets a class in ReminderAlarmReceiver's package with
     * a name starting with Reminder, such as ReminderAlarmReceiver and ReminderEventAlarmReceiver.
     * Backup alarms aimed at CopyDatabaseService are left out. The shadow's order is kept, so
     * callers use get(0) for the single reminder.
     */
    static List<ScheduledAlarm> reminderAlarms(AppStart device) {
        List<ScheduledAlarm> reminders = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) device.app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().startsWith(ReminderAlarmReceiver.class.getPackage().getName() + ".Reminder")) {
                reminders.add(alarm);
            }
        }
        return reminders;
    }

    /** The notification shown with the given layout, or null. */
    static Notification posted(AppStart device, int layoutId) {
        // Returns the first notification, in the shadow's order, whose RemoteViews layout id
        // equals layoutId. Callers rely on the null result to assert that none is left.
        for (Notification n : shadowOf((NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (n.contentView.getLayoutId() == layoutId) {
                return n;
            }
        }
        return null;
    }

    /**
     * Depth-first search: a view matches only if it has this id and is shown, and children are
     * searched in index order. The result is the first visible match in layout order, or null. A
     * match is cast to EditText, so the id must belong to an EditText.
     */
    static EditText firstShown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstShown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
