/*
 * Builds RemoteViews for one entry category's home-screen widgets and notifications. It picks a
 * stopped, running or paused layout for a profile and leaves filling that layout to the abstract
 * hooks that subclasses implement. createWidgetViews works out the state directly from the current
 * profile's open entry. createRemoteViews relies on the status lists in the base class, so those
 * lists must already be sorted. Both read the cached end entry of the profile's result to show the
 * last finished session.
 */
package app.pumping.widget;

import android.content.Context;
import android.content.res.Resources;
import android.widget.RemoteViews;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;

import app.datahandler.DataManager;
import app.entry.Entry;
import app.entry.EntryCategory;
import app.entry.EntryType;
import app.entry.NoteEntry;
import app.ui.ThemeColors;
import app.util2.TextFormatter;
import app.util2.TimerTextHelper;

public abstract class RemoteViewWidgetCreator extends WidgetCreatorAbstract {

    abstract protected void setTitle(RemoteViews views, Entry entry);

    abstract protected void setDurationText(RemoteViews views, Resources res, Entry entry, boolean isNotification);

    /**
     * Default pause text comes from the shared TimerTextHelper for the last entry; subclasses can
     * override this.
     */
    protected void setPauseDuration(RemoteViews views, Entry last) {
        views.setTextViewText(
                R.id.Widget_PauseDuration,
                TimerTextHelper.getInstance().pauseText(last, false)
        );
    }

    protected void setTimerText(RemoteViews views, Entry entry, boolean isNotification) {
        TextFormatter.setWidgetHeadline(views, TimerTextHelper.getInstance().nextEventText(entry, isNotification));

    }

    /**
     * Returns null when no current profile exists. No open entry selects stoppedLayout, an
     * unpaused entry selects runningLayout, and a paused entry selects pausedLayout. The given
     * action is bound to the Widget_Main area.
     */
    RemoteViews createWidgetViews(Context context, boolean isNotification, String action, int runningLayout, int stoppedLayout, int pausedLayout) {
        NoteEntry profile = DataManager.getInstance().getProfile();
        if (profile == null) {
            return null;
        }
        app.data.Entry entry = DataManager.getInstance().getHandler(widgetConfig).getEntry(profile.getId());
        Resources res = context.getResources();
        RemoteViews views = null;

        // The label size is 12 for widgets and 16 for notifications. It is passed only to the
        // stopped and paused layout hooks.
        int size = 12;
        if (isNotification) {
            size = 16;
        }


        if (entry == null) {
            views = new RemoteViews(context.getPackageName(), stoppedLayout);
            // Without an open entry, the last finished entry fills the title and duration. If
            // there is none, the headline asks the user to start a timer and the layout's title,
            // duration and type texts are blanked.
            Entry cacheEntry = profileStore.getResult(profile.getId()).getEndEntry();
            if (cacheEntry == null) {
                TextFormatter.setWidgetHeadline(views, res.getString(R.string.label_ok_startTimer));
                views.setTextViewText(R.id.Widget_Title, "");
                views.setTextViewText(R.id.Widget_Duration, "");
                views.setTextViewText(R.id.Widget_Type, "");
            } else {
                setTitle(views, cacheEntry);
                setDurationText(views, res, cacheEntry, isNotification);
            }
            setStoppedLayout(views, size, profile);
        } else if (!entry.isPaused()) {
            views = new RemoteViews(context.getPackageName(), runningLayout);
            setRunningLayout(views, entry, profile);
        } else if (entry.isPaused()) {
            views = new RemoteViews(context.getPackageName(), pausedLayout);
            setPauseLayout(views, size, profile);

        }

        // Each call gets a fresh intent from createIntent because both calls write their own
        // action and profile id into the intent they receive.
        setProfileNameView(views, isNotification, createIntent(), profile.getId());
        setClickIntent(views, createIntent(), R.id.Widget_Main, action, profile.getId());

        return views;
    }

    abstract protected void setStoppedLayout(RemoteViews views, int leftLabelSize, NoteEntry profile);

    abstract protected void setRunningLayout(RemoteViews views, app.data.Entry last, NoteEntry profile);

    abstract protected void setPauseLayout(RemoteViews views, int leftLabelSize, NoteEntry profile);

    @Override
    protected RemoteViews createRemoteViews(app.data.Entry last, Context context, int layout, int leftLayout, int rightLayout, NoteEntry profile) {
        Resources res = context.getResources();
        RemoteViews views = null;
        ProfileStatus status = getProfileStatus(profile);
        if (status == ProfileStatus.Stopped) {
            views = new RemoteViews(context.getPackageName(), layout);
            views.setTextViewText(R.id.HeadLine, "");
            setStoppedLayout(views, 12, profile);
        } else if (status == ProfileStatus.Running) {
            views = new RemoteViews(context.getPackageName(), leftLayout);
            setRunningLayout(views, last, profile);
        } else if (status == ProfileStatus.Pause) {
            views = new RemoteViews(context.getPackageName(), rightLayout);
            setPauseLayout(views, 12, profile);
        } else {
            return null;
        }
        Entry cacheEntry = profileStore.getResult(profile.getId()).getEndEntry();

        if (cacheEntry == null) {
            String startLabel = MyApplication.getAppContext().getString(R.string.label_ok_startTimer);
            TextFormatter.setWidgetHeadline(views, startLabel);
        } else
            setDurationText(views, context.getResources(), cacheEntry, true);
        return views;
    }

    public RemoteViewWidgetCreator(EntryCategory widgetType) {
        super(widgetType);
    }

    /**
     * The colour comes from ThemeColors for the entry type and is applied by invoking the view's
     * setBackgroundColor method by name.
     */
    protected void setBackgroundColor(RemoteViews views, int viewId, EntryType type) {
        views.setInt(viewId,
                "setBackgroundColor",
                ThemeColors.getInstance().getColor(type));
    }
}
