/*
 * Renders sleeping and crying state into two home-screen widget sizes and a per-profile
 * notification, filling in the hooks that RemoteViewWidgetCreator calls with keys, layouts, an
 * icon and a click intent. The show* methods build fresh RemoteViews for the stopped, paused or
 * running layout, fill in timer text, and push them as partial updates to both widget providers,
 * to the profile's notification, or to both. The set*Layout methods fill labels and attach
 * broadcast PendingIntents aimed at SleepingWidget that carry an action name and the profile id.
 * Per-profile counts and the pause entry come from the sleeping data handler fetched once in the
 * constructor.
 */
package app.pumping.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.RemoteViews;

import app.datahandler.DataManager;
import app.datahandler.SleepingDataHandler;
import app.entry.Entry;
import app.entry.EntryCategory;
import app.entry.EntryType;
import app.entry.NoteEntry;
import app.entry.RangeEntry;
import app.entry.SleepingEntry;
import app.settings.SettingsManager;
import app.util2.DateHelper;
import app.util2.TextFormatter;
import app.util2.TimerTextHelper;
import app.util2.UiUtils;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener;
import fensano.application.nursing.widget.SleepingWidget;
import fensano.application.nursing.widget.SleepingWidgetBig;

import java.util.Set;

/**
 * Handles widget and notification updates for sleeping entries.
 */
public class SleepingWidgetController extends RemoteViewWidgetCreator {

    /**
     * Looked up once at construction and then queried per profile id for the sleep and crying
     * counts and for the entry whose pause time is shown.
     */
    private SleepingDataHandler sleepingHandler;

    /**
     * Creates the sleeping widget controller.
     */
    public SleepingWidgetController() {
        super(EntryCategory.Sleeping);
        // The cast requires the handler registered for EntryCategory.Sleeping to be a
        // SleepingDataHandler; any other type throws ClassCastException when the controller is
        // created.
        sleepingHandler = (SleepingDataHandler) DataManager.getInstance().getHandler(EntryCategory.Sleeping);
    }

    /**
     * Shows that sleep tracking is stopped.
     */
    @Override
    public void showStopped(Entry runningSleepingEntry, NoteEntry note, boolean updateWidget, boolean updateNotification) {

        Context appContext = MyApplication.getAppContext();
        // Small and big layouts are built separately because each provider gets its own
        // RemoteViews; the same entry fills the timer text in both.
        if (updateWidget) {
            RemoteViews stopped = new RemoteViews(appContext.getPackageName(), R.layout.widget_sleeping_stopped);
            setTimerText(stopped, runningSleepingEntry, false);
            RemoteViews bigStopped = new RemoteViews(appContext.getPackageName(), R.layout.widget_sleeping_stopped_big);
            setTimerText(bigStopped, runningSleepingEntry, false);
            updateBothWidgets(appContext, stopped, bigStopped);
        }

        if (updateNotification) {
            RemoteViews views = new RemoteViews(appContext.getPackageName(),
                    R.layout.notifications_sleeping_stopped);
            setTimerText(views, runningSleepingEntry, false);
            // The id combines the sleeping type number 3 (also returned by getNotificationId) with
            // the profile id, so each profile has its own sleeping notification. updateProfiles
            // and updateProfileWidget derive the same id, so they cancel or replace this exact
            // notification. note must be non-null whenever updateNotification is true.
            int notificationId = UiUtils.buildId(3, note.getId());
            notifyProfile(appContext, views, notificationId, note);
        }
    }

    /**
     * Shows that sleep tracking is paused.
     */
    @Override
    public void showPaused(Entry pausingEntry, NoteEntry note, boolean updateWidget, boolean updateNotification) {

        Context appContext = MyApplication.getAppContext();
        if (updateWidget) {
            RemoteViews paused = new RemoteViews(appContext.getPackageName(), R.layout.widget_sleeping_pause);
            // Both widget sizes show the pause duration derived from the same pausing entry, so
            // they stay in step.
            setPauseDuration(paused, pausingEntry);
            RemoteViews bigPaused = new RemoteViews(appContext.getPackageName(),
                    R.layout.widget_sleeping_pause_big);
            setPauseDuration(bigPaused, pausingEntry);
            updateBothWidgets(appContext, paused, bigPaused);
        }

        if (updateNotification) {
            RemoteViews views = new RemoteViews(appContext.getPackageName(),
                    R.layout.notifications_sleeping_pause);
            setPauseDuration(views, pausingEntry);
            // Same per-profile id as in showStopped, so a paused view replaces the stopped or
            // running notification instead of adding a second one.
            int notificationId = UiUtils.buildId(3, note.getId());
            notifyProfile(appContext, views, notificationId, note);
        }

    }

