/*
 * Counts the app's notifications by their layout before and after "Never" is chosen for stopped
 * nursing in the notification options. The setting is stored per profile, and its label must show
 * on the options screen. Once the options are left, the stopped-nursing layout must be gone and
 * two notifications must remain.
 */
package fensano.application.nursing.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import fensano.application.nursing.FreshInstall;

import java.util.ArrayList;
import java.util.List;

import app.data.DatabaseRegistry;
import fensano.application.nursing.AppStart;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;

@RunWith(FreshInstall.class)
public class OptionNotificationTest {

    /** "Never" for stopped nursing in the notification options is stored and its notification goes away. */
    @Test
    public void neverForStoppedNursingRemovesItsNotification() {
        AppStart device = new AppStart();
        device.firstStart();
        // After the first start, exactly one notification uses the stopped-nursing layout.
        assertEquals(1, layouts(device).stream().filter(id -> id == R.layout.notifications_nursing_stopped).count());

        device.click(R.id.Button_OpenLeftMenu);
        device.clickText(R.string.label_options);
        device.clickText(R.string.label_notification_status);
        device.click(R.id.StoppedPanel);
        device.clickText(R.string.label_options_never);
        long profile = SessionManager.getInstance().getCurrentProfileId();
        // The key carries the profile id, so each profile keeps its own setting. "2" is the value
        // stored for "Never".
        assertEquals("2", DatabaseRegistry.getInstance().getDatabase().getConfigValue("NotificationNursingStopped" + profile));
        // The status field must now show the "Never" label.
        assertNotNull(AppStart.findText(device.top().findViewById(R.id.StoppedStatus), device.app.getString(R.string.label_options_never)));

        device.back();
        device.back();
        List<Integer> shown = layouts(device);
        // The two backs let the app rebuild its notifications, and two must remain without the
        // stopped one.
        assertEquals(2, shown.size());
        assertEquals(0, shown.stream().filter(id -> id == R.layout.notifications_nursing_stopped).count());
    }

    /**
     * Lists the layout id of each notification Robolectric has recorded, read from its content
     * view.
     */
    private static List<Integer> layouts(AppStart device) {
        NotificationManager manager = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Integer> layouts = new ArrayList<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            layouts.add(notification.contentView.getLayoutId());
        }
        return layouts;
    }
}
