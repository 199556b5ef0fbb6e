/*
 * Builds the day header row for adapters that show a per-day summary. Each call inflates a new
 * overview row and binds the date cell. It then asks the subclass for summary sections, passing
 * the group's cached summary and day items, and adds them to the summation panel in the order
 * returned.
 */
package app.overview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.entry.CompositeEntry;
import app.entry.EntryCategory;
import app.settings2.SummationResult;
import app.ui.factory.ListItemBuilder;
import app.ui.icons.ThemeManager;
import app.util2.UiUtils;

import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener.SessionType;

import java.util.Date;
import java.util.List;

public abstract class SummationAdapter extends BaseOverviewAdapter {

    public SummationAdapter(Context parentContext, ListItemBuilder provider, SessionType overviewType, EntryCategory category) {
        super(parentContext, provider, overviewType, category);
    }

    @Override
    public View getGroupView(int itemPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Date date = getDates().get(itemPosition);

        // A new layout is inflated on every call instead of reusing convertView, so the sections
        // added below always go into an empty panel.
        View layout = ThemeManager.getInstance().inflateLayout(R.layout.listitem_overview, parent, false);

        UiUtils.bindDateCell(null, date, layout, false);

        // Summation
        ViewGroup rootView = layout.findViewById(R.id.SummationPanel);
        // A null list adds no sections, and any null element in the list is skipped.
        List<View> sections = createSummationViews(itemPosition, (SummationResult)getGroup(itemPosition), getDayItemsAt(itemPosition), parent);
        if (sections != null) {

            for (View section : sections) {
                if (section != null) {
                    rootView.addView(section);
                }
            }

        }

        return layout;
    }

    /**
     * Returns the views to stack under the day's date, or null when the day has nothing to show.
     */
    protected abstract List<View> createSummationViews(int position, SummationResult sumData,
                                                       List<CompositeEntry> items, ViewGroup listView);

}