    /**
     * Shows that a sleeping or crying interval is running.
     */
    @Override
    public void showRunning(app.data.Entry runningSleepingEntry, NoteEntry note, boolean updateWidget, boolean updateNotification) {
        Context appContext = MyApplication.getAppContext();

        if (updateWidget) {
            RemoteViews running = new RemoteViews(appContext.getPackageName(), R.layout.widget_sleeping_running);
            // Depending on the one-line setting, this writes either the combined headline or only
            // the duration line, so the two layouts must both contain those view ids.
            updateRunningText(running, runningSleepingEntry);
            RemoteViews bigRunning = new RemoteViews(appContext.getPackageName(), R.layout.widget_sleeping_running_big);
            updateRunningText(bigRunning, runningSleepingEntry);
            updateBothWidgets(appContext, running, bigRunning);
        }

        if (updateNotification) {
            RemoteViews views = new RemoteViews(appContext.getPackageName(),
                    R.layout.notifications_sleeping_running);
            updateRunningText(views, runningSleepingEntry);
            int notificationId = UiUtils.buildId(3, note.getId());
            // Reuses the per-profile id, so switching between running, paused and stopped updates
            // a single notification in place.
            notifyProfile(appContext, views, notificationId, note);
        }

    }

    /**
     * Returns the notification type number for sleeping.
     */
    @Override
    protected int getNotificationId() {
        // Must match the literal 3 passed to UiUtils.buildId throughout this class, or lookups by
        // type would miss the ids posted here.
        return 3;
    }

    /**
     * Returns the key for running sleeping notifications.
     */
    @Override
    protected String getRunningKeyPrefix() {
        return "NotificationSleepingRunning";
    }

    /**
     * Returns the key for stopped sleeping notifications.
     */
    @Override
    protected String getStoppedKeyPrefix() {
        return "NotificationSleepingStopped";
    }

    /**
     * Returns the status bar icon for sleeping notifications.
     */
    @Override
    protected int getNotificationType() {
        return R.drawable.icon_sleeping_white;
    }

    /**
     * Returns the visibility setting key for sleeping widgets.
     */
    @Override
    protected String getVisibilityKey() {
        return "ShowSleeping";
    }

    /**
     * Requests a widget refresh for the sleeping category.
     */
    @Override
    protected void updateRemoteWidgets() {
        // Only marks the category stale; the redraw happens when RefreshListener processes it, not
        // during this call.
        RefreshListener.getInstance().markStale(EntryCategory.Sleeping);
    }

    /**
     * Creates the base intent used by action handling.
     */
    @Override
    protected Intent createIntent() {
        return new Intent(MyApplication.getAppContext(), SleepingWidget.class);
    }

