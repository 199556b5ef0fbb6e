/*
 * Follows one event reminder end to end. A custom event type named Vitamin D is created from the
 * add-on icons. On the reminder screen the first tap on that type opens UpgradeActivity; closing
 * it starts the trial, and a second tap selects the type for a weekly reminder. The test checks
 * the stored EventRecord and the alarm aimed at ReminderEventAlarmReceiver, then fires that alarm.
 * It renders the event notification's RemoteViews into a real view and taps its Add button to
 * record an amount of 400.
 */
package fensano.application.nursing.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

import app.alarm.AlarmScheduler;
import app.billing.UpgradeActivity;
import app.data2.EventDatabase;
import app.entry.Entry;
import app.entry.EventRecord;
import app.entry.EventType;
import app.entry.TimedEntry;
import fensano.application.nursing.AppStart;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.dayactivity.EventAmountDialog;
import fensano.application.nursing.FreshInstall;
import fensano.application.nursing.services.ReminderEventAlarmReceiver;

@RunWith(FreshInstall.class)
public class EventReminderTest {

    /**
     * An event reminder needs the event add-on: the trial started from its upgrade screen lets a
     * weekly reminder be set; when it fires, its notification's Add button records the event.
     */
    @Test
    public void weeklyEventReminderAfterTheTrialAddsTheEventFromItsNotification() {
        AppStart device = new AppStart();
        device.firstStart();
        // The profile id is read once, up front, so the stored reminders and the recorded events
        // can be queried for the same profile at the end.
        long profile = SessionManager.getInstance().getCurrentProfileId();
        ((ViewGroup) device.top().findViewById(R.id.AddOnIcons)).getChildAt(3).performClick();
        device.idle(500);
        device.clickText(R.string.label_edit_event);
        device.click(R.id.Button_Add);
        device.click(R.id.Edit_TextView);
        ((EditText) device.top().findViewById(R.id.ValueView)).setText("Vitamin D");
        device.click(R.id.Button_OK);
        device.click(R.id.Edit_TypeView);
        device.clickText(R.string.label_event_type_1);
        device.back();
        device.back();

        device.click(R.id.Button_OpenLeftMenu);
        device.clickText(R.string.label_options);
        device.clickText(R.string.label_options_reminder);
        device.click(R.id.AddAlarmButton);
        device.clickText("Vitamin D");
        // The first tap on the event lands on UpgradeActivity. The reminder can only be chosen
        // after the upgrade screen is closed, which is why Vitamin D is clicked twice.
        device.top(UpgradeActivity.class);
        device.click(R.id.Button_Upgrade_Close);
        device.clickText("Vitamin D");
        device.click(R.id.Weekly);
        device.click(R.id.Button_Add);

        List<EventRecord> stored = AlarmScheduler.getInstance().queryAlarmsForProfileAndEvents(profile);
        assertEquals(1, stored.size());
        assertEquals(EventType.Event_Weekly, stored.get(0).getType());
        ScheduledAlarm alarm = ReminderTest.reminderAlarms(device).get(0);
        assertEquals(ReminderEventAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // The assertion requires the first weekly trigger to fall on a Monday, whatever weekday
        // the test runs on.
        assertEquals(Calendar.MONDAY, at.get(Calendar.DAY_OF_WEEK));

        // Firing through the shadow delivers the alarm's PendingIntent. The size check after it
        // then expects exactly one reminder alarm, the next weekly one.
        shadowOf((AlarmManager) device.app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        device.idle(500);
        assertEquals(1, ReminderTest.reminderAlarms(device).size());
        // contentView.apply inflates the notification's RemoteViews into a FrameLayout, so its
        // texts and buttons can be searched and clicked like ordinary views.
        View shown = ReminderTest.posted(device, R.layout.notifications_event).contentView.apply(device.app, new FrameLayout(device.app));
        assertNotNull(AppStart.findText(shown, "Vitamin D"));
        shown.findViewById(R.id.AddButton).performClick();
        device.idle(500);
        ((EditText) device.top(EventAmountDialog.class).findViewById(R.id.Amount)).setText("400");
        device.click(R.id.Button_OK);

        // posted returns null once no notification with the event layout is left, so this checks
        // that the Add flow removed it.
        assertNull(ReminderTest.posted(device, R.layout.notifications_event));
        List<Entry> events = EventDatabase.getInstance().getEntries(profile);
        assertEquals(1, events.size());
        assertEquals("Vitamin D", ((TimedEntry) events.get(0)).getType2().getName());
        assertEquals(400.0, ((TimedEntry) events.get(0)).getValue(), 0);
    }
}
