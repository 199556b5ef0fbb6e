/*
 * Records one nursing session and adds a daily nursing reminder. The reminder is then reopened
 * from the list by its Nursing_Daily label and switched to an interval of 1 hour 30 minutes. The
 * stored EventRecord must become Nursing_Interval with index 90, the interval in minutes. The
 * reminder alarm must fall about 90 minutes after the nursing start.
 */
package fensano.application.nursing.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import app.alarm.AlarmScheduler;
import app.entry.EventRecord;
import app.entry.EventType;
import fensano.application.nursing.AppStart;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.FreshInstall;

@RunWith(FreshInstall.class)
public class ReminderIntervalTest {

    /**
     * A reminder edited to an interval takes its duration from the duration page; the row and the
     * alarm follow: the alarm is set that long after the last nursing started.
     */
    @Test
    public void reminderEditedToAnIntervalIsSetThatLongAfterTheLastNursing() {
        AppStart device = new AppStart();
        device.firstStart();
        // Taken just before the start click, so it lies within a short span of the recorded
        // nursing start that the interval is counted from.
        long started = System.currentTimeMillis();
        device.click(R.id.Food_StartLeftButton);
        device.click(R.id.Food_StopButton);
        device.click(R.id.Button_OpenLeftMenu);
        device.clickText(R.string.label_options);
        device.clickText(R.string.label_options_reminder);
        device.click(R.id.AddAlarmButton);
        device.clickText(R.string.label_addon_nursing_feeding);
        device.click(R.id.Button_Add);

        device.clickText(EventType.Nursing_Daily.getLabel());
        device.click(R.id.Interval);
        device.click(R.id.MinHourButton);
        ((EditText) device.top().findViewById(R.id.ValueView1)).setText("1");
        ((EditText) device.top().findViewById(R.id.ValueView2)).setText("30");
        device.click(R.id.Button_OK);
        device.click(R.id.Button_Add);

        List<EventRecord> stored = AlarmScheduler.getInstance().queryAlarmsForProfileAndEvents(SessionManager.getInstance().getCurrentProfileId());
        assertEquals(1, stored.size());
        assertEquals(EventType.Nursing_Interval, stored.get(0).getType());
        assertEquals(90, stored.get(0).getIndex());
        long at = ReminderTest.reminderAlarms(device).get(0).getTriggerAtMs();
        // The alarm may be off by up to a minute either way: the target is started plus 90 * 60000
        // = 5,400,000 ms, and the difference must stay under 60,000 ms.
        assertTrue(Math.abs(at - started - 90 * 60000L) < 60000L);
    }
}
