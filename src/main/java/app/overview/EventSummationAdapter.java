/*
 * Shows event entries by day. Each child row is built only from its own entry by the shared
 * group-item builder. The day summary is the common summation layout with every part hidden except
 * the event graph in panel four.
 */
package app.overview;

import android.view.View;
import android.view.ViewGroup;

import app.activity.BaseActivity;
import app.adapter.ItemViewHolder;
import app.entry.CompositeEntry;
import app.entry.EntryCategory;
import app.graph.EventGraphWriter;
import app.settings2.SummationResult;
import app.ui.factory.EventListItemBuilder;
import app.ui.icons.ThemeManager;

import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener.SessionType;

import java.util.ArrayList;
import java.util.List;

public class EventSummationAdapter extends SummationAdapter {

    public EventSummationAdapter(BaseActivity activity) {
        super(activity, new EventListItemBuilder(activity), SessionType.Event, EntryCategory.Event);
    }

    @Override
    public ItemViewHolder createChildView(List<CompositeEntry> items, CompositeEntry item,
                                          CompositeEntry next, int position, ViewGroup parent, Boolean showDate) {
        // Ignores items, next, position and showDate, so an event row depends only on the entry
        // itself.
        ItemViewHolder holder = provider.createGroupItem(parent, item, null, null, true, false, false, false, false);
        return holder;
    }

    @Override
    public List<View> createSummationViews(int position, SummationResult sumData,
                                           List<CompositeEntry> items, ViewGroup listView) {
        // Always returns exactly one section, even for a day without events, so in the combined
        // overview the event section is never left out, unlike the nursing and pumping sections.
        EventGraphWriter writer = new EventGraphWriter();
        View section = ThemeManager.getInstance().inflateLayout(R.layout.part_overview_summation, listView, false);

        // The count, total time and third panel are hidden, so only the graph that the writer
        // draws into panel four is visible.
        section.findViewById(R.id.CountView).setVisibility(View.GONE);
        section.findViewById(R.id.SumTimeView).setVisibility(View.GONE);

        section.findViewById(R.id.SumPanel3).setVisibility(View.GONE);

        ViewGroup egraph = section.findViewById(R.id.SumPanel4);
        writer.write(egraph, sumData, false);

        List views = new ArrayList<View>();
        views.add(section);
        return views;
    }
}
