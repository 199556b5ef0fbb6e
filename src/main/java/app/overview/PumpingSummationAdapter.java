/*
 * Shows pumping entries by day. Child rows are built from the day's list and position with left
 * and right labels. The summary shows the count, the total duration with the total amount, and a
 * duration and amount block for each side that has any duration. The graph panel is hidden, and
 * days without entries return no section.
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
import app.settings2.SummationResult;
import app.ui.factory.CompositeViewFactory;
import app.ui.icons.ThemeManager;
import app.ui.PluralLabels;
import app.measure.MeasurementType;
import app.util2.DateHelper;
import app.util2.UiUtils;
import app.util2.UnitSettings;

import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener.SessionType;

import java.util.ArrayList;
import java.util.List;

public class PumpingSummationAdapter extends SummationAdapter {

    public PumpingSummationAdapter(BaseActivity activity) {
        super(activity, new CompositeViewFactory(activity), SessionType.Pumping, EntryCategory.Pumping);
    }

    @Override
    protected ItemViewHolder createChildView(List<CompositeEntry> items, CompositeEntry item,
                                             CompositeEntry next, int position, ViewGroup parent, Boolean showDate) {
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
        // A day without items contributes no section, so it is skipped in the combined overview.
        if (count == 0) {
            return null;
        }
        UnitSettings.getInstance().getVolumeUnitShort();
        // Amounts are kept as doubles for unit formatting, while durations are truncated to int
        // before being formatted.
        double yAmount = sumData.getTotalByName("PumpingAmount");
        double yAmountLeft = sumData.getTotalByName("PumpingLeftAmount");
        double yAmountRight = sumData.getTotalByName("PumpingRightAmount");
        int yDuration = (int) sumData.getTotalByName("PumpingDuration");
        int yDurationLeft = (int) sumData.getTotalByName("PumpingLeftDuration");
        int yDurationRight = (int) sumData.getTotalByName("PumpingRightDuration");

        View section = ThemeManager.getInstance().inflateLayout(R.layout.part_overview_summation, listView, false);

        String txtCount = PluralLabels.countPumping(count);
        ((TextView) section.findViewById(R.id.CountView)).setText(txtCount);

        String timeString = DateHelper.formatDurationBasic(yDuration, true, false);
        // The header holds two lines, the total duration and then the total amount in the user's
        // volume unit.
        String titleString = timeString + "\n" + UnitSettings.getInstance().formatValue(yAmount, MeasurementType.Pumping);
        ((TextView) section.findViewById(R.id.SumTimeView)).setText(titleString);


        // The left block is filled only when its duration is positive. The
        // right block is filled only when positive. A block left unfilled keeps the layout's own
        // content.
        if (yDurationLeft > 0) {
            // Each side block has three lines: the side label, that side's duration and that
            // side's amount.
            String sumTextVal = res.getString(R.string.label_left) + "\n" + DateHelper.formatDurationBasic(yDurationLeft, true, false) + "\n" + UnitSettings.getInstance().formatValue(yAmountLeft, MeasurementType.Pumping);
            ((TextView) section.findViewById(R.id.Sum_1)).setText(sumTextVal);
        }
        if (yDurationRight > 0) {
            String sumTextVal = res.getString(R.string.label_right) + "\n" + DateHelper.formatDurationBasic(yDurationRight, true, false) + "\n" + UnitSettings.getInstance().formatValue(yAmountRight, MeasurementType.Pumping);
            ((TextView) section.findViewById(R.id.Sum_2)).setText(sumTextVal);
        }

        // Pumping has no graph, so panel four is removed from the layout entirely.
        section.findViewById(R.id.SumPanel4).setVisibility(View.GONE);

        List views = new ArrayList<View>();
        views.add(section);
        return views;
    }
}
