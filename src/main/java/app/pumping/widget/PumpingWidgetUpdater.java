/*
 * Keeps the small and big pumping home-screen widgets and each profile's pumping notification in
 * step with the pumping timers. updateProfileLists sorts every enabled profile into one of four
 * lists, based on which side start times its current entry has: the inherited running or stopped
 * lists, or leftRunning or rightRunning. getProfileStatus, updateProfileState, updateWidget and
 * updateRunningWidgets all read those lists, so the lists must be refreshed before they are
 * called. buildViews renders a complete layout with per-side start and stop buttons, the last
 * session summary and the timer lines. showRunning and showStopped push partial updates that touch
 * only the timer lines or the headline.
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

import app.datahandler.DataManager;
import app.datahandler.PumpingDataHandler;
import app.entry.CompositeEntry;
import app.entry.Entry;
import app.entry.EntryCategory;
import app.entry.EntryType;
import app.entry.NoteEntry;
import app.entry.PumpingEntry;
import app.settings.SettingsManager;
import app.ui.ThemeColors;
import app.util2.AppLogger;
import app.util2.DateHelper;
import app.util2.UiUtils;
import app.util2.TextFormatter;
import app.util2.TimerTextHelper;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.dayactivity.PumpingAmountDialog;
import fensano.application.nursing.widget.PumpingWidget;
import fensano.application.nursing.widget.PumpingWidgetBig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * A profile pumping both sides sits in the inherited runningProfiles. A profile pumping one side
 * sits in leftRunning or rightRunning. A profile with no session sits in stoppedProfiles.
 */
public class PumpingWidgetUpdater extends WidgetCreatorAbstract {
	/**
	 * Fetched once and cast to the pumping handler type; its per-profile result supplies the
	 * counts, amounts and last session shown on the start buttons and in the stopped summary.
	 */
	private PumpingDataHandler pumpingHandler;
	/**
	 * Profiles with exactly one side timing; updateProfileLists keeps each profile in at most one
	 * of these and the inherited lists.
	 */
	protected List<NoteEntry> leftRunning, rightRunning;

	public PumpingWidgetUpdater() {
		super(EntryCategory.Pumping);
		pumpingHandler = (PumpingDataHandler) DataManager.getInstance().getHandler(EntryCategory.Pumping);
		leftRunning = new ArrayList<>();
		rightRunning = new ArrayList<>();
	}

	/**
	 * Writes "Label: start time" plus two spaces and a timer text into one line. When minutesOnly
	 * is true the timer part comes from elapsedSince; otherwise it comes from durationText.
	 * Callers pass true only when both sides are running.
	 */
	private void setTimeText(RemoteViews views, int viewId, Date time, int labelId, boolean minutesOnly) {
		String label = MyApplication.getAppContext().getResources().getString(labelId) + ": "
				+ DateHelper.getInstance().formatTime(time) + "  ";

		String text = minutesOnly ? TimerTextHelper.getInstance().elapsedSince(EntryType.Pumping_Both, time, true) :
				TimerTextHelper.getInstance().durationText(EntryType.Pumping_Both, time);

		views.setTextViewText(viewId, label + text);
	}

	/**
	 * Each stop button opens PumpingAmountDialog with the side's code and the profile id, wrapped
	 * in a task stack built from the dialog's parent stack. With FLAG_UPDATE_CURRENT, a
	 * PendingIntent that shares a request code has its extras replaced. intentCode must therefore
	 * differ per side and profile, or every button would carry the last side written.
	 */
	private void setStopClickIntent(
			Context context, RemoteViews views, EntryType entryType, int viewId, int intentCode, long profileId) {
		Intent stopIntent = new Intent(MyApplication.getAppContext(), PumpingAmountDialog.class);
		stopIntent.putExtra("EntryType", entryType.getCode());
		stopIntent.putExtra("ProfileId", profileId);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(PumpingAmountDialog.class);
		stackBuilder.addNextIntent(stopIntent);
		PendingIntent endIntent =
				stackBuilder.getPendingIntent(intentCode, PendingIntent.FLAG_UPDATE_CURRENT);

		views.setOnClickPendingIntent(viewId, endIntent);
	}

