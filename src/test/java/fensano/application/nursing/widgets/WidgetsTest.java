/*
 * Drives the app's home screen widgets and ongoing notifications through Launcher, the
 * AppWidgetManager shadow. Each test starts from a fresh install. Alarms are set to fire on their
 * own, so the app's per-minute refresh redraws every placed widget once the clock moves past a
 * minute. Taps on widget and notification views are followed by a short idle so their intents are
 * handled. The results are then checked three ways: the running entry in the data handlers, the
 * saved entries, and which widget views are visible.
 */
package fensano.application.nursing.widgets;

import fensano.application.nursing.FreshInstall;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import fensano.application.nursing.AppStart;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.billing.UpgradeEventActivity;
import fensano.application.nursing.billing.UpgradeFeedingActivity;
import fensano.application.nursing.billing.UpgradeSleepingActivity;
import fensano.application.nursing.dayactivity.DayPageSleeping;
import fensano.application.nursing.dayactivity.EventAmountDialog;
import fensano.application.nursing.layout.RemoveNotificationDialog;
import fensano.application.nursing.widget.NursingWidget;
import fensano.application.nursing.widget.NursingWidgetBig;
import fensano.application.nursing.widget.SleepingWidget;
import fensano.application.nursing.widget.event.EventWidget;
import fensano.application.nursing.widget.event.EventWidgetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import app.data.DatabaseRegistry;
import app.data2.EventDatabase;
import app.data2.FoodStore;
import app.datahandler.DataManager;
import app.entry.BreastfeedingEntry;
import app.entry.Entry;
import app.entry.EntryCategory;
import app.entry.EntryType;
import app.settings.SettingsManager;
import app.util2.UiUtils;

@RunWith(FreshInstall.class)
@Config(shadows = Launcher.class)
public class WidgetsTest {
    private final AppStart device;
    private final Launcher launcher;
    private final long profile;

    public WidgetsTest() {
        // Alarms fire as their time comes, as on a device: the app refreshes its widgets every minute.
        ShadowAlarmManager.setAutoSchedule(true);
        device = new AppStart();
        device.firstStart();
        // The cast holds only because @Config installs Launcher as the shadow of AppWidgetManager.
        launcher = (Launcher) shadowOf(AppWidgetManager.getInstance(device.app));
        // The first child, created by firstStart, whose id the assertions use.
        profile = SessionManager.getInstance().getCurrentProfileId();
    }

    /** Places a widget on the home screen and waits for the app's next refresh. */
    private int place(Class<? extends android.appwidget.AppWidgetProvider> provider, int initialLayout) {
        int id = launcher.createWidget(provider, initialLayout);
        // Idling past a minute lets the scheduled refresh draw every widget placed so far.
        device.idle(61000);
        return id;
    }

    private boolean shows(int widget, int view) {
        View found = launcher.getViewFor(widget).findViewById(view);
        // A view missing from the current layout counts the same as a hidden one.
        return found != null && found.getVisibility() == View.VISIBLE;
    }

    private void tap(int widget, int view) {
        launcher.getViewFor(widget).findViewById(view).performClick();
        device.idle(500);
    }

