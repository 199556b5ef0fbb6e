/*
 * Supplies the rows of the event widget's list: one row per event type, taken from the event data
 * handler's result for the current profile. onCreate registers the factory as a DataManager
 * listener and onDestroy removes it. Matching data changes, refreshes and profile switches call
 * reloadData. reloadData swaps in fresh items and counts, then tells AppWidgetManager to query the
 * list again through getCount and getViewAt.
 */
package app.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.datahandler.DataHandlerEvent;
import app.datahandler.DataListener;
import app.datahandler.DataManager;
import app.datahandler.FoodBundle;

import app.entry.EntryCategory;
import app.entry.EventType2;
import app.entry.NoteEntry;

import app.ui.ThemeColors;

import app.util2.TextFormatter;

/**
 * The <code>ListViewService</code> needs a factory, which loads the data to be shown in the {@link ListView}.
 */
public class EventListFactory implements RemoteViewsService.RemoteViewsFactory, DataListener {

	private Context context = null;
	private int appWidgetId = 0;
	/**
	 * Looked up once when the factory is built and cast to DataHandlerEvent, so the Event handler
	 * must be of that type.
	 */
	private DataHandlerEvent eventDatabase = (DataHandlerEvent)DataManager.getInstance().getHandler(EntryCategory.Event);

	private List<EventType2> items = new ArrayList<>();
	private Map<EventType2, Integer> itemColors = new HashMap<>();

	public EventListFactory(Context context, Intent intent) {
		this.context = context;
		// Stays INVALID_APPWIDGET_ID if the intent has no widget id extra; reloadData then
		// notifies that id.
		appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
	}

	private void reloadData() {
		onDataSetChanged();
		AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, R.id.Widget_ButtonListView);
	}

	@Override
	public void onDataChanged(Long profileId, EntryCategory typeId) {
		// A null profileId means the change applies to every profile. Otherwise the Long is
		// unboxed and compared with the current profile, and changes to other profiles or
		// categories are ignored.
		if (typeId == EntryCategory.Event && (profileId == null || profileId == DataManager.getInstance().getProfileId())) {
			reloadData();
		}
	}

	@Override
	public void onRefresh() {
		reloadData();
	}

	@Override
	public void onProfileChanged(NoteEntry profile) {
		reloadData();
	}

	@Override
	public void onReset() {

	}

	/***************************** RemoteViewsFactory *****************************/

	@Override
	public int getViewTypeCount() {
		return 2; // Number of different layouts
	}

	@Override
	public void onCreate() {
		DataManager.getInstance().addListener(this);
	}

	@Override
	public void onDestroy() {
		DataManager.getInstance().removeListener(this);
	}

	@Override
	public void onDataSetChanged() {
		// The result is cast to FoodBundle, and both lists are replaced whole rather than merged,
		// so getCount and getViewAt always see one consistent snapshot.
		FoodBundle bundle = (FoodBundle)eventDatabase.getResult(DataManager.getInstance().getProfileId());
		items = bundle.getItems();
		itemColors = bundle.getCounts();
	}

	@Override
	public RemoteViews getViewAt(int position) {
		EventType2 item = items.get(position);
		Resources resources = MyApplication.getAppContext().getResources();

		int defaultColor = ThemeColors.getInstance().getSecondaryColor();
		// Types that are not hidden get the function button color; hidden ones fall back to the
		// theme's secondary color.
		int buttonColor = !item.isHidden() ? resources.getColor(R.color.Color_Function_Button) : defaultColor; // Default or disabled color

		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.listitem_widget_event);
		rv.setInt(R.id.Button, "setBackgroundColor", buttonColor);

		// itemColors holds the bundle's counts, which the formatter combines with the item to
		// build the row title.
		rv.setTextViewText(R.id.Button0, TextFormatter.buildEventCountTitle(itemColors, item, resources));
		rv.setInt(R.id.Color0, "setBackgroundColor", items.get(position).getColor2());

		Intent intent = new Intent();
		Bundle extras = new Bundle();
		// This fill-in intent is merged by the system with the pending intent template set on the
		// list, so a click delivers the event type's Id to that broadcast.
		extras.putLong("Id", item.getId());
		intent.putExtras(extras); // Send intent to "EventWidget".onReceive()

		rv.setOnClickFillInIntent(R.id.MainView, intent);

		return rv;
	}

	@Override
	public RemoteViews getLoadingView() {
		// Returning null lets the system show its default loading view.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they are not stable across reloads, which matches
		// hasStableIds returning false.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public int getCount() {
		return items.size();
	}
}