	private RemoteViews buildViews(Context context, int resourceId, boolean showHeadline, NoteEntry profile,
								   boolean showProfileName) {
		// Without a profile nothing is built and null is returned to the caller.
		if (profile == null)
			return null;

		long profileId = profile.getId();
		RemoteViews views = new RemoteViews(context.getPackageName(), resourceId);

		// Start buttons are tinted with each side's theme colour; the three stop buttons all use
		// the Undefined colour.
		setButtonColor(views, R.id.Pumping_StartLeftButton, EntryType.Pumping_Left);
		setButtonColor(views, R.id.Pumping_StartRightButton, EntryType.Pumping_Right);
		setButtonColor(views, R.id.Pumping_StartBothButton, EntryType.Pumping_Both);
		setButtonColor(views, R.id.Pumping_StopLeftButton, EntryType.Undefined);
		setButtonColor(views, R.id.Pumping_StopRightButton, EntryType.Undefined);
		setButtonColor(views, R.id.Pumping_StopBothButton, EntryType.Undefined);

		// Null means no pumping session is running for this profile; that single check chooses
		// between the stopped summary and the running layout below.
		app.data.PumpingEntry pumping = (app.data.PumpingEntry) DataManager.getInstance().getHandler(EntryCategory.Pumping).getEntry(profileId);

		Resources rsc = context.getResources();



		// Stopped state: the last finished session's time range, duration, amount and side fill
		// the summary. If there is no end entry or no last composite entry, a start prompt is
		// shown and the four fields are set to empty text.
		if (pumping == null) {
			PumpingEntry lastPumping = (PumpingEntry) pumpingHandler.getResult(profileId).getEndEntry();
			CompositeEntry pumpingComposite = pumpingHandler.getResult(profileId).getLastEntry();
			if (lastPumping != null && pumpingComposite != null) {

				TextFormatter.setWidgetHeadline(views, TimerTextHelper.getInstance().nextEventText(lastPumping, showProfileName));

				views.setTextViewText(R.id.Widget_Title, DateHelper.getInstance().formatTime(lastPumping.getStartTime())
						+ " - " + DateHelper.getInstance().formatTime(lastPumping.getEndTime()));
				views.setTextViewText(R.id.Widget_Duration, lastPumping.formatDuration(true, true));
				views.setTextViewText(R.id.Widget_Amount, lastPumping.getAmountText());
				views.setTextViewText(R.id.Widget_Type, lastPumping.getSideLabel());
			} else {
				TextFormatter.setWidgetHeadline(views, rsc.getString(R.string.label_ok_startTimer));
				views.setTextViewText(R.id.Widget_Title, "");
				views.setTextViewText(R.id.Widget_Duration, "");
				views.setTextViewText(R.id.Widget_Amount, "");
				views.setTextViewText(R.id.Widget_Type, "");
			}
		}

		// Only one of the two layouts is visible. The running lines are blanked here and then
		// filled by setRunningTimeLines for whichever sides have start times.
		if (pumping != null) {
			views.setViewVisibility(R.id.StoppedLayout, View.GONE);
			views.setViewVisibility(R.id.RunningLayout, View.VISIBLE);
			views.setTextViewText(R.id.Widget_Firstline, "");
			views.setTextViewText(R.id.Widget_Secondline, "");
		} else {
			views.setViewVisibility(R.id.StoppedLayout, View.VISIBLE);
			views.setViewVisibility(R.id.RunningLayout, View.GONE);
		}

		// The big widget shows a headline and gets larger button text, 16 against 12.
		int textSize = showHeadline ? 16 : 12;

		if (pumping != null && pumping.getLeftStartTime() != null) {
			pumping.getRightStartTime();
		}
		// A running left side swaps its start button for a stop button. Otherwise the start button
		// shows the left count and amount from the handler's result.
		if (pumping != null && pumping.getLeftStartTime() != null) {
			hideView(views, R.id.Pumping_StartLeftButton);
			setStopButton(views, R.id.Pumping_StopLeftButton, "StopPumpingLeft",
					R.string.label_pumping_stop_left, textSize, profileId);
		} else {
			setStartButton(views, R.id.Pumping_StartLeftButton, "StartPumpingLeft",
					pumpingHandler.getResult(profileId).getLeftCount(),
					pumpingHandler.getResult(profileId).getLeftAmount(),
					R.string.label_left, textSize, profileId);
			hideView(views, R.id.Pumping_StopLeftButton);
		}

		// Same swap for the right side, driven only by the right start time.
		if (pumping != null && pumping.getRightStartTime() != null) {
			hideView(views, R.id.Pumping_StartRightButton);
			setStopButton(views, R.id.Pumping_StopRightButton, "StopPumpingRight",
					R.string.label_pumping_stop_right, textSize, profileId);
		} else {
			setStartButton(views, R.id.Pumping_StartRightButton, "StartPumpingRight",
					pumpingHandler.getResult(profileId).getRightCount(),
					pumpingHandler.getResult(profileId).getRightAmount(),
					R.string.label_right, textSize, profileId);
			hideView(views, R.id.Pumping_StopRightButton);
		}

		// Stop-both appears only when both sides are timing. Otherwise start-both shows the sums
		// of both sides, e.g. left count 3 and right count 2 give 5.
		if (pumping != null && pumping.getLeftStartTime() != null && pumping.getRightStartTime() != null) {
			hideView(views, R.id.Pumping_StartBothButton);
			setStopButton(views, R.id.Pumping_StopBothButton, "StopPumpingBoth",
					R.string.label_pumping_stop_both, textSize, profileId);
		} else {
			setStartButton(views, R.id.Pumping_StartBothButton, "StartPumpingBoth",
					pumpingHandler.getResult(profileId).getLeftCount() + pumpingHandler.getResult(profileId).getRightCount(),
					pumpingHandler.getResult(profileId).getLeftAmount() + pumpingHandler.getResult(profileId).getRightAmount(),
					R.string.label_pumping_start_both, textSize, profileId);
			hideView(views, R.id.Pumping_StopBothButton);
		}

		// A null entry writes nothing in two-line mode. In one-line mode it sets an empty first
		// line and hides the second.
		setRunningTimeLines(views, pumping);

		setProfileNameView(views, showHeadline, createIntent(), profileId);
		// Tapping the widget body sends the OpenAppPumping action for this profile.
		setClickIntent(views, createIntent(), R.id.Widget_Main,
				"OpenAppPumping", profileId);
		return views;
	}

