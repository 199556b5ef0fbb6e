/*
 * Wraps the system NotificationManager and throttles repeated posts per notification id.
 * postNotification records the time of each post it lets through in lastPostTimes.
 * cancelNotification cancels the notification and forgets that time, so the next post for that id
 * goes out at once.
 */
package app.pumping.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import fensano.application.nursing.MyApplication;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.util2.AppLogger;

public class NotificationPoster {

    private final NotificationManager notificationManager;
    /**
     * Time of the last accepted post per id, in milliseconds; access is guarded by locking the map
     * itself.
     */
    private Map<Integer, Long> lastPostTimes = new HashMap<>();

    public NotificationPoster() {
        final Context context = MyApplication.getAppContext();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    synchronized public void cancelNotification(int id) {
        notificationManager.cancel(id);
        synchronized (lastPostTimes) { lastPostTimes.remove(id); }
    }

    // Unless forced, updates within 500 ms of the previous one for the same id are dropped
    public void postNotification(int id, Notification notification, boolean force) {
        Long lastPostTime = null;
        synchronized (lastPostTimes) {
            if (lastPostTimes.containsKey(id)) {
                lastPostTime = lastPostTimes.get(id);
            }
        }

        long thisPostTime = new Date().getTime();
        // The 10000 ms start value exceeds the 500 ms limit, so forced posts and first posts for
        // an id always go through. Example: a post 300 ms after the last gives dt 300 and is
        // dropped, while one 600 ms after goes out.
        long dt = 10000;
        if (!force && lastPostTime != null) {
            dt = thisPostTime - lastPostTime;
        }

        if (dt > 500) {
            synchronized (lastPostTimes) {
                lastPostTimes.put(id, thisPostTime);
            }
            notificationManager.notify(id, notification);
        } else {
            AppLogger.logDebug("ignoring notification update for id " + id);
        }
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }
}
