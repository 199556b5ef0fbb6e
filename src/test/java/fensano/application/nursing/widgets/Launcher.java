package fensano.application.nursing.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The home screen's part of AppWidgetManager that Robolectric leaves out: a provider-wide update
 * goes to every widget bound to that provider, a partial update is merged into the views the
 * widget shows (as the system's widget service does), and a collection is filled from the app's
 * RemoteViewsService. Use with @Config(shadows = Launcher.class).
 */
@Implements(AppWidgetManager.class)
public class Launcher extends ShadowAppWidgetManager {
    private final Map<Integer, RemoteViews> shown = new HashMap<>();

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }

    @Implementation
    @Override
    protected void updateAppWidget(int id, RemoteViews views) {
        shown.put(id, views);
        super.updateAppWidget(id, views);
    }

    @Implementation
    protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
        for (int id : ids) {
            RemoteViews merged = shown.get(id);
            if (merged != null) {
                merged.mergeRemoteViews(views);
                super.updateAppWidget(id, merged);
            }
        }
    }

    /** Fills the widget's list with the rows of the app's factory and lays the widget out. */
    public ListView showList(int widgetId, int listId, RemoteViewsService service) {
        final RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        factory.onCreate();
        factory.onDataSetChanged();
        View widget = getViewFor(widgetId);
        ListView list = widget.findViewById(listId);
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return factory.getCount(); }
            public Object getItem(int position) { return null; }
            public long getItemId(int position) { return factory.getItemId(position); }
            public View getView(int position, View old, ViewGroup parent) {
                RemoteViews row = factory.getViewAt(position);
                row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                return row.apply(parent.getContext(), parent);
            }
        });
        widget.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, 400, 800);
        return list;
    }
}
