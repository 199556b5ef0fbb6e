/*
 * Builds and pushes the home-screen event widget. buildViews binds the list to EventWidgetService,
 * installs a click template for list rows, shows the current profile's latest event, and wires the
 * app-open and profile-name clicks. updateWidget builds one RemoteViews for all EventWidget
 * instances, applies it to them, and then asks the list data to reload. Most other overrides of
 * WidgetCreatorAbstract are empty or return fixed values, so the profile, notification and
 * running/stopped paths do nothing for events.
 */
package app.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.widget.event.EventWidget;
import fensano.application.nursing.widget.event.EventWidgetService;

import java.util.Set;

import app.pumping.widget.WidgetAction;
import app.pumping.widget.WidgetCreatorAbstract;

import app.data.Entry;

import app.entry.EntryCategory;
import app.entry.EventEntry;
import app.entry.NoteEntry;
import app.entry.TimedEntry;

import app.util2.AppLogger;
import app.util2.DateHelper;

public class EventWidgetUpdater extends WidgetCreatorAbstract {

	private RemoteViews buildViews(Context context, int[] appWidgetIds) {
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_event);

		Intent intent = new Intent(context, EventWidgetService.class);
		// Stores the intent's own URI form as its data, so the data becomes part of the identity
		// that Intent.filterEquals compares.
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

		for (int appWidgetId : appWidgetIds) {
			// Every widget instance gets the same adapter intent, so all of them show the same
			// list.
			rv.setRemoteAdapter(appWidgetId, R.id.Widget_ButtonListView, intent);
		}

		Intent templateIntent = new Intent(context, EventWidget.class);
		// The action and profile id placed on the template travel with every row click, together
		// with the Id extra from EventListFactory.
		WidgetAction.applyActionWithProfile(templateIntent, "EventClicked", SessionManager.getInstance().getCurrentProfileId());
		PendingIntent templatePendingIntent = PendingIntent.getBroadcast(context, 0, templateIntent, 0);
		rv.setPendingIntentTemplate(R.id.Widget_ButtonListView, templatePendingIntent);

		// Reads the end entry of the current profile's result from the superclass's profileStore
		// and casts it to EventEntry. When it is null, the color, date and text views keep their
		// layout defaults.
		TimedEntry entry = (EventEntry) profileStore.getResult(SessionManager.getInstance().getCurrentProfileId()).getEndEntry();

		if (entry != null) {
			// The type's code value is used directly as the background color.
			rv.setInt(R.id.Color, "setBackgroundColor", entry.getTypeCode2()); // TODO: Use drawable resource instead???
			rv.setTextViewText(R.id.DateTime, DateHelper.getInstance().formatDateTimeMultiline(entry.getStartTime()));
			rv.setTextViewText(R.id.TextView, entry.getTypeName());
		}

		Intent appIntent = new Intent(MyApplication.getAppContext(), EventWidget.class);
		setClickIntent(rv, appIntent, R.id.Widget_Main, "OpenAppEvent", SessionManager.getInstance().getCurrentProfileId());
		setProfileNameView(rv, true, new Intent(MyApplication.getAppContext(), EventWidget.class),
						   SessionManager.getInstance().getCurrentProfileId());

		return rv;
	}

	/**
	 * Updates states and data of all widgets.
	 */
	@Override
	public boolean updateWidget() {
		AppLogger.logDebug(this + ": updateWidget: event");
		updateHomeScreenWidget(MyApplication.getAppContext());
		// Always returns false after updating.
		return false;
	}

	@Override
	protected void updateHomeScreenWidget( Context context) {
		// Update data
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName componentName = new ComponentName(context, EventWidget.class);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
		RemoteViews remoteViews = buildViews(context, appWidgetIds);

		AppWidgetManager appWidgetManager2 = AppWidgetManager.getInstance(context);
		// Replaces the views of every EventWidget instance under this component at once.
		appWidgetManager2.updateAppWidget(componentName, remoteViews);

		// Skipped when no widget is placed, so no data change is sent for an empty id array.
		if (appWidgetIds.length > 0) {
			AppWidgetManager.getInstance(context)
							.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.Widget_ButtonListView); // Also update widget ListView
		}
	}

	public EventWidgetUpdater() {
		// Registers this updater for the Event category; the superclass uses this to choose its
		// data source.
		super(EntryCategory.Event);
	}

	protected Intent createIntent() {
		// Throws if ever called, so no superclass path that needs this intent may run for events.
		throw new AbstractMethodError();
	}

	@Override protected void updateProfileWidget(Context context, NoteEntry profile) {

	}

	@Override
	protected int getNotificationId() {
		// Notification id, running and stopped key prefixes are fixed values because this widget
		// has no notification state.
		return 0;
	}

	@Override public void updateProfiles(Set<NoteEntry> activeProfiles) {

	}

	@Override protected String getRunningKeyPrefix() {
		return "";
	}

	@Override protected String getStoppedKeyPrefix() {
		return "";
	}

	@Override protected int getNotificationType() {
		// The notification type is an icon drawable resource id.
		return R.drawable.icon_event_white;
	}

	@Override protected String getVisibilityKey() {
		// Settings key that controls whether the event widget is shown.
		return "ShowEvent";
	}

	@Override
	protected RemoteViews createRemoteViews(Entry entry, Context context, int avaliableHeight, int avaliableWidth, int numberOfProfiles, NoteEntry profile) {
		// Returns no views, so callers of the per-entry path get null for events.
		return null;
	}

	@Override
	protected void showPaused(app.entry.Entry entry, NoteEntry profile, boolean showProfileIcon, boolean forHomeScreenWidget) {

	}

	@Override public boolean refreshActiveProfiles() {
		return false;
	}

	@Override
	protected void showRunning(Entry entry, NoteEntry profile, boolean showProfileIcon, boolean forHomeScreenWidget) {
	}

	@Override
	protected void showStopped(app.entry.Entry entry, NoteEntry profile, boolean showProfileIcon, boolean forHomeScreenWidget) {
	}

	@Override protected void updateRemoteWidgets() {

	}
}