    /**
     * Shows the start button labels for sleeping and crying.
     */
    @Override
    protected void setStoppedLayout(RemoteViews views, int runningCount, NoteEntry note) {
        Context context = MyApplication.getAppContext();
        Resources res = context.getResources();

        // Both start buttons are labelled with this profile's counts, the sleep count on the
        // sleeping button and the crying count on the crying button; getResult is queried once per
        // label with the same profile id.
        TextFormatter.setWidgetTitle(views, res, R.string.label_sleeping, sleepingHandler.getResult(note.getId()).getSleepCount(), -1.0, R.id.Widget_StartSleepingButton, false, runningCount);
        TextFormatter.setWidgetTitle(views, res, R.string.label_crying, sleepingHandler.getResult(note.getId()).getCryingCount(), -1.0, R.id.Widget_StartCryingButton, false, runningCount);

        Intent iSleeping = new Intent(context, SleepingWidget.class);
        WidgetAction.applyActionWithProfile(iSleeping, "StartSleeping", note.getId());
        // Clicking sends a broadcast to the SleepingWidget receiver with the "StartSleeping"
        // action and the profile id attached by applyActionWithProfile.
        PendingIntent sleepingPendingIntent = PendingIntent.getBroadcast(context, 0, iSleeping, 0);
        views.setOnClickPendingIntent(R.id.Widget_StartSleepingButton, sleepingPendingIntent);
        // Start buttons are tinted by entry type, sleeping and crying each with their own colour,
        // while stop and pause use EntryType.Undefined.
        setBackgroundColor(views, R.id.Widget_StartSleepingButton, EntryType.Sleeping);

        Intent iCrying = new Intent(context, SleepingWidget.class);
        WidgetAction.applyActionWithProfile(iCrying, "StartCrying", note.getId());
        PendingIntent cryingPendingIntent = PendingIntent.getBroadcast(context, 0, iCrying, 0);
        views.setOnClickPendingIntent(R.id.Widget_StartCryingButton, cryingPendingIntent);
        setBackgroundColor(views, R.id.Widget_StartCryingButton, EntryType.Crying);
    }

    /**
     * Shows the running state text plus pause and stop actions.
     */
    @Override
    protected void setRunningLayout(RemoteViews views, app.data.Entry runningEntry, NoteEntry note) {
        Context context = MyApplication.getAppContext();
        Resources res = context.getResources();

        // Any side other than EntryType.Sleeping, crying included, gets the crying label. A
        // sleeping entry gives a headline of the form "<sleeping label>: <formatted start time>".
        String headline = runningEntry.getSide() == EntryType.Sleeping
                ? res.getString(R.string.label_sleeping)
                : res.getString(R.string.label_crying);
        headline += ": " + DateHelper.getInstance().formatTime(runningEntry.getStartTime());
        views.setTextViewText(R.id.Widget_Start, headline);
        // Called after the headline is set on purpose: in one-line mode updateRunningText
        // overwrites Widget_Start with a longer headline that also holds the running time.
        updateRunningText(views, runningEntry);

        Intent iStopButtonIntent = new Intent(context, SleepingWidget.class);
        // The stop and pause actions carry the profile id, so the receiver acts only on this
        // profile's running interval.
        WidgetAction.applyActionWithProfile(iStopButtonIntent, "StopSleepingCrying", note.getId());
        PendingIntent stopButtonPendingIntent = PendingIntent.getBroadcast(context, 0, iStopButtonIntent, 0);
        views.setOnClickPendingIntent(R.id.Widget_StopButton, stopButtonPendingIntent);
        views.setTextViewText(R.id.Widget_StopButton, res.getString(R.string.label_stop));
        setBackgroundColor(views, R.id.Widget_StopButton, EntryType.Undefined);

        Intent iPauseButtonIntent = new Intent(context, SleepingWidget.class);
        WidgetAction.applyActionWithProfile(iPauseButtonIntent, "PauseSleepingCrying", note.getId());
        PendingIntent pausingPendingIntent = PendingIntent.getBroadcast(context, 0, iPauseButtonIntent, 0);
        views.setOnClickPendingIntent(R.id.Widget_PauseButton, pausingPendingIntent);
        views.setTextViewText(R.id.Widget_PauseButton, res.getString(R.string.label_pause));
        setBackgroundColor(views, R.id.Widget_PauseButton, EntryType.Undefined);
    }

