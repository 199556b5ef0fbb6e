/*
 * Draws the nursing and feeding session state onto two home-screen widget sizes and a per-profile
 * notification, with each button wired to a broadcast to NursingWidget that carries an action name
 * and the profile id. The show methods build fresh views from the running, paused or stopped
 * layout and merge them into existing widgets, or hand them to notifyProfile for the notification.
 * The set layout methods fill complete layouts, reading left and right counts and flags from the
 * CountBundle that profileStore holds for the profile. Full refreshes go through the base-class
 * helpers createWidgetViews and buildProfileViews; updateProfileWidget then wires the food button
 * and posts the notification.
 */
package app.pumping.widget;

import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.billing.LicenseManager;
import app.datahandler.CountBundle;
import app.entry.BreastfeedingEntry;
import app.entry.Entry;
import app.entry.EntryCategory;
import app.entry.NoteEntry;
import app.entry.EntryType;
import app.entry.FeedingEntry;
import app.settings.SettingsManager;
import app.util2.DateHelper;
import app.util2.UiUtils;
import app.util2.TextFormatter;
import app.util2.TimerTextHelper;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener;
import fensano.application.nursing.activities.edit.EditFoodActivity;
import fensano.application.nursing.widget.NursingWidget;
import fensano.application.nursing.widget.NursingWidgetBig;

import java.util.Set;

/**
 * Bound to EntryCategory.Food through the constructor, it supplies the notification id 1, the key
 * prefixes, the icon and the visibility key that the base class reads.
 */
public class FoodWidgetUpdater extends RemoteViewWidgetCreator {