    @Test
    public void timerWidgetsStartPauseAndStopTimersUnderTheLicence() {
        // These two are created without waiting; the refresh from placing the sleeping widget
        // draws them as well.
        int small = launcher.createWidget(NursingWidget.class, R.layout.widget_nursing_stopped);
        int big = launcher.createWidget(NursingWidgetBig.class, R.layout.widget_nursing_stopped_big);
        int sleeping = place(SleepingWidget.class, R.layout.widget_sleeping_stopped);

        // Started from the big widget and then checked on the small one, which shows that each
        // nursing widget follows the one shared timer.
        tap(big, R.id.Widget_StartLeftButton);
        assertEquals(EntryType.Nursing_Left, DataManager.getInstance().getHandler(EntryCategory.Food).getEntry(profile).getSide());
        assertTrue(shows(small, R.id.Widget_StopButton));
        assertTrue(shows(big, R.id.Widget_PauseButton));

        // The small widget now shows the running layout, so it has a pause button.
        tap(small, R.id.Widget_PauseButton);
        assertTrue(DataManager.getInstance().getHandler(EntryCategory.Food).getEntry(profile).isPaused());
        // The stop button of the paused layout ends the timer and saves the entry.
        tap(small, R.id.Widget_StopPauseButton);
        assertNull(DataManager.getInstance().getHandler(EntryCategory.Food).getEntry(profile));
        List<Entry> saved = FoodStore.getInstance().getAllDescending(profile);
        assertEquals(1, saved.size());
        assertTrue(saved.get(0) instanceof BreastfeedingEntry);
        // The big widget is back to its stopped layout, where the right start button is visible.
        assertTrue(shows(big, R.id.Widget_StartRightButton));

        // Sleeping is an add-on: unpaid, its widget opens the upgrade screen and starts nothing.
        tap(sleeping, R.id.Widget_StartSleepingButton);
        device.top(UpgradeSleepingActivity.class);
        // No sleeping timer was started for the profile.
        assertNull(DataManager.getInstance().getHandler(EntryCategory.Sleeping).getEntry(profile));

        // So are feedings other than nursing.
        device.back();
        // Another feeding kind is blocked the same way as sleeping.
        tap(small, R.id.Widget_StartFeeding);
        device.top(UpgradeFeedingActivity.class);

        // The rest of the widget opens the app on its day page.
        device.back();
        tap(sleeping, R.id.Widget_Main);
        device.top(DayPageSleeping.class);
    }

    @Test
    public void theProfileButtonSwitchesTheTimerWidgetToTheOtherChild() {
        // A second child, as a restored backup brings it (adding one in the app needs the bought add-on).
        long second = DatabaseRegistry.getInstance().getDatabase().updateProfile(-1L, "Ben", 0, 1, 1, true, true);
        int widget = place(NursingWidget.class, R.layout.widget_nursing_stopped);
        tap(widget, R.id.Widget_StartLeftButton);
        assertTrue(shows(widget, R.id.Widget_StopButton));

        // Tapping the child's name on the widget makes the other profile current.
        tap(widget, R.id.ProfileName);
        assertEquals(second, SessionManager.getInstance().getCurrentProfileId());
        assertEquals("Ben", ((TextView) launcher.getViewFor(widget).findViewById(R.id.ProfileName)).getText().toString());
        // The second child has no running timer, so the widget shows its stopped layout.
        assertTrue(shows(widget, R.id.Widget_StartRightButton));

        tap(widget, R.id.Widget_StartRightButton);
        assertEquals(EntryType.Nursing_Right, DataManager.getInstance().getHandler(EntryCategory.Food).getEntry(second).getSide());
        // The first child's left timer keeps running: the running timer is kept per profile.
        assertEquals(EntryType.Nursing_Left, DataManager.getInstance().getHandler(EntryCategory.Food).getEntry(profile).getSide());
        assertTrue(shows(widget, R.id.Widget_StopButton));
    }

    @Test
    public void eventWidgetAddsEventsAndAsksForAnAmount() {
        // The profile's event types, as the event-type editor saves them; the second has an amount.
        EventDatabase.getInstance().saveEventType(-1, "Bath", 0xff00ff00, 0, true, profile, 0, true);
        // The same call as for Bath, except for the 1 two places from the end, which marks the
        // type as having an amount.
        EventDatabase.getInstance().saveEventType(-1, "Fever", 0xff0000ff, 0, true, profile, 1, true);
        int widget = place(EventWidget.class, R.layout.widget_event);
        // Fills the widget's list from the app's widget service, as a launcher would.
        ListView list = launcher.showList(widget, R.id.Widget_ButtonListView, Robolectric.setupService(EventWidgetService.class));
        assertEquals("Bath", ((TextView) list.getChildAt(0).findViewById(R.id.Button0)).getText().toString());

        // Events are an add-on: unpaid, a tap opens the upgrade screen, whose demo opens the trial.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Lets the click's intent be handled before the top activity is checked.
        device.idle(500);
        device.top(UpgradeEventActivity.class);
        assertEquals(0, EventDatabase.getInstance().getEntries(profile).size());
        // The demo path of the upgrade screen, which the comment above says opens the trial.
        device.click(R.id.Button_Upgrade_Close);

        list.performItemClick(list.getChildAt(0), 0, 0);
        device.idle(500);
        assertEquals(1, EventDatabase.getInstance().getEntries(profile).size());
        // The widget's text now shows the event that was just added.
        assertEquals("Bath", ((TextView) launcher.getViewFor(widget).findViewById(R.id.TextView)).getText().toString());

        // A type with an amount asks for it.
        list.performItemClick(list.getChildAt(1), 1, 1);
        device.idle(500);
        device.top(EventAmountDialog.class);
        // The Fever entry already counts while its amount dialog is still open.
        assertEquals(2, EventDatabase.getInstance().getEntries(profile).size());
    }

