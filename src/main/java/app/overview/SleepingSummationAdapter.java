/*
 * Shows sleeping and crying entries by day. Child rows are built from the day's list and position
 * with sleeping and crying labels. The summary counts, per day, the composites that contain
 * sleeping and those that contain crying, and shows each count with its total duration. The second
 * line of a type is hidden when no composite contains it. A day whose two totals are both zero
 * returns no section.
 */
package app.overview;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.adapter.ItemViewHolder;
import app.entry.CompositeEntry;
import app.entry.Entry;
import app.entry.EntryCategory;
import app.entry.EntryType;
import app.settings2.SummationResult;
import app.ui.factory.SleepListItemBuilder;
import app.ui.icons.ThemeManager;
import app.ui.PluralLabels;
import app.util2.DateHelper;
import app.util2.UiUtils;

import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener.SessionType;

import java.util.ArrayList;
import java.util.List;

public class SleepingSummationAdapter extends SummationAdapter {

    public SleepingSummationAdapter(BaseActivity activity) {
        super(activity, new SleepListItemBuilder(activity), SessionType.Sleeping, EntryCategory.Sleeping);
    }

    @Override
    protected ItemViewHolder createChildView(List<CompositeEntry> items, CompositeEntry item,
                                             CompositeEntry next, int position, ViewGroup parent, Boolean showDate) {
        String labelA = context.getResources().getString(R.string.label_sleeping);
        String labelB = context.getResources().getString(R.string.label_crying, showDate);

        // EntryType.Sleeping is passed so that the row builder can tell the sleeping part from the
        // crying part.
        return UiUtils.createEntryView(provider,
                items, next, position, parent, false, labelA, labelB, EntryType.Sleeping, showDate, false, false);
    }

    @Override
    public List<View> createSummationViews(int position, SummationResult sumData,
                                           List<CompositeEntry> items, ViewGroup listView) {

        Resources res = context.getResources();

        // The layout is inflated before the check below, so a day with both totals at zero
        // discards it and returns null.
        View section = ThemeManager.getInstance().inflateLayout(R.layout.part_overview_summation_sleeping, listView, false);

        int sumSleeping = (int) sumData.getTotalByName("Sleeping");
        int sumCrying = (int) sumData.getTotalByName("Crying");

        if (sumSleeping == 0 && sumCrying == 0) {
            return null;
        }

        // The counts are of composites, not of child entries. A composite whose children are
        // Sleeping, Sleeping and Crying adds one to each count, because each flag stops a second
        // increment for the same composite.
        int countSleeping = 0;
        int countCrying = 0;

        for (Entry item : items) {
            // The list is typed as CompositeEntry, so this check only skips null elements.
            if (!(item instanceof CompositeEntry)) {
                continue;
            }

            boolean addedSleeping = false;
            boolean addedCrying = false;

            for (Entry subItem : ((CompositeEntry) item).getChildren()) {
                if (!addedSleeping && subItem.getType() == EntryType.Sleeping) {
                    countSleeping++;
                    addedSleeping = true;
                } else if (!addedCrying && subItem.getType() == EntryType.Crying) {
                    countCrying++;
                    addedCrying = true;
                }
            }
        }

        // Without a sleeping composite the count line is hidden, and the total time view keeps its
        // layout content.
        if (countSleeping > 0) {
            String txtCount = PluralLabels.countSleeping(countSleeping);
            ((TextView) section.findViewById(R.id.CountView)).setText(txtCount);
            ((TextView) section.findViewById(R.id.CountView)).setVisibility(View.VISIBLE);
            String txtDuration = DateHelper.formatDurationBasic(sumSleeping, true, false);
            ((TextView) section.findViewById(R.id.SumTimeView)).setText(txtDuration);
        } else {
            ((TextView) section.findViewById(R.id.CountView)).setVisibility(View.GONE);
        }

        // Crying uses the second pair of views in the same way, with the count hidden when no
        // composite contains crying.
        if (countCrying > 0) {
            String txtCount = PluralLabels.countCrying(countCrying);
            ((TextView) section.findViewById(R.id.CountView2)).setText(txtCount);
            ((TextView) section.findViewById(R.id.CountView2)).setVisibility(View.VISIBLE);
            String txtDuration = DateHelper.formatDurationBasic(sumCrying, true, false);
            ((TextView) section.findViewById(R.id.SumTimeView2)).setText(txtDuration);
        } else {
            ((TextView) section.findViewById(R.id.CountView2)).setVisibility(View.GONE);
        }


        List views = new ArrayList<View>();
        views.add(section);
        return views;
    }
}