    /**
     * Shows pause actions that continue sleeping, start crying or stop.
     */
    @Override
    protected void setPauseLayout(RemoteViews views, int runningCount, NoteEntry note) {
        Context context = MyApplication.getAppContext();
        Resources res = context.getResources();
        // The handler's end entry for the profile is used as the pausing entry; its pause text
        // fills Widget_PauseDuration before the buttons are set up.
        Entry pausingEntry = sleepingHandler.getResult(note.getId()).getEndEntry();

        views.setTextViewText(R.id.Widget_PauseDuration, TimerTextHelper.getInstance().pauseText(pausingEntry, false));
        TextFormatter.setWidgetTitle(views, res, R.string.label_sleeping, sleepingHandler.getResult(note.getId()).getSleepCount(), -1.0, R.id.Widget_StartSleepingPauseButton, false, runningCount);
        TextFormatter.setWidgetTitle(views, res, R.string.label_crying, sleepingHandler.getResult(note.getId()).getCryingCount(), -1.0, R.id.Widget_StartCryingPauseButton, false, runningCount);

        // The pause layout reuses the same "StartSleeping" and "StartCrying" actions as the
        // stopped layout, only on the pause-specific button ids, so resuming is handled as a fresh
        // start.
        Intent iSleeping = new Intent(context, SleepingWidget.class);
        WidgetAction.applyActionWithProfile(iSleeping, "StartSleeping", note.getId());
        PendingIntent sleepingPendingIntent = PendingIntent.getBroadcast(context, 0, iSleeping, 0);
        views.setOnClickPendingIntent(R.id.Widget_StartSleepingPauseButton, sleepingPendingIntent);
        setBackgroundColor(views, R.id.Widget_StartSleepingPauseButton, EntryType.Sleeping);

        Intent iCrying = new Intent(context, SleepingWidget.class);
        WidgetAction.applyActionWithProfile(iCrying, "StartCrying", note.getId());
        PendingIntent cryingPendingIntent = PendingIntent.getBroadcast(context, 0, iCrying, 0);
        views.setOnClickPendingIntent(R.id.Widget_StartCryingPauseButton, cryingPendingIntent);
        setBackgroundColor(views, R.id.Widget_StartCryingPauseButton, EntryType.Crying);

        // The stop action is also offered while paused, with the same action name as in the
        // running layout.
        Intent iStopButtonIntent = new Intent(context, SleepingWidget.class);
        WidgetAction.applyActionWithProfile(iStopButtonIntent, "StopSleepingCrying", note.getId());
        PendingIntent stopButtonPendingIntent = PendingIntent.getBroadcast(context, 0, iStopButtonIntent, 0);
        views.setOnClickPendingIntent(R.id.Widget_StopPauseButton, stopButtonPendingIntent);
        views.setTextViewText(R.id.Widget_StopPauseButton, res.getString(R.string.label_stop));
        setBackgroundColor(views, R.id.Widget_StopPauseButton, EntryType.Undefined);
    }

    /**
     * Fills the last sleeping entry row.
     */
    @Override
    protected void setTitle(RemoteViews views, Entry lastEntry) {
        // Only a SleepingEntry fills the row; for any other entry, null included, the views keep
        // whatever they showed before. The title reads "<start> - <end>", and the type line always
        // shows the sleeping label.
        if (lastEntry instanceof SleepingEntry) {
            RangeEntry entry = (SleepingEntry) lastEntry;
            views.setTextViewText(R.id.Widget_Title, DateHelper.getInstance().formatTime(entry.getStartTime()) + " - " + DateHelper.getInstance().formatTime(entry.getEndTime()));
            views.setTextViewText(R.id.Widget_Duration, entry.formatDuration(true, true));
            Context appContext = MyApplication.getAppContext();
            views.setTextViewText(R.id.Widget_Type, appContext.getResources().getString(R.string.label_sleeping));
        }
    }

    /**
     * Updates the running sleeping text lines.
     */
    protected void updateRunningText(RemoteViews views, app.data.Entry runningEntry) {
        // The running text is computed once and goes either into the one-line headline or into the
        // separate duration line.
        String runningText = TimerTextHelper.getInstance().describe(runningEntry);
        Context appContext = MyApplication.getAppContext();
        Resources res = appContext.getResources();

        // In one-line mode the headline becomes "<label>: <start> - <running text>" and the
        // duration view is hidden. Otherwise only the duration view is written and Widget_Start
        // keeps its current text.
        if (SettingsManager.getInstance().getBoolean("Key_HomeScreenWidgetOneLine")) {
            String headline = runningEntry.getSide() == EntryType.Sleeping
                    ? res.getString(R.string.label_sleeping)
                    : res.getString(R.string.label_crying);
            headline += ": " + DateHelper.getInstance().formatTime(runningEntry.getStartTime()) + " - " + runningText;
            views.setTextViewText(R.id.Widget_Start, headline);
            views.setViewVisibility(R.id.Widget_RunningDuration, View.GONE);
        } else {
            views.setTextViewText(R.id.Widget_RunningDuration, runningText);
        }

    }

