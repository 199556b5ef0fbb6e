/*
 * Adds a daily nursing reminder, returns to the day page and fires the reminder alarm through
 * Robolectric's shadow alarm manager. It then checks three things: exactly one future reminder
 * alarm remains, the alarm notification carries the nursing label, and tapping the notification's
 * main panel brings up a different DayPageFood than the one left on screen.
 */
package fensano.application.nursing.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

import fensano.application.nursing.AppStart;
import fensano.application.nursing.R;
import fensano.application.nursing.dayactivity.DayPageFood;
import fensano.application.nursing.FreshInstall;

@RunWith(FreshInstall.class)
public class ReminderFiredTest {

    /** A fired nursing reminder posts its notification and sets the next alarm; tapping it opens the app on nursing. */
    @Test
    public void firedReminderNotifiesSetsTheNextAlarmAndOpensTheApp() throws InterruptedException {
        AppStart device = new AppStart();
        device.firstStart();
        device.click(R.id.Button_OpenLeftMenu);
        device.clickText(R.string.label_options);
        device.clickText(R.string.label_options_reminder);
        device.click(R.id.AddAlarmButton);
        device.clickText(R.string.label_addon_nursing_feeding);
        device.click(R.id.Button_Add);
        device.back();
        // The activity returned by the second back is kept, so the end of the test can tell a
        // newly opened day page from this one.
        Activity dayPage = device.back();

        ScheduledAlarm alarm = ReminderTest.reminderAlarms(device).get(0);
        shadowOf((AlarmManager) device.app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        device.idle(500);

        List<ScheduledAlarm> next = ReminderTest.reminderAlarms(device);
        assertEquals(1, next.size());
        // After firing, the one remaining reminder alarm must trigger later than now, i.e. the
        // next occurrence.
        assertTrue(next.get(0).getTriggerAtMs() > System.currentTimeMillis());
        View shown = ReminderTest.posted(device, R.layout.notifications_alarm).contentView.apply(device.app, new FrameLayout(device.app));
        assertNotNull(AppStart.findText(shown, device.app.getString(R.string.label_addon_nursing_feeding)));

        shown.findViewById(R.id.MainPanel).performClick();
        // Waits for at most 50 rounds of a 100 ms sleep plus 100 ms of idling until the top
        // activity is no longer dayPage. After that the assertion below fails instead of the test
        // hanging.
        for (int i = 0; i < 50 && device.top() == dayPage; i++) {
            Thread.sleep(100);
            device.idle(100);
        }
        // assertNotSame requires a different DayPageFood instance from the one on top before the
        // tap.
        assertNotSame(dayPage, device.top(DayPageFood.class));
    }
}
