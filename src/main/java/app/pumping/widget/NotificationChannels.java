/*
 * Creates on demand, and returns, two notification channels: a lock-screen one and a status one.
 * Both are registered through the NotificationManager held by the given NotificationPoster. Each
 * getter first asks the manager for an existing channel with its id and builds and registers one
 * only when none exists, so repeated calls return the registered channel. Both getters are
 * synchronized, so on one instance two callers cannot create the same channel at once.
 */
package app.pumping.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;

class NotificationChannels {

    private String statusChannelId = "StatusBarChannel";
    private String lockScreenChannelId = "LockScreenChannel";

    private final NotificationPoster notifier;

    public NotificationChannels(NotificationPoster notifier) {
        this.notifier = notifier;
    }

    public synchronized NotificationChannel getLockScreenChannel() {
        // An existing channel is returned as registered, so the settings below apply only when the
        // channel is first created.
        NotificationChannel channel = notifier.getNotificationManager().getNotificationChannel(lockScreenChannelId);
        if (channel != null) return channel;
        final Context context = MyApplication.getAppContext();
        channel = new NotificationChannel(lockScreenChannelId,
                context.getString(R.string.label_notification_status_lockscreen),
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(context.getString(R.string.label_notification_status_lockscreen));
        channel.enableLights(false);
        channel.enableVibration(false);
        // Silent channel with default importance; its notifications show only limited content on a
        // secure lock screen.
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        channel.setSound(null, null);
        notifier.getNotificationManager().createNotificationChannel(channel);
        return channel;
    }

    public synchronized NotificationChannel getStatusChannel() {
        NotificationChannel channel = notifier.getNotificationManager().getNotificationChannel(statusChannelId);
        if (channel != null) return channel;
        final Context context = MyApplication.getAppContext();
        channel = new NotificationChannel(statusChannelId,
                context.getString(R.string.label_notification_status),
                NotificationManager.IMPORTANCE_MIN);
        channel.setDescription(context.getString(R.string.label_notification_status));
        channel.enableLights(false);
        channel.enableVibration(false);
        channel.setSound(null, null);
        notifier.getNotificationManager().createNotificationChannel(channel);
        return channel;
    }
}
