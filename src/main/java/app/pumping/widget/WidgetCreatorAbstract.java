/*
 * Keeps per-profile widget and notification state for one entry category and drives subclasses
 * through abstract drawing hooks. Enabled profiles are sorted into disjoint running, paused and
 * stopped lists according to their open entry in the category's data handler. After sorting,
 * notifications and home-screen widgets are redrawn. enabledProfiles stays null until
 * resetAllWidgets builds it through updateEnabledProfiles; updateWidget and updateRunningWidgets
 * trigger that reset when it is still null. Per-profile settings under the stopped and running key
 * prefixes give a flag that selects notification priority and channel, or hides the notification.
 */
package app.pumping.widget;

import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import fensano.application.nursing.ApplicationInititalizeActivity;
import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener.SessionType;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.widget.NotificationDeleteBroadcastReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.datahandler.DataHandlerBase;
import app.datahandler.DataManager;
import app.entry.Entry;
import app.entry.EntryCategory;
import app.entry.NoteEntry;
import app.settings.SettingsManager;
import app.util2.AppLogger;
import app.util2.UiUtils;

public abstract class WidgetCreatorAbstract {
    /**
     * Sentinel returned by getToggleValue when a profile's flag is neither 0 nor 1. Callers skip
     * such profiles or cancel their notification.
     */
    public static int NOT_SET = -56895;

    abstract protected void showStopped(Entry lastEntry, NoteEntry profile, boolean isDefault, boolean noAnimation);

    abstract protected void showPaused(Entry l, NoteEntry pr, boolean isUpdate, boolean noAnimation);

    abstract protected void showRunning(app.data.Entry l, NoteEntry pr, boolean isUpdate, boolean noAnimation);

    abstract protected int getNotificationType();

    abstract protected String getVisibilityKey();

    protected enum ProfileStatus {
        Running, Pause, Undefined, Running_Left, Running_Right, Stopped
    }

    abstract protected RemoteViews createRemoteViews(app.data.Entry last, Context context, int layout, int leftLayout, int stoppedLayout, NoteEntry profile);

    abstract protected int getNotificationId();

    abstract protected Intent createIntent();

    final protected NotificationPoster notificationHelper;
    protected final EntryCategory widgetConfig;
    protected final DataHandlerBase profileStore;
    private final NotificationChannels notificationGroup;
    protected Set<NoteEntry> enabledProfiles = null;  /*null means: nothing updated yet*/
    /**
     * updateProfileLists keeps the three lists disjoint, so an enabled profile sits in at most one
     * of them.
     */
    protected List<NoteEntry> runningProfiles = new ArrayList<>();
    protected List<NoteEntry> stoppedProfiles = new ArrayList<>();
    protected List<NoteEntry> pausedProfiles = new ArrayList<>();
    /**
     * Keys have the form "profileId_isRunning", for example "7_true", so a profile has at most one
     * builder per state. resetAllWidgets empties the cache.
     */
    private Map<String, NotificationCompat.Builder> builderCache = new HashMap<>();

    /**
     * Takes the category's data handler. If the active-language setting is non-empty, the app
     * resources' locale is switched to that lowercased language before the notification channels
     * are created.
     */
    public WidgetCreatorAbstract(EntryCategory type) {
        super();
        widgetConfig = type;
        this.profileStore = DataManager.getInstance().getHandler(type);

        this.notificationHelper = new NotificationPoster();
        Context context = MyApplication.getAppContext();
        String language = SettingsManager.getInstance().getString(SettingsManager.activeLanguageKey);
        if (language != null && language.length() > 0) {
            Resources res = context.getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration config = res.getConfiguration();
            config.locale = new Locale(language.toLowerCase());
            res.updateConfiguration(config, dm);
        }
        this.notificationGroup = new NotificationChannels(notificationHelper);
    }