	/**
	 * -1 for both the value and the amount is passed so the title shows only the label. The tap
	 * goes to PumpingWidget with the given action and profile id.
	 */
	private void setStopButton(RemoteViews views, int viewId, String action, int label,
									 int textSize, long profileId) {
		Resources rsc = MyApplication.getAppContext().getResources();
		TextFormatter.setWidgetTitle(views, rsc, label, -1L, -1.0, viewId, false, textSize);
		setClickIntent(views, new Intent(MyApplication.getAppContext(), PumpingWidget.class), viewId,
				action, profileId);
		views.setViewVisibility(viewId, View.VISIBLE);

	}

	/**
	 * Like setStopButton, but the title also carries the side's value and amount.
	 */
	private void setStartButton(RemoteViews views, int viewId, String action, long millis, double amount,
								   int label, int textSize, long profileId) {
		Resources rsc = MyApplication.getAppContext().getResources();
		TextFormatter.setWidgetTitle(views, rsc, label, millis, amount, viewId, false, textSize);
		setClickIntent(views, new Intent(MyApplication.getAppContext(), PumpingWidget.class),
				viewId, action, profileId);
		views.setViewVisibility(viewId, View.VISIBLE);
	}

	/**
	 * partiallyUpdateAppWidget merges only the actions recorded on these RemoteViews into the
	 * existing widgets. Timer and headline updates therefore leave buttons and intents set by
	 * buildViews in place. Small and big widget instances are updated separately.
	 */
	private void pushWidgetUpdates(Context context, RemoteViews smallView, RemoteViews bigView) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		ComponentName smallWidget = new ComponentName(context, PumpingWidget.class);
		manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(smallWidget), smallView);
		ComponentName bigWidget = new ComponentName(context, PumpingWidgetBig.class);
		manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(bigWidget), bigView);
	}

	@Override
	public void showStopped(Entry entry, NoteEntry note, boolean home, boolean notification) {
		Context context = MyApplication.getAppContext();

		if (home) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_pumping);
			setSummaryText(views, entry, false);
			RemoteViews bigViews = new RemoteViews(context.getPackageName(), R.layout.widget_pumping_big);
			setSummaryText(bigViews, entry, false);
			pushWidgetUpdates(context, views, bigViews);
		}

		if (notification) {
			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.notifications_pumping);
			setSummaryText(views, entry, true);
			notifyProfile(context, views, UiUtils.buildId(2, note.getId()), note);
		}
	}

	@Override
	protected void showPaused(Entry entry, NoteEntry note, boolean home, boolean notification) {

	}

	@Override
	public boolean updateWidget() {
		// While sessions are suppressed nothing is redrawn and false is returned. A null profile
		// set resets every widget instead.
		if (SessionManager.getInstance().isSuppressed()) {
			return false;
		}

		if (enabledProfiles == null) {
			resetAllWidgets();
			return false;
		}

		boolean anyRunning = super.updateWidget();
		// Once anyRunning is true it stays true. The result is true if the base update reported
		// running or any enabled profile times one side only. Example: base false, profile A in
		// leftRunning, profile B stopped gives true.
		for (NoteEntry profile : enabledProfiles) {
			if (anyRunning || leftRunning.contains(profile) || rightRunning.contains(profile)) {
				anyRunning = true;
			} else {
				anyRunning = false;
			}
		}
		return anyRunning;
	}

	/**
	 * Two formats, chosen by the Key_HomeScreenWidgetOneLine setting. One-line mode uses the first
	 * letter of each side's label, a colon, the start time, two spaces and the elapsed text,
	 * joined by " - " when both sides run. That needs non-empty label strings for substring.
	 */
	protected void setRunningTimeLines(RemoteViews views, app.data.Entry entry) {
		app.data.PumpingEntry pumping = (app.data.PumpingEntry) entry;
		boolean showSecondLine = true;
		boolean oneLine = SettingsManager.getInstance().getBoolean("Key_HomeScreenWidgetOneLine");

		if (oneLine) {
			String text = "";
			if (pumping != null && pumping.getLeftStartTime() != null) {
				String label = MyApplication.getAppContext().getResources().getString(R.string.label_left).substring(0, 1)
						+ ":" + DateHelper.getInstance().formatTime(pumping.getLeftStartTime()) + "  ";
				text = label + TimerTextHelper.getInstance().elapsedSince(EntryType.Pumping_Both,
						pumping.getLeftStartTime(), true);
			}
			if (pumping != null && pumping.getRightStartTime() != null) {
				if (!text.isEmpty())
					text += " - ";
				String label = MyApplication.getAppContext().getResources().getString(R.string.label_right).substring(0, 1)
						+ ":" + DateHelper.getInstance().formatTime(pumping.getRightStartTime()) + "  ";
				text += label + TimerTextHelper.getInstance().elapsedSince(EntryType.Pumping_Both,
						pumping.getRightStartTime(), true);
			}
			views.setTextViewText(R.id.Widget_Firstline, text);
			views.setViewVisibility(R.id.Widget_Secondline, View.GONE);
		} else {
			// In two-line mode the second line is only meant for the both-sides case. If only the
			// right side runs, it takes the first line, because viewId moves to the second line
			// only after the left side was written.
			showSecondLine = pumping != null && pumping.getLeftStartTime() != null
					&& pumping.getRightStartTime() != null;
			int viewId = R.id.Widget_Firstline;
			if (pumping != null && pumping.getLeftStartTime() != null) {
				setTimeText(views, viewId, pumping.getLeftStartTime(), R.string.label_left, showSecondLine);
				viewId = R.id.Widget_Secondline;
			}
			if (pumping != null && pumping.getRightStartTime() != null) {
				setTimeText(views, viewId, pumping.getRightStartTime(), R.string.label_right, showSecondLine);
			}
		}
	}

	@Override
	protected String getStoppedKeyPrefix() {
		// Same literal as the stopped key passed to buildProfileViews in updateProfileWidget; the
		// two must stay equal.
		return "NotificationPumpingStopped";
	}

	@Override
	protected String getRunningKeyPrefix() {
		return "NotificationPumpingRunning";
	}

	@Override
	protected ProfileStatus getProfileStatus(NoteEntry profile) {
		// runningProfiles is checked first, so a profile timing both sides reports Running rather
		// than a single side.
		ProfileStatus status = ProfileStatus.Stopped;
		if (runningProfiles.contains(profile)) {
			status = ProfileStatus.Running;
		} else if (leftRunning.contains(profile)) {
			status = ProfileStatus.Running_Left;
		} else if (rightRunning.contains(profile)) {
			status = ProfileStatus.Running_Right;
		}
		return status;
	}

	@Override
	public void updateProfiles(Set<NoteEntry> profiles) {
		// Cancel the notifications of the given profiles.
		for (NoteEntry profile : profiles) {
			int notificationId = UiUtils.buildId(2, profile.getId());
			notificationHelper.cancelNotification(notificationId);
		}
	}

	@Override
	protected int getNotificationType() {
		// A drawable id is returned here as the notification type.
		return R.drawable.icon_pumping_white;
	}

	@Override
	protected String getVisibilityKey() {
		// Key naming the setting that controls whether pumping is shown.
		return "ShowPumping";
	}

	@Override
	protected void updateHomeScreenWidget(Context context) {
		// Rebuilds both widget sizes in full for DataManager's current profile with the profile
		// name hidden. updateAppWidget replaces the whole layout, unlike the partial pushes used
		// for timer ticks.
		ComponentName pumpingWidget = new ComponentName(context, PumpingWidget.class);
		ComponentName pumpingWidgetBig = new ComponentName(context, PumpingWidgetBig.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(pumpingWidget, buildViews(context, R.layout.widget_pumping,
				false, DataManager.getInstance().getProfile(), false));
		manager.updateAppWidget(pumpingWidgetBig, buildViews(context, R.layout.widget_pumping_big,
				true, DataManager.getInstance().getProfile(), false));
	}

	@Override
	protected void updateProfileWidget(Context context, NoteEntry profile) {
		int notificationId = UiUtils.buildId(2, profile.getId());
		// The base builder gets the same layout for the stopped, running and paused states. A null
		// view means nothing should be posted, so the method returns before wiring buttons.
		NotificationCompat.Builder notificationBuilder = getNotificationBuilder(profile);
		RemoteViews view = buildProfileViews(notificationHelper, notificationBuilder, context, R.layout.notifications_pumping,
				R.layout.notifications_pumping, R.layout.notifications_pumping,
				notificationId, "NotificationPumpingStopped",
				"NotificationPumpingRunning", profile, SessionListener.SessionType.Pumping);
		if (view == null) {
			return;
		}
		// Request codes 0, 1 and 2 combined with the profile id keep the three stop PendingIntents
		// apart per side and per profile.
		setStopClickIntent(context, view, EntryType.Pumping_Left, R.id.Pumping_StopLeftButton,
				UiUtils.buildId(0, profile.getId()), profile.getId());

		setStopClickIntent(context, view, EntryType.Pumping_Right, R.id.Pumping_StopRightButton,
				UiUtils.buildId(1, profile.getId()), profile.getId());

		setStopClickIntent(context, view, EntryType.Pumping_Both, R.id.Pumping_StopBothButton,
				UiUtils.buildId(2, profile.getId()), profile.getId());

		view.setViewVisibility(R.id.ProfileName, View.VISIBLE);
		UiUtils.updateWidgetProfile(view, context, profile);
		notificationHelper.postNotification(notificationId, notificationBuilder.build(), true);
	}

	@Override
	protected boolean updateProfileState(NoteEntry profile) {
		// A profile timing either side gets a notification-only running refresh and returns true.
		// A stopped profile shows its last finished session. A profile in none of the lists is
		// left untouched and returns false.
		if (runningProfiles.contains(profile) || leftRunning.contains(profile)
				|| rightRunning.contains(profile)) {
			app.data.Entry entry = DataManager.getInstance().getHandler(widgetConfig).getEntry(profile.getId());
			showRunning(entry, profile, false, true);
			return true;
		} else {
			if (stoppedProfiles.contains(profile)) {
				Entry entry = DataManager.getInstance().getHandler(widgetConfig).getResult(profile.getId()).getEndEntry();
				showStopped(entry, profile, false, true);
			}
			return false;
		}
	}

	@Override
	protected void updateProfileLists() {
		// Without enabled profiles there is nothing to sort; the error is logged and the lists
		// stay as they were.
		if (enabledProfiles == null) {
			AppLogger.logError(getClass().getName(), "updateProfiles was called with allEnabledProfiles==null");
			return;
		}

		// Each branch runs only on a state change, removes the profile from the other three lists
		// and then adds it to the matching one. This keeps each profile in a single list with no
		// duplicates. An entry with neither start time set matches no branch and leaves the lists
		// unchanged.
		for (NoteEntry profile : enabledProfiles) {
			app.data.PumpingEntry pumping = (app.data.PumpingEntry) DataManager.getInstance().getHandler(widgetConfig).getEntry(profile.getId());
			if (pumping == null) {
				if (!stoppedProfiles.contains(profile)) {
					runningProfiles.remove(profile);
					leftRunning.remove(profile);
					rightRunning.remove(profile);
					stoppedProfiles.add(profile);
				}
			} else if (pumping.getLeftStartTime() != null && pumping.getRightStartTime() != null) {
				if (!runningProfiles.contains(profile)) {
					leftRunning.remove(profile);
					rightRunning.remove(profile);
					stoppedProfiles.remove(profile);
					runningProfiles.add(profile);
				}
			} else if (pumping.getLeftStartTime() != null) {
				if (!leftRunning.contains(profile)) {
					runningProfiles.remove(profile);
					rightRunning.remove(profile);
					stoppedProfiles.remove(profile);
					leftRunning.add(profile);
				}
			} else if (pumping.getRightStartTime() != null) {
				if (!rightRunning.contains(profile)) {
					leftRunning.remove(profile);
					runningProfiles.remove(profile);
					stoppedProfiles.remove(profile);
					rightRunning.add(profile);
				}
			}
		}
	}

	@Override
	public boolean updateRunningWidgets() {
		if (SessionManager.getInstance().isSuppressed()) {
			return false;
		}

		if (enabledProfiles == null) {
			resetAllWidgets();
			return false;
		}

		Context context = MyApplication.getAppContext();
		// After the base update, single-side profiles have their notifications rebuilt on each
		// tick. getNotificationId here returns 2, so the > -1 check always passes for this class.
		boolean anyRunning = super.updateRunningWidgets();
		for (NoteEntry profile : leftRunning) {
			if (getNotificationId() > -1) {
				AppLogger.logWithClassName(this, "update running notification widget for: " + profile.getName());
				updateProfileWidget(context, profile);
			}
		}
		for (NoteEntry profile : rightRunning) {
			if (getNotificationId() > -1) {
				AppLogger.logWithClassName(this, "update running notification widget for: " + profile.getName());
				updateProfileWidget(context, profile);
			}
		}
		// Same sticky running calculation as in updateWidget.
		for (NoteEntry profile : enabledProfiles) {
			if (anyRunning || leftRunning.contains(profile) || rightRunning.contains(profile)) {
				anyRunning = true;
			} else {
				anyRunning = false;
			}
		}
		return anyRunning;
	}

	@Override
	public void showRunning(app.data.Entry entry, NoteEntry profile, boolean home, boolean notification) {
		AppLogger.logWithClassName(this, "updateRunningTime: " + profile.getName());
		Context context = MyApplication.getAppContext();

		if (home) {
			RemoteViews smallViews = new RemoteViews(context.getPackageName(), R.layout.widget_pumping);
			setRunningTimeLines(smallViews, entry);
			RemoteViews bigViews = new RemoteViews(context.getPackageName(), R.layout.widget_pumping_big);
			setRunningTimeLines(bigViews, entry);
			pushWidgetUpdates(context, smallViews, bigViews);
		}
		if (notification) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notifications_pumping);
			setRunningTimeLines(views, entry);
			notifyProfile(context, views, UiUtils.buildId(2, profile.getId()), profile);
		}
	}

	private void hideView(RemoteViews views, int viewId) {
		views.setViewVisibility(viewId, View.GONE);
	}

	private void setButtonColor(RemoteViews views, int viewId, EntryType type) {
		// RemoteViews calls setBackgroundColor on the view by name with the theme colour for the
		// entry type.
		views.setInt(viewId, "setBackgroundColor", ThemeColors.getInstance().getColor(type));
	}

	/**
	 * viewNextEvent is true for notifications and false for home widgets, and changes what
	 * nextEventText returns.
	 */
	protected void setSummaryText(RemoteViews views, Entry entry, boolean viewNextEvent) {
		TextFormatter.setWidgetHeadline(views, TimerTextHelper.getInstance().nextEventText(entry, viewNextEvent));
	}

	@Override
	protected int getNotificationId() {
		// Passed to the base class; updateRunningWidgets only rebuilds single-side notifications
		// while this is above -1.
		return 2;
	}

	@Override
	protected Intent createIntent() {
		// Target of widget button taps and the profile name view; this is the same widget class
		// that the start and stop actions go to.
		return new Intent(MyApplication.getAppContext(), PumpingWidget.class);
	}

	@Override
	protected RemoteViews createRemoteViews(app.data.Entry entry, Context context, int layout, int layoutRunning, int layoutPaused, NoteEntry profile) {
		return buildViews(context, layout, false, profile, true);
	}

	@Override
	protected void updateRemoteWidgets() {
		// Only marks pumping data stale with the refresh listener; no widget is redrawn here.
		RefreshListener.getInstance().markStale(EntryCategory.Pumping);
	}
}