    private NotificationManager notifications() {
        return (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The nursing notification of the profile as the status bar shows it, or null. */
    private View nursingNotification() {
        // The notification id comes from UiUtils.buildId, with 1 passed for the nursing
        // notification of this profile.
        Notification shown = shadowOf(notifications()).getNotification(UiUtils.buildId(1, profile));
        // The notification's custom layout is inflated so its views can be inspected and clicked.
        return shown == null ? null : shown.contentView.apply(device.app, null);
    }

    @Test
    public void ongoingNotificationsFollowTheTimerAndAskBeforeGoingAway() throws Exception {
        device.click(R.id.Food_StartLeftButton);
        assertNotNull(nursingNotification().findViewById(R.id.Widget_RunningDuration));
        // Starting the timer also posts a second notification, under buildId 3 for the same
        // profile.
        assertNotNull(shadowOf(notifications()).getNotification(UiUtils.buildId(3, profile)));

        // Its pause button pauses the timer.
        nursingNotification().findViewById(R.id.Widget_PauseButton).performClick();
        device.idle(500);
        assertTrue(DataManager.getInstance().getHandler(EntryCategory.Food).getEntry(profile).isPaused());

        // Swiped away, it asks; "remove" keeps it away for this state.
        Notification swiped = shadowOf(notifications()).getNotification(UiUtils.buildId(1, profile));
        // Cancelling the notification and sending its delete intent is what the system does on a
        // swipe.
        notifications().cancel(UiUtils.buildId(1, profile));
        swiped.deleteIntent.send();
        device.idle(500);
        device.top(RemoveNotificationDialog.class);
        device.click(R.id.Button_RemoveNotification);
        // A minute passes, so the refresh that would repost the notification has run.
        device.idle(61000);
        assertNull(nursingNotification());
        // The choice is stored per profile, under a key that ends with the profile id.
        assertEquals(2, SettingsManager.getInstance().getInt("NotificationNursingRunning" + profile));
    }

    private String[] timerTexts(int widget) {
        // The main page's entry list, whose first row shows the running timer.
        View screen = device.top().findViewById(R.id.Main_EntryListView);
        // In order: the screen row, the widget, and the notification, matched by index in the
        // tests.
        return new String[] {
                ((TextView) ((ListView) screen).getChildAt(0).findViewById(R.id.Duration)).getText().toString(),
                ((TextView) launcher.getViewFor(widget).findViewById(R.id.Widget_RunningDuration)).getText().toString(),
                ((TextView) nursingNotification().findViewById(R.id.Widget_RunningDuration)).getText().toString()};
    }

    @Test
    public void runningTimersTickOnScreenWidgetAndNotificationWhileTheScreenIsOn() throws Exception {
        int widget = place(NursingWidget.class, R.layout.widget_nursing_stopped);
        device.click(R.id.Food_StartLeftButton);
        String[] started = timerTexts(widget);

        // Real time must pass, because the durations are read from the app's clock.
        Thread.sleep(1100);
        device.idle(1000);
        String[] ticked = timerTexts(widget);
        for (int i = 0; i < 3; i++) {
            assertNotEquals(started[i], ticked[i]);
        }

        PowerManager power = (PowerManager) device.app.getSystemService(Context.POWER_SERVICE);
        // With the screen off, the three texts are expected to stop updating.
        shadowOf(power).setIsInteractive(false);
        Thread.sleep(1100);
        device.idle(1000);
        assertArrayEquals(ticked, timerTexts(widget));

        shadowOf(power).setIsInteractive(true);
        // The screen-on broadcast plus an interactive power state make the texts tick again.
        device.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        device.idle(1000);
        String[] again = timerTexts(widget);
        for (int i = 0; i < 3; i++) {
            assertNotEquals(ticked[i], again[i]);
        }
    }
}