    /**
     * Snapshots the previous set, then rebuilds it. A profile is enabled unless both its
     * stopped-key and running-key settings equal 2; when both do, its notification is cancelled.
     * If the visibility setting is off, the new set stays empty. Any profile that was enabled
     * before but is missing now also has its notification cancelled. For example, profile 5 with
     * both keys at 2 loses notification id buildId(getNotificationId(), 5).
     */
    private void updateEnabledProfiles() {
        List<NoteEntry> disabledProfiles = null;
        if (enabledProfiles != null) {
            disabledProfiles = new ArrayList<>();
            disabledProfiles.addAll(enabledProfiles);
        }

        enabledProfiles = new HashSet<>();
        if (SettingsManager.getInstance().getBoolean(this.getVisibilityKey())) {
            java.util.Collection<NoteEntry> list = DataManager.getInstance().getProfiles();
            for (NoteEntry pr : list) {
                long profileId = pr.getId();
                if (SettingsManager.getInstance().getInt(this.getStoppedKeyPrefix() + profileId) != 2) {
                    enabledProfiles.add(pr);
                } else if (SettingsManager.getInstance().getInt(this.getRunningKeyPrefix() + profileId) != 2) {
                    enabledProfiles.add(pr);
                } else {
                    int id = UiUtils.buildId(this.getNotificationId(), profileId);
                    notificationHelper.cancelNotification(id);
                }
            }
        } else {
            AppLogger.logWithClassName(this, "not visible -> hide notfications");
        }

        if (disabledProfiles != null) {
            disabledProfiles.removeAll(enabledProfiles);
            for (NoteEntry pr : disabledProfiles) {
                int id = UiUtils.buildId(this.getNotificationId(), pr.getId());
                notificationHelper.cancelNotification(id);
            }
        }

        AppLogger.logWithClassName(this, "enabledProfiles: count: " + enabledProfiles.size());
    }

    /**
     * Expects enabledProfiles to be built already, because it iterates the set without a null
     * check. Profiles whose toggle is NOT_SET are skipped. The others are redrawn without
     * animation.
     */
    protected boolean refreshActiveProfiles() {
        if (SessionManager.getInstance().isSuppressed())
            return false;

        boolean isUpdate = false;
        for (NoteEntry ne : enabledProfiles) {
            if (getToggleValue(ne) == NOT_SET)
                continue;
            boolean result = updateProfileState(ne);
            // The flag stays true once any profile reports running or paused.
            if (result || isUpdate)
                isUpdate = true;
        }
        // The current profile is then redrawn as an update. The method returns true whenever that
        // profile has an open entry, regardless of the loop.
        NoteEntry pr = DataManager.getInstance().getProfile();
        app.data.Entry lastEntry = profileStore.getEntry(pr.getId());
        if (lastEntry == null) {
            showStopped(profileStore.getResult(pr.getId()).getEndEntry(), pr, true, false);
        } else {
            if (lastEntry.isPaused()) {
                showPaused(profileStore.getResult(pr.getId()).getEndEntry(), pr, true, false);
            } else {
                showRunning(lastEntry, pr, true, false);
            }

            return true;
        }
        return isUpdate;
    }

    public boolean updateWidget() {

        if (SessionManager.getInstance().isSuppressed())
            return false;

        // resetAllWidgets fills the set and calls updateWidget itself, so this call just reports
        // false.
        if (enabledProfiles == null) {
            resetAllWidgets();
            return false;
        }

        Context context = MyApplication.getAppContext();

        this.updateProfileLists();
        AppLogger.logDebug(this + ": updateWidget with notification id: " + getNotificationId() + " and enabledProfiles.size() == " + (enabledProfiles == null ? "null" : enabledProfiles.size()));
        //for each visible notification
        for (NoteEntry pr : enabledProfiles) {
            // A negative notification id marks a creator that posts no notifications, so only
            // widgets are refreshed.
            if (getNotificationId() > -1) {
                AppLogger.logWithClassName(this, "update notification widget for: " + pr.getName());
                updateProfileWidget(context, pr);
            }
        }

        updateHomeScreenWidget(context);
        updateRemoteWidgets();

        // True while any enabled profile is running or paused.
        return !runningProfiles.isEmpty() || !pausedProfiles.isEmpty();
    }

    abstract protected void updateHomeScreenWidget(Context context);

    abstract protected void updateRemoteWidgets();