    /**
     * partiallyUpdateAppWidget merges these views into what each widget already shows, so only the
     * views set here change and the buttons from the last full update stay. The small views go to
     * every NursingWidget instance and the big views to every NursingWidgetBig instance; if a
     * provider has no instances its id array is empty and nothing is sent.
     */
    private void pushToWidgets(final Context context, final RemoteViews views, final RemoteViews bigViews) {
        final AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(new ComponentName(context,
                        NursingWidget.class)),
                views);

        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(new ComponentName(context,
                        NursingWidgetBig.class)),
                bigViews);
    }

    /**
     * Only the timer text is redrawn. The widget and notify flags act independently, so a caller
     * can refresh either target, both or neither.
     */
    @Override
    public void showStopped(final Entry sessionStart, final NoteEntry provider,
                            final boolean widget, final boolean notify) {
        final Context c = MyApplication.getAppContext();

        if (widget) {
            final RemoteViews views = new RemoteViews(c.getPackageName(),
                    R.layout.widget_nursing_stopped);
            // The third argument is false for both widget sizes and true for the notification
            // layout.
            setTimerText(views, sessionStart, false);
            final RemoteViews bigViews = new RemoteViews(c.getPackageName(),
                    R.layout.widget_nursing_stopped_big);
            setTimerText(bigViews, sessionStart, false);

            pushToWidgets(c, views, bigViews);
        }

        if (notify) {
            final RemoteViews views = new RemoteViews(c.getPackageName(),
                    R.layout.notifications_nursing_stopped);
            setTimerText(views, sessionStart, true);

            // The id buildId(1, profile id) is the same one updateProfiles cancels and
            // updateProfileWidget posts under, so all three address the same notification for a
            // profile.
            notifyProfile(c, views, UiUtils.buildId(1, provider.getId()), provider);
        }
    }

    /**
     * Precondition: profileStore must hold a CountBundle for the profile id, or the cast fails,
     * and its flags array needs at least two entries, index 0 for the left button and index 1 for
     * the right.
     */
    @Override
    protected void setPauseLayout(final RemoteViews views, final int appWidgetId,
                                  final NoteEntry repo) {
        final Context ctx = MyApplication.getAppContext();
        final Resources r = ctx.getResources();

        final CountBundle bundle = (CountBundle) profileStore.getResult(repo.getId());

        final Entry lastPause = bundle.getEndEntry();

        // The pause duration is measured from the bundle's end entry.
        views.setTextViewText(R.id.Widget_PauseDuration,
                TimerTextHelper.getInstance().pauseText(lastPause, false));
        TextFormatter.setWidgetTitle(views, r, R.string.label_left, bundle.getLeftCount(),
                -1.0, R.id.Widget_StartLeftPauseButton, bundle.getFlags()[0], appWidgetId);
        TextFormatter.setWidgetTitle(views, r, R.string.label_right, bundle.getRightCount(),
                -1.0, R.id.Widget_StartRightPauseButton, bundle.getFlags()[1], appWidgetId);

        // Each button gets a fresh Intent so that it carries its own action string and the profile
        // id, and the button's PendingIntent uses request code 0 and no flags.
        Intent intent = new Intent(ctx, NursingWidget.class);
        WidgetAction.applyActionWithProfile(intent, "StartLeftNursing", repo.getId());
        views.setOnClickPendingIntent(R.id.Widget_StartLeftPauseButton, PendingIntent.getBroadcast(ctx, 0, intent, 0));
        setBackgroundColor(views, R.id.Widget_StartLeftPauseButton, EntryType.Nursing_Left);

        intent = new Intent(ctx, NursingWidget.class);
        WidgetAction.applyActionWithProfile(intent, "StartRightNursing", repo.getId());
        views.setOnClickPendingIntent(R.id.Widget_StartRightPauseButton, PendingIntent.getBroadcast(ctx, 0, intent, 0));
        setBackgroundColor(views, R.id.Widget_StartRightPauseButton, EntryType.Nursing_Right);

        intent = new Intent(ctx, NursingWidget.class);
        WidgetAction.applyActionWithProfile(intent, "StopNursing", repo.getId());
        views.setOnClickPendingIntent(R.id.Widget_StopPauseButton, PendingIntent.getBroadcast(ctx, 0, intent, 0));
        views.setTextViewText(R.id.Widget_StopPauseButton, r.getString(R.string.label_stop));
        // EntryType.Undefined gives the stop button a colour not tied to any side or food type.
        setBackgroundColor(views, R.id.Widget_StopPauseButton, EntryType.Undefined);

        intent = new Intent(ctx, NursingWidget.class);
        WidgetAction.applyActionWithProfile(intent, "AddFeedingPause", repo.getId());
        views.setOnClickPendingIntent(R.id.Widget_StartFeedingPause, PendingIntent.getBroadcast(ctx, 0, intent, 0));
        views.setTextViewText(R.id.Widget_StartFeedingPause, r.getString(R.string.label_food));
        setBackgroundColor(views, R.id.Widget_StartFeedingPause, EntryType.Feeding_Food);
    }

    /**
     * The start label is picked from the entry's side: Left, Right or Feeding, and any other side
     * gives an empty label. For a left session started at 10:15 the text reads "Left: 10:15".
     */
    @Override
    protected void setRunningLayout(final RemoteViews views, final app.data.Entry entry, final NoteEntry repo) {
        final Context ctx = MyApplication.getAppContext();
        final Resources r = ctx.getResources();
        final EntryType side = entry.getSide();

        views.setTextViewText(R.id.Widget_Start, (side == EntryType.Nursing_Left ? r.getString(R.string.label_left)
                : side == EntryType.Nursing_Right ? r.getString(R.string.label_right)
                : side == EntryType.Feeding_Food ? r.getString(R.string.label_feeding) : "") + ": " + DateHelper.getInstance().formatTime(entry.getStartTime()));
        // In one-line mode updateRunningText writes Widget_Start again with the description
        // appended, so it has to run after the line above or the one-line text would be
        // overwritten.
        updateRunningText(views, entry);

        Intent intent = new Intent(ctx, NursingWidget.class);
        WidgetAction.applyActionWithProfile(intent, "StopNursing", repo.getId());
        views.setOnClickPendingIntent(R.id.Widget_StopButton, PendingIntent.getBroadcast(ctx, 0, intent, 0));
        views.setTextViewText(R.id.Widget_StopButton, r.getString(R.string.label_stop));
        setBackgroundColor(views, R.id.Widget_StopButton, EntryType.Undefined);

        intent = new Intent(ctx, NursingWidget.class);
        WidgetAction.applyActionWithProfile(intent, "PauseNursing", repo.getId());
        views.setOnClickPendingIntent(R.id.Widget_PauseButton, PendingIntent.getBroadcast(ctx, 0, intent, 0));
        views.setTextViewText(R.id.Widget_PauseButton, r.getString(R.string.label_pause));
        setBackgroundColor(views, R.id.Widget_PauseButton, EntryType.Undefined);
    }

    /**
     * Mirrors setPauseLayout with the stopped-layout button ids, but it shows no pause duration
     * and sends AddFeeding instead of AddFeedingPause. The same CountBundle and flag-array
     * preconditions apply.
     */
    @Override
    protected void setStoppedLayout(final RemoteViews views, final int appWidgetId,
                                    final NoteEntry repo) {
        final Context ctx = MyApplication.getAppContext();
        final Resources r = ctx.getResources();

        CountBundle bundle = (CountBundle) profileStore.getResult(repo.getId());

        TextFormatter.setWidgetTitle(views, r, R.string.label_left, bundle.getLeftCount(), -1.0,
                R.id.Widget_StartLeftButton,bundle.getFlags()[0], appWidgetId);
        TextFormatter.setWidgetTitle(views, r, R.string.label_right, bundle.getRightCount(), -1.0,
                R.id.Widget_StartRightButton, bundle.getFlags()[1], appWidgetId);

        Intent intent = new Intent(ctx, NursingWidget.class);
        WidgetAction.applyActionWithProfile(intent, "StartLeftNursing", repo.getId());
        views.setOnClickPendingIntent(R.id.Widget_StartLeftButton, PendingIntent.getBroadcast(ctx, 0, intent, 0));
        setBackgroundColor(views, R.id.Widget_StartLeftButton, EntryType.Nursing_Left);

        intent = new Intent(ctx, NursingWidget.class);
        WidgetAction.applyActionWithProfile(intent, "StartRightNursing", repo.getId());
        views.setOnClickPendingIntent(R.id.Widget_StartRightButton, PendingIntent.getBroadcast(ctx, 0, intent, 0));
        setBackgroundColor(views, R.id.Widget_StartRightButton, EntryType.Nursing_Right);

        intent = new Intent(ctx, NursingWidget.class);
        WidgetAction.applyActionWithProfile(intent, "AddFeeding", repo.getId());
        views.setOnClickPendingIntent(R.id.Widget_StartFeeding, PendingIntent.getBroadcast(ctx, 0, intent, 0));
        views.setTextViewText(R.id.Widget_StartFeeding, r.getString(R.string.label_food));
        setBackgroundColor(views, R.id.Widget_StartFeeding, EntryType.Feeding_Food);
    }

    /**
     * The runtime type of the entry decides which sub-layout is visible; BreastfeedingEntry is
     * tested first, and an entry of neither type leaves the views as they were.
     */
    @Override
    protected void setTitle(final RemoteViews views, final Entry entry) {
        final Context ctx = MyApplication.getAppContext();
        final Resources r = ctx.getResources();

        if (entry instanceof BreastfeedingEntry) {
            final BreastfeedingEntry session = (BreastfeedingEntry) entry;
            views.setViewVisibility(R.id.NursingLayout, View.VISIBLE);
            views.setViewVisibility(R.id.FeedingLayout, View.GONE);

            // The title is the time range, for example "09:00 - 09:20", built from the start and
            // end times.
            views.setTextViewText(R.id.Widget_Title, DateHelper.getInstance().formatTime
                    (session.getStartTime()) + " - " + DateHelper.getInstance().formatTime(session.getEndTime()));
            views.setTextViewText(R.id.Widget_Duration, session.formatDuration(true, true));
            views.setTextViewText(R.id.Widget_Type, session.getSideLabel());
        } else if (entry instanceof FeedingEntry) {
            final FeedingEntry session = (FeedingEntry) entry;
            views.setViewVisibility(R.id.NursingLayout, View.GONE);
            views.setViewVisibility(R.id.FeedingLayout, View.VISIBLE);

            views.setTextViewText(R.id.Widget_Date, DateHelper.getInstance().formatTime(session.getStartTime()));
            views.setTextViewText(R.id.Widget_Item, session.getDetailName());
            // The amount is formatted at full precision and followed by a space and the source
            // name.
            views.setTextViewText(R.id.Widget_AmountAndUnit, TextFormatter.getFullPrecisionFormat().format(session.getAmount2()) + " " + session.getSourceName());
        }
    }

    /**
     * The headline comes from nextEventText, which gets the isWidget flag so it can tell the
     * widget case from the notification case.
     */
    @Override
    protected void setDurationText(final RemoteViews views, final Resources r,
                                   final Entry entry, final boolean isWidget) {
        TextFormatter.setWidgetHeadline(views, TimerTextHelper.getInstance().nextEventText(entry, isWidget));
    }

    /**
     * The one-line setting is read on every call. In one-line mode the side label, start time and
     * description go into Widget_Start, for example "Right: 08:30 - " followed by the description,
     * and Widget_RunningDuration is hidden. Otherwise only Widget_RunningDuration receives the
     * description.
     */
    protected void updateRunningText(final RemoteViews views, final app.data.Entry entry) {
        final String description = TimerTextHelper.getInstance().describe(entry);
        final Resources r = MyApplication.getAppContext().getResources();

        if (SettingsManager.getInstance().getBoolean("Key_HomeScreenWidgetOneLine")) {
            final EntryType side = entry.getSide();
            views.setTextViewText(R.id.Widget_Start, (side == EntryType.Nursing_Left ? r.getString(R.string.label_left)
                    : side == EntryType.Nursing_Right ? r.getString(R.string.label_right)
                    : side == EntryType.Feeding_Food ? r.getString(R.string.label_feeding) : "") + ": "
                            + DateHelper.getInstance().formatTime(entry.getStartTime()) + " - " + description);
            views.setViewVisibility(R.id.Widget_RunningDuration, View.GONE);
        } else {
            views.setTextViewText(R.id.Widget_RunningDuration, description);
        }
    }

    /**
     * Each profile's notification is cancelled under buildId(1, profile id) and nothing new is
     * posted; an empty set does nothing.
     */
    @Override
    public void updateProfiles(final Set<NoteEntry> providers) {
        for (NoteEntry provider : providers) {
            int id = UiUtils.buildId(1, provider.getId());
            notificationHelper.cancelNotification(id);
        }
    }

    /**
     * updateAppWidget replaces the whole view tree of every instance of each provider, unlike the
     * partial pushes in the show methods. The boolean selects the big variant, and the three
     * layouts are passed in running, stopped, pause order.
     */
    @Override
    public void updateHomeScreenWidget(final Context context) {
        final ComponentName widget = new ComponentName(context, NursingWidget.class);
        final ComponentName bigWidget = new ComponentName(context, NursingWidgetBig.class);
        final AppWidgetManager manager = AppWidgetManager.getInstance(context);

        manager.updateAppWidget(widget, createWidgetViews(context, false,
                "OpenAppNursing", R.layout.widget_nursing_running,
                R.layout.widget_nursing_stopped, R.layout.widget_nursing_pause));

        manager.updateAppWidget(bigWidget, createWidgetViews(context, true,
                "OpenAppNursing",
                R.layout.widget_nursing_running_big, R.layout.widget_nursing_stopped_big, R.layout.widget_nursing_pause_big));

    }

    /**
     * buildProfileViews returns null when there is nothing to show, and then no notification is
     * posted. Otherwise the food button is wired before the notification is posted.
     */
    @Override
    public void updateProfileWidget(final Context context, final NoteEntry repo) {
        final int id = UiUtils.buildId(1, repo.getId());
        final NotificationCompat.Builder builder = getNotificationBuilder(repo);

        final RemoteViews views = buildProfileViews(notificationHelper, builder, context,
                R.layout.notifications_nursing_stopped,
                R.layout.notifications_nursing_running,
                R.layout.notifications_nursing_pause, id,
                "NotificationNursingStopped", "NotificationNursingRunning", repo, SessionListener.SessionType.Nursing);

        if (views == null) {
            return;
        }

        final Resources r = MyApplication.getAppContext().getResources();

        // When the feeding default-entry setting is on and the license covers Feeding_Food,
        // tapping food sends AddFeeding to NursingWidget directly. In every other case it opens
        // EditFoodActivity.
        if (SettingsManager.getInstance().getBoolean(SettingsManager.feedingDefaultEntryKey) &&
                LicenseManager.getInstance().isEnabledFor(EntryType.Feeding_Food)) {
            Intent intent = createIntent();
            WidgetAction.applyActionWithProfile(intent, "AddFeeding", repo.getId());
            views.setOnClickPendingIntent(R.id.Widget_StartFeeding,
                    PendingIntent.getBroadcast(context, 0, intent, 0));

            views.setTextViewText(R.id.Widget_StartFeeding, r.getString(R.string.label_food));
        } else {
            // The extras tell the editor which entry and composite types to use, that this is not
            // a pause entry, and which profile the entry belongs to.
            final Intent intent = new Intent(context, EditFoodActivity.class);
            intent.putExtra("EntryType", EntryType.Feeding_Food.getCode());
            intent.putExtra("EntryTypeComp", EntryType.CompositeFood.getCode());
            intent.putExtra("IsPause", false);
            intent.putExtra("ProfileId", repo.getId());

            // addParentStack places the editor's declared parents under it, so pressing back from
            // the editor leads into the app and not out of it.
            final TaskStackBuilder builder2 = TaskStackBuilder.create(context);
            builder2.addParentStack(EditFoodActivity.class);
            builder2.addNextIntent(intent);

            // The request code buildId(getNotificationId(), profile id) differs per profile, so
            // FLAG_UPDATE_CURRENT refreshes only this profile's PendingIntent extras and leaves
            // other profiles' buttons alone.
            views.setOnClickPendingIntent(R.id.Widget_StartFeeding,
                    builder2.getPendingIntent(UiUtils.buildId(getNotificationId(), repo.getId()), PendingIntent.FLAG_UPDATE_CURRENT));
            views.setTextViewText(R.id.Widget_StartFeeding, r.getString(R.string.label_food));
        }

        // The notification is posted under the same per-profile id that updateProfiles cancels.
        notificationHelper.postNotification(id, builder.build(), true);
    }

    /**
     * Binds this updater to EntryCategory.Food in the base class.
     */
    public FoodWidgetUpdater() {
        super(EntryCategory.Food);
    }

    /**
     * Intents built here reach NursingWidget as broadcasts, the same target that the layout
     * buttons use.
     */
    @Override
    protected Intent createIntent() {
        return new Intent(MyApplication.getAppContext(), NursingWidget.class);
    }

    /**
     * This value also feeds the request code of the editor PendingIntent in updateProfileWidget.
     */
    @Override
    protected int getNotificationId() {
        return 1;
    }

    /**
     * These running and stopped prefixes match the strings that updateProfileWidget passes to
     * buildProfileViews.
     */
    @Override
    protected String getRunningKeyPrefix() {
        return "NotificationNursingRunning";
    }

    @Override
    protected String getStoppedKeyPrefix() {
        return "NotificationNursingStopped";
    }

    /**
     * The value returned is a drawable resource id for the white nursing icon, not a type code.
     */
    @Override
    protected int getNotificationType() {
        return R.drawable.icon_nursing_white;
    }

    /**
     * The base class reads this key to decide whether the nursing views are shown.
     */
    @Override
    protected String getVisibilityKey() {
        return "ShowNursing";
    }

    /**
     * Nothing is drawn here; the Food category is only marked stale with RefreshListener.
     */
    @Override
    protected void updateRemoteWidgets() {
        RefreshListener.getInstance().markStale(EntryCategory.Food);
    }

    /**
     * Works like showStopped, but both widget sizes and the notification layout show the pause
     * duration.
     */
    @Override
    public void showPaused(final Entry entry, final NoteEntry provider,
                           final boolean widget, final boolean notify) {
        final Context c = MyApplication.getAppContext();

        if (widget) {
            final RemoteViews views = new RemoteViews(c.getPackageName(),
                    R.layout.widget_nursing_pause);
            setPauseDuration(views, entry);

            final RemoteViews bigViews = new RemoteViews(c.getPackageName(),
                    R.layout.widget_nursing_pause_big);
            setPauseDuration(bigViews, entry);

            pushToWidgets(c, views, bigViews);
        }

        if (notify) {
            final RemoteViews views = new RemoteViews(c.getPackageName(),
                    R.layout.notifications_nursing_pause);
            setPauseDuration(views, entry);

            notifyProfile(c, views, UiUtils.buildId(1, provider.getId()), provider);
        }
    }

    /**
     * Only the running text is drawn, and the partial widget push keeps the stop and pause buttons
     * from the last full update. The notification goes out under the per-profile id used
     * everywhere else in this class.
     */
    @Override
    public void showRunning(final app.data.Entry entry, final NoteEntry provider,
                            final boolean widget, final boolean notify) {
        final Context c = MyApplication.getAppContext();

        if (widget) {
            final RemoteViews views = new RemoteViews(c.getPackageName(),
                    R.layout.widget_nursing_running);
            updateRunningText(views, entry);

            final RemoteViews bigViews = new RemoteViews(c.getPackageName(),
                    R.layout.widget_nursing_running_big);
            updateRunningText(bigViews, entry);

            pushToWidgets(c, views, bigViews);
        }

        if (notify) {
            final RemoteViews views = new RemoteViews(c.getPackageName(),
                    R.layout.notifications_nursing_running);
            updateRunningText(views, entry);

            notifyProfile(c, views,
                    UiUtils.buildId(1, provider.getId()), provider);
        }
    }
}
