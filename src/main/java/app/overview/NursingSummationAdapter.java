/*
 * Shows food entries by day. Each child row is built from the day's list and position with left
 * and right labels. The summary section shows the meal count, the total duration, the duration of
 * each side and a nursing graph. Days without entries return no section.
 */
package app.overview;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.adapter.ItemViewHolder;
import app.entry.CompositeEntry;
import app.entry.EntryCategory;
import app.graph.NursingGraphWriter;
import app.settings2.SummationResult;
import app.ui.factory.FoodListItemBuilder;
import app.ui.icons.ThemeManager;
import app.ui.PluralLabels;
import app.util2.DateHelper;
import app.util2.UiUtils;

import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener.SessionType;

import java.util.ArrayList;
import java.util.List;

public class NursingSummationAdapter extends SummationAdapter {

    public NursingSummationAdapter(BaseActivity activity) {
        super(activity, new FoodListItemBuilder(activity), SessionType.Nursing, EntryCategory.Food);
    }

    @Override
    public ItemViewHolder createChildView(List<CompositeEntry> items, CompositeEntry item,
                                          CompositeEntry next, int position, ViewGroup parent, Boolean showDate) {
        // Both side labels come from string resources. createEntryView picks the row's entry from
        // items by position, so the item argument is not passed on.
        String labelA = context.getResources().getString(R.string.label_left);
        String labelB = context.getResources().getString(R.string.label_right);

        return UiUtils.createEntryView(provider,
                items, next, position, parent, false, labelA, labelB, null, showDate, false, false);
    }

    @Override
    public List<View> createSummationViews(int position, SummationResult sumData,
                                           List<CompositeEntry> items, ViewGroup listView) {

        Resources res = context.getResources();
        int count = items.size();
        // Returning null tells SummationAdapter and OverviewAdapter.addSectionViews to add nothing
        // for this day.
        if (count == 0) {
            return null;
        }

        View section = ThemeManager.getInstance().inflateLayout(R.layout.part_overview_summation, listView, false);

        String txtCount = PluralLabels.countMeals(count);
        ((TextView) section.findViewById(R.id.CountView)).setText(txtCount);

        // The side totals are read by name from the day's summary and truncated to long before
        // formatting.
        long sumLeft = (long) sumData.getTotalByName("NursingLeft");
        long sumRight = (long) sumData.getTotalByName("NursingRight");

        // The header shows both sides combined: a left total of 600 and a right total of 300 are
        // formatted as one duration of 900.
        String txtDuration = DateHelper.formatDurationBasic((sumLeft + sumRight), true, false);
        ((TextView) section.findViewById(R.id.SumTimeView)).setText(txtDuration);

        // A side with zero total is made INVISIBLE rather than GONE, so it still takes its space
        // and the other side's block stays where it is.
        if (sumLeft > 0) {
            String sumTextVal = res.getString(R.string.label_left) + "\n" + DateHelper.formatDurationBasic((sumLeft), true, false);
            ((TextView) section.findViewById(R.id.Sum_1)).setText(sumTextVal);
        } else {
            section.findViewById(R.id.Sum_1).setVisibility(View.INVISIBLE);
        }

        if (sumRight > 0) {
            String sumTextVal = res.getString(R.string.label_right) + "\n" + DateHelper.formatDurationBasic((sumRight), true, false);
            ((TextView) section.findViewById(R.id.Sum_2)).setText(sumTextVal);
        } else {
            section.findViewById(R.id.Sum_2).setVisibility(View.INVISIBLE);
        }

        // The graph is drawn into panel four from the same day summary.
        ViewGroup egraph = section.findViewById(R.id.SumPanel4);
        NursingGraphWriter writer = new NursingGraphWriter();
        writer.write(egraph, sumData, false);

        List views = new ArrayList<View>();
        views.add(section);
        return views;
    }
}