    protected void setClickIntent(RemoteViews views, Intent intent, int id, String action, long pid) {
        Context context = MyApplication.getAppContext();
        WidgetAction.applyActionWithProfile(intent, action, pid);
        views.setOnClickPendingIntent(id, PendingIntent.getBroadcast(context, 0, intent, 0));
    }

    /**
     * With fewer than two profiles, the name is hidden, and notifications also hide the whole
     * profile layout. Otherwise notifications show the full name, widgets show the short name, and
     * an unknown id shows empty text. Tapping the name broadcasts ToggleProfile for that profile.
     */
    protected void setProfileNameView(RemoteViews views, boolean isNotification, Intent intent, long profileId) {
        if (DataManager.getInstance().getProfileManager().getProfiles().size() < 2) {
            views.setViewVisibility(R.id.ProfileName, View.GONE);
            if (isNotification)
                views.setViewVisibility(R.id.ProfileLayout, View.GONE);
            return;
        }

        views.setViewVisibility(R.id.ProfileName, View.VISIBLE);
        if (isNotification)
            views.setViewVisibility(R.id.ProfileLayout, View.VISIBLE);

        NoteEntry curentProfile = DataManager.getInstance().getProfileManager().findProfile(profileId);
        if (curentProfile == null) {
            views.setTextViewText(R.id.ProfileName, "");
        } else if (isNotification) {
            views.setTextViewText(R.id.ProfileName, curentProfile.getName());
        } else {
            views.setTextViewText(R.id.ProfileName, curentProfile.getShortName());
        }
        Context context = MyApplication.getAppContext();
        WidgetAction.applyActionWithProfile(intent, "ToggleProfile", profileId);
        views.setOnClickPendingIntent(R.id.ProfileName, PendingIntent.getBroadcast(context, 0, intent, 0));
    }

    /**
     * Returns null when the enabled set is not built, the profile is null or not enabled, or the
     * subclass returns no views. A NOT_SET toggle also returns null after cancelling
     * notificationId.
     */
    protected RemoteViews buildProfileViews(NotificationPoster helper, NotificationCompat.Builder builder, Context context, int layout, int leftLayout, int rightLayout, int notificationId, String actionLeft, String actionRight, NoteEntry pr, SessionType showSessionType) {
        if (enabledProfiles == null)
            return null;
        if (pr == null)
            return null;
        if (!enabledProfiles.contains(pr))
            return null;
        app.data.Entry lastEntry = profileStore.getEntry(pr.getId());
        long profileId = pr.getId();
        RemoteViews views = createRemoteViews(lastEntry, context, layout, leftLayout, rightLayout, pr);
        if (views == null)
            return null;

        int toggle = getToggleValue(pr);
        if (toggle == NOT_SET) {
            helper.cancelNotification(notificationId);
            return null;
        }

        // The priority is the toggle value, 1 or -2, which NotificationCompat treats as high and
        // minimum priority. Ongoing depends on a setting chosen by whether an open entry exists.
        builder
                .setSmallIcon(getNotificationType())
                .setPriority(toggle)
                .setOngoing(
                        SettingsManager.getInstance().isNotificationShown(widgetConfig, null != lastEntry, profileId)
                )
                .setCustomContentView(views);

        UiUtils.updateWidgetProfile(views, context, pr);

        Intent activityIntent = new Intent(context, ApplicationInititalizeActivity.class);
        activityIntent.putExtra("SessionType", showSessionType.ordinal());
        activityIntent.putExtra("ProfileId", pr.getId());

        // Tapping the profile image opens ApplicationInititalizeActivity with its parent stack.
        // The request code buildId(getNotificationId(), profileId) keeps one PendingIntent per
        // profile, and FLAG_UPDATE_CURRENT refreshes its extras.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(ApplicationInititalizeActivity.class);
        stackBuilder.addNextIntent(activityIntent);
        views.setOnClickPendingIntent(R.id.ProfileImageView,
                stackBuilder.getPendingIntent(UiUtils.buildId(getNotificationId(), pr.getId()),
                        PendingIntent.FLAG_UPDATE_CURRENT)
        );
        return views;
    }