    /**
     * Displays the sleeping duration line.
     */
    @Override
    protected void setDurationText(RemoteViews views, Resources res, Entry classEntry, boolean lightBackground) {
        // The headline text comes from the next-event text for the entry, with the background flag
        // passed through so the helper can pick its styling.
        TextFormatter.setWidgetHeadline(views, TimerTextHelper.getInstance().nextEventText(classEntry, lightBackground));
    }

    /**
     * Removes the sleeping notifications of the given profiles.
     */
    @Override
    public void updateProfiles(Set<NoteEntry> noteEntries) {
        // Cancels this profile's sleeping notification under the same type-3 id used when posting
        // it; an empty set cancels nothing.
        for (NoteEntry noteEntry : noteEntries) {
            int notificationId = UiUtils.buildId(3, noteEntry.getId());
            notificationHelper.cancelNotification(notificationId);
        }
    }

    /**
     * Builds both sleeping home-screen widgets.
     */
    @Override
    protected void updateHomeScreenWidget(Context context) {
        ComponentName thisWidget = new ComponentName(context, SleepingWidget.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // A full updateAppWidget replaces the whole layout, unlike the partial updates in
        // updateBothWidgets. The small widget passes false and the big one true, and each lists
        // its running, stopped and pause layouts in that order.
        appWidgetManager.updateAppWidget(thisWidget, createWidgetViews(context, false, "OpenAppSleeping", R.layout.widget_sleeping_running, R.layout.widget_sleeping_stopped, R.layout.widget_sleeping_pause));

        thisWidget = new ComponentName(context, SleepingWidgetBig.class);
        appWidgetManager.updateAppWidget(thisWidget, createWidgetViews(context, true, "OpenAppSleeping", R.layout.widget_sleeping_running_big, R.layout.widget_sleeping_stopped_big, R.layout.widget_sleeping_pause_big));
    }

    /**
     * Builds the supplied profile notification.
     */
    @Override
    protected void updateProfileWidget(Context context, NoteEntry noteEntry) {
        int notificationId = UiUtils.buildId(3, noteEntry.getId());
        androidx.core.app.NotificationCompat.Builder notificationBuilder = getNotificationBuilder(noteEntry);
        // Here the layouts are passed in stopped, running, pause order and the keys in stopped,
        // running order, which differs from the order used for the home-screen widgets.
        RemoteViews views = buildProfileViews(notificationHelper, notificationBuilder, context, R.layout.notifications_sleeping_stopped, R.layout.notifications_sleeping_running,
                R.layout.notifications_sleeping_pause, notificationId, "NotificationSleepingStopped", "NotificationSleepingRunning", noteEntry, SessionListener.SessionType.Sleeping);
        // A null result means buildProfileViews produced nothing to show, so no notification is
        // posted or replaced.
        if (views == null) {
            return;
        }
        notificationHelper.postNotification(notificationId, notificationBuilder.build(), true);
    }

    /**
     * Pushes the given remote views into the regular and large sleeping widgets.
     */
    private void updateBothWidgets(Context appContext, RemoteViews stopped, RemoteViews bigStopped) {
        // Partial updates are merged into the layout each widget already shows instead of
        // replacing it. Every instance of each provider gets the same views, and the small and big
        // providers are updated one after the other.
        AppWidgetManager manager = AppWidgetManager.getInstance(appContext);
        ComponentName thisWidget = new ComponentName(appContext, SleepingWidget.class);
        int[] allWidgetIds = manager.getAppWidgetIds(thisWidget);
        manager.partiallyUpdateAppWidget(allWidgetIds, stopped);

        thisWidget = new ComponentName(appContext, SleepingWidgetBig.class);
        allWidgetIds = manager.getAppWidgetIds(thisWidget);
        manager.partiallyUpdateAppWidget(allWidgetIds, bigStopped);
    }

}
