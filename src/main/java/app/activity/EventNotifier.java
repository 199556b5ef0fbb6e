/*
 * Singleton that updates stored event-type visibility and the UI that depends on it. Marking a
 * type checked stores it as not visible in EventDatabase and cancels the system notifications of
 * every alarm that AlarmScheduler holds for that type. refreshWidget stores a type as visible and
 * tells every placed EventWidget that its button list changed.
 */
package app.activity;

import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import app.alarm.AlarmScheduler;
import app.data2.EventDatabase;
import app.entry.EventRecord;
import app.entry.EventType2;
import app.update.TotalCalculator;
import app.util2.AppLogger;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.widget.event.EventWidget;

import java.util.Date;

public class EventNotifier {

    private static EventNotifier instance;

    /**
     * Synchronized so concurrent first calls still share one instance.
     */
    public static synchronized EventNotifier getInstance() {
        if (instance == null) {
            instance = new EventNotifier();
        }
        return instance;
    }

    private EventNotifier() {
    }

    /**
     * Marks an event type as checked and cancels its notifications.
     *
     * @param type The event type to check.
     * @param time Not used.
     */
    public void setEventChecked(EventType2 type, Date time) {
        AppLogger.logWithClassName(this, "setEventTypeChecked: " + type.getName());
        type.setHidden(false);
        EventDatabase.getInstance().setEventTypeVisible(type.getId(), false);
        cancelNotifications(type);
    }

    private void cancelNotifications(EventType2 type) {
        // Cancel the notifications of all alarms of this event type.
        for (EventRecord item : AlarmScheduler.getInstance().queryAlarmsByEvent(type.getId())) {
            Context c = MyApplication.getAppContext();
            // The notification id comes from the alarm record through TotalCalculator.totalOf;
            // cancel removes only a notification posted under that same id and does nothing if
            // none is showing.
            int requestCode = TotalCalculator.totalOf(item);
            NotificationManager manager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(requestCode);
        }
    }

    public void refreshWidget(long id) {
        EventType2 et = EventDatabase.getInstance().getEventTypeById(id);
        // An unknown id leaves both the database and the widgets untouched.
        if (et == null)
            return;

        EventDatabase.getInstance().setEventTypeVisible(id, true);
        Context context = MyApplication.getAppContext();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, EventWidget.class));
        // With no widgets placed there is nothing to notify; otherwise each widget's
        // Widget_ButtonListView collection is marked changed, which makes its RemoteViews factory
        // reload its data.
        if (appWidgetIds.length > 0) {
            appWidgetManager.notifyAppWidgetViewDataChanged(
                    appWidgetIds, R.id.Widget_ButtonListView);
        }
    }
}