    /**
     * The cache key ignores the profile flag, so a cached builder keeps its channel until
     * resetAllWidgets clears the cache.
     */
    protected NotificationCompat.Builder getNotificationBuilder(NoteEntry profile) {
        //get builder from cache
        boolean isRunning = getProfileStatus(profile) != ProfileStatus.Stopped;
        String uniqueCacheId = profile.getId() + "_" + isRunning;
        if (builderCache.containsKey(uniqueCacheId))
            return builderCache.get(uniqueCacheId);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(MyApplication.getAppContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int flag = getProfileFlag(profile);
            // Flag 1 selects the status channel; any other flag selects the lock-screen channel.
            builder.setChannelId((flag == 1 ? notificationGroup.getStatusChannel() : notificationGroup.getLockScreenChannel()).getId());

        }
        builder.setSmallIcon(R.drawable.icon_nursing_white);

        // The builder is cached before the delete intent is set. Because it is the same object,
        // the cached builder still gets the intent.
        builderCache.put(uniqueCacheId, builder);

        Intent intent = new Intent(MyApplication.getAppContext(), NotificationDeleteBroadcastReceiver.class);
        intent.putExtra("MainType", widgetConfig.getCode());
        intent.putExtra("ProfileId", profile.getId());
        // The request code combines category code and profile id, so each category and profile
        // pair gets its own delete PendingIntent.
        int notificationId = UiUtils.buildId(widgetConfig.getCode(), profile.getId());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MyApplication.getAppContext(), notificationId, intent, 0);
        builder.setDeleteIntent(pendingIntent);
        return builder;
    }

    /**
     * Stopped profiles read the stopped-prefix key, defaulting to UiUtils.getColumnCount().
     * Running, paused and undefined profiles read the running-prefix key, defaulting to
     * UiUtils.getLayoutMode().
     */
    public int getProfileFlag(NoteEntry profile) {
        if (getProfileStatus(profile) == ProfileStatus.Stopped)
            return SettingsManager.getInstance().getIntOrDefault(getStoppedKeyPrefix() + profile.getId(), UiUtils.getColumnCount());
        else
            return SettingsManager.getInstance().getIntOrDefault(getRunningKeyPrefix() + profile.getId(), UiUtils.getLayoutMode());
    }

    /**
     * Flag 0 maps to 1 and flag 1 maps to -2. Any other flag, such as 2, which
     * updateEnabledProfiles treats as hidden, maps to NOT_SET.
     */
    protected int getToggleValue(NoteEntry profile) {
        int value = NOT_SET;
        int flag = getProfileFlag(profile);
        if (flag == 0) {
            value = 1;
        } else if (flag == 1) {
            value = -2;
        }
        return value;
    }

    /**
     * Membership is checked in the order running, stopped, paused. Profiles not yet sorted, such
     * as right after resetAllWidgets clears the lists, are Undefined.
     */
    protected ProfileStatus getProfileStatus(NoteEntry profile) {
        if (runningProfiles.contains(profile)) {
            return ProfileStatus.Running;
        } else if (stoppedProfiles.contains(profile)) {
            return ProfileStatus.Stopped;
        } else if (pausedProfiles.contains(profile)) {
            return ProfileStatus.Pause;
        }
        return ProfileStatus.Undefined;
    }

    /**
     * Uses the current enabled set, or all profiles if none has been built, and passes it to the
     * subclass. It then clears the lists and builders and rebuilds the enabled set. Because the
     * set is non-null after that, the final updateWidget sorts and draws instead of resetting
     * again.
     */
    public void resetAllWidgets() {
        AppLogger.logWithClassName(this, "resetAllNotificationWidgets");
        Set<NoteEntry> profiles = enabledProfiles;
        if (profiles == null) {
            profiles = new HashSet<NoteEntry>(DataManager.getInstance().getProfiles());
        }
        this.updateProfiles(profiles);
        this.stoppedProfiles.clear();
        this.runningProfiles.clear();
        this.pausedProfiles.clear();
        builderCache.clear();

        this.updateEnabledProfiles();
        this.updateWidget();
    }

    public abstract void updateProfiles(Set<NoteEntry> profiles);

    abstract protected void updateProfileWidget(Context context, NoteEntry profile);

    /**
     * Redraws one profile according to its list with isUpdate false and no animation. Running
     * profiles draw their open entry; stopped and paused profiles draw their last finished entry,
     * and nothing is drawn when that entry is null. Returns true for running and paused profiles
     * even when nothing was drawn.
     */
    protected boolean updateProfileState(NoteEntry profile) {
        app.data.Entry lastEntry;
        boolean isRunning = false;
        if (runningProfiles.contains(profile)) {
            lastEntry = DataManager.getInstance().getHandler(widgetConfig).getEntry(profile.getId());
            if (lastEntry != null) {
                showRunning(lastEntry, profile, false, true);
            }
            isRunning = true;
        } else if (stoppedProfiles.contains(profile)) {
            Entry entry = profileStore.getResult(profile.getId()).getEndEntry();
            if (entry != null)
                showStopped(entry, profile, false, true);
        } else if (pausedProfiles.contains(profile)) {
            Entry entry = profileStore.getResult(profile.getId()).getEndEntry();
            if (entry != null)
                showPaused(entry, profile, false, true);
            isRunning = true;
        }
        return isRunning;
    }

    /**
     * Exceptions from building or posting are logged and swallowed, so one failing profile does
     * not stop the update of the others.
     */
    protected void notifyProfile(Context context, RemoteViews views, int notificationId, NoteEntry pr) {
        try {
            NotificationCompat.Builder builder = getNotificationBuilder(pr);
            builder.setCustomContentView(views);
            notificationHelper.postNotification(notificationId, builder.build(), false);
        } catch (Exception e) {
            AppLogger.logError("WidgetCreatorAbstract", "notify exception: " + e + ":" + e.getMessage());
        }
    }

    protected void updateProfileLists() {
        if (enabledProfiles == null) {
            AppLogger.logError(this.getClass().getName(), "updateProfiles was called with allEnabledProfiles==null");
            return;
        }
        // Each profile moves only when it is not already in its target list. It is removed from
        // the other two lists, which keeps them disjoint. Profiles outside enabledProfiles are not
        // touched.
        for (NoteEntry pr : enabledProfiles) {
            app.data.Entry lastEntry = profileStore.getEntry(pr.getId());

            if (lastEntry == null) {
                if (!stoppedProfiles.contains(pr)) {
                    runningProfiles.remove(pr);
                    pausedProfiles.remove(pr);
                    stoppedProfiles.add(pr);
                }
            }
            else if (lastEntry.isPaused()) {
                if (!pausedProfiles.contains(pr)) {
                    runningProfiles.remove(pr);
                    stoppedProfiles.remove(pr);
                    pausedProfiles.add(pr);
                }
            }
            else {
                if (!runningProfiles.contains(pr)) {
                    stoppedProfiles.remove(pr);
                    pausedProfiles.remove(pr);
                    runningProfiles.add(pr);
                }
            }
        }
    }

    /**
     * Same flow as updateWidget, but notifications are refreshed only for running and paused
     * profiles. The home-screen widget is updated, while remote widgets are not.
     */
    public boolean updateRunningWidgets() {
        if (SessionManager.getInstance().isSuppressed())
            return false;

        if (enabledProfiles == null) {
            resetAllWidgets();
            return false;
        }

        Context context = MyApplication.getAppContext();


        this.updateProfileLists();

        //for each only running notification
        for (NoteEntry pr : runningProfiles) {
            if (getNotificationId() > -1) {
                AppLogger.logWithClassName(this, "update running notification widget for: " + pr.getName());
                updateProfileWidget(context, pr);
            }
        }
        //for each only paused notification
        for (NoteEntry pr : pausedProfiles) {
            if (getNotificationId() > -1) {
                AppLogger.logWithClassName(this, "update pause notification widget for: " + pr.getName());
                updateProfileWidget(context, pr);
            }
        }

        AppLogger.logWithClassName(this, "update running homescreen widget");
        updateHomeScreenWidget(context);


        return !runningProfiles.isEmpty() || !pausedProfiles.isEmpty();
    }

    /**
     * A settings key is this prefix followed by the profile id, for example the prefix plus "12"
     * for profile 12.
     */
    abstract protected String getStoppedKeyPrefix();

    abstract protected String getRunningKeyPrefix();
}
