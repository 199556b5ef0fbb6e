/*
 * Restores scheduled work after the device starts. It first re-arms the database copy alarms and
 * the reminder alarms. It then checks whether any of the app's home-screen widgets are placed. The
 * periodic update task starts if a widget is placed or a timer is active. One try block covers
 * every step, so an exception in an early step skips all later ones and is only logged.
 */
package fensano.application.nursing.services;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import fensano.application.nursing.widget.NursingWidget;
import fensano.application.nursing.widget.NursingWidgetBig;
import fensano.application.nursing.widget.PumpingWidget;
import fensano.application.nursing.widget.PumpingWidgetBig;
import fensano.application.nursing.widget.SleepingWidget;
import fensano.application.nursing.widget.SleepingWidgetBig;
import fensano.application.nursing.widget.event.EventWidget;

import app.settings.SettingsManager;

import app.alarm.AlarmScheduler;

import app.update.UpdateScheduler;
import app.util2.AppLogger;

/**
 * Receives the boot broadcast message.
 */
public class BootReceiver extends BroadcastReceiver {
    /**
     * Sets the copy and reminder alarms again first; if either throws, the widget check and update
     * task are skipped.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            CopyDatabaseService.scheduleAlarms();
            AlarmScheduler.getInstance().rescheduleAll();
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            // The counter only needs to tell zero from nonzero. Each later provider is queried
            // only while it is still zero. For example, with no event widgets but two nursing
            // widgets, the counter becomes 2 and the remaining five queries are skipped.
            int counterNursing = widgetManager.getAppWidgetIds(new ComponentName(context, EventWidget.class)).length;

            if (counterNursing == 0) {
                counterNursing += widgetManager.getAppWidgetIds(new ComponentName(context, NursingWidget.class)).length;
            }

            if (counterNursing == 0) {
                counterNursing += widgetManager.getAppWidgetIds(new ComponentName(context, NursingWidgetBig.class)).length;
            }
            if (counterNursing == 0) {
                counterNursing += widgetManager.getAppWidgetIds(new ComponentName(context, SleepingWidget.class)).length;
            }
            if (counterNursing == 0) {
                counterNursing += widgetManager.getAppWidgetIds(new ComponentName(context, SleepingWidgetBig.class)).length;
            }
            if (counterNursing == 0) {
                counterNursing += widgetManager.getAppWidgetIds(new ComponentName(context, PumpingWidget.class)).length;
            }
            if (counterNursing == 0) {
                counterNursing += widgetManager.getAppWidgetIds(new ComponentName(context, PumpingWidgetBig.class)).length;
            }
            // Starts the update task when at least one widget is placed or a timer is running;
            // otherwise it is not started.
            if (counterNursing > 0 || SettingsManager.getInstance().hasActiveTimers()) {
                UpdateScheduler.getInstance().startUpdateTask();
            }
        } catch (Exception e) {
            AppLogger.logException("BootReceiver", "Failed to reschedule after boot", e);
        }
    }
}
