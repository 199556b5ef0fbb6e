/*
 * Builds list rows for pumping entries. buildGroup turns an entry, or the sorted children of a
 * composite, into a SectionData. Its items are the date-adjusted pumping entries, and its left and
 * right sums come from the stored entries. The side decorators then put the side label above each
 * sum. createPumpingItem works on its own: it inflates the row of a running timer, measures each
 * running side against one shared moment and hides the sides that are not running.
 */
package app.ui.factory;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.edit.EditRunningEntryActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.activity.BaseActivity;
import app.adapter.ItemViewHolder;
import app.datahandler.DateAdjuster;
import app.entry.CompositeEntry;
import app.entry.Entry;
import app.entry.EntryCategory;
import app.entry.EntryType;
import app.entry.PumpingEntry;
import app.ui.icons.RecordIconFactory;
import app.ui.icons.ThemeManager;
import app.util2.DateHelper;
import app.util2.TimerTextHelper;

/**
 * Pumping rows: each side's sum shows its time and, below it, its pumped amount. Also builds the
 * row of a running pumping timer, whose sides run on their own.
 */
public class CompositeViewFactory extends ListItemBuilder {
    public CompositeViewFactory(BaseActivity activity) {
        super(EntryCategory.Pumping, activity);
    }

    @Override
    protected SectionData buildGroup(Entry entry, boolean group, boolean showTimeUnits) {
        SectionData data = new SectionData();
        List<Entry> list = new ArrayList<Entry>();
        // we have a single parent
        if (entry instanceof CompositeEntry) {
            // A composite contributes its children in sortChildren order; any other entry becomes
            // a one-element list.
            list = sortChildren((CompositeEntry) entry);
        } else {
            list.add(entry);
        }
        data.entries = list;

        for (int i = 0; i < list.size(); i++) {
            Entry current = list.get(i);
            // Children that are not PumpingEntry stay in entries but are neither added to items
            // nor summed.
            if (current instanceof PumpingEntry) {
                PumpingEntry pe = (PumpingEntry) current;
                // Items get the adjusted copy, while the sums below read pe, the entry as passed
                // in, not peAdjusted.
                PumpingEntry peAdjusted = DateAdjuster.adjustPumpingEntry(pe, group, showTimeUnits);
                data.items.add(peAdjusted);
                // The int sums hold the durations and the double sums the amounts, as bindEntry
                // passes them on.
                if (pe.getType() == EntryType.Pumping_Left) {
                    data.leftDuration += pe.getDuration();
                    data.leftAmount += pe.getAmount3();
                } else if (pe.getType() == EntryType.Pumping_Right) {
                    data.rightDuration += pe.getDuration();
                    data.rightAmount += pe.getAmount3();
                }
            }
        }
        return data;
    }

    @Override
    protected String formatDuration(double amount) {
        // Formats the given value through PumpingEntry.formatAmount instead of as a time.
        return PumpingEntry.formatAmount(amount);
    }

    @Override
    protected String decorateLeft(String s) {
        return resources.getString(R.string.label_left) + "\n" + s;
    }

    @Override
    protected String decorateRight(String s) {
        return resources.getString(R.string.label_right) + "\n" + s;
    }

    /**
     * Row of a running pumping timer. Each running side shows its elapsed time, and Duration their
     * sum; DayPagePumping refreshes the same three views while the timer runs. A click opens the
     * running-entry editor.
     */
    public ItemViewHolder createPumpingItem(ViewGroup parent, Entry nextEntry, final app.data.PumpingEntry running) {
        View itemView = (View) ThemeManager.getInstance().inflateLayout(R.layout.listitem_general, parent, false);

        // The row time is the start of whichever side began first.
        Date start = running.getEarliestStart();
        TextView timeView = (TextView) itemView.findViewById(R.id.DateTime);
        timeView.setText(DateHelper.getInstance().formatTime(start));

        // One shared moment makes both sides and their total refer to the same instant.
        Date now = new Date();
        long totalSeconds = 0;
        List<EntryType> types = new ArrayList<>();

        TextView sumLeft = (TextView) itemView.findViewById(R.id.SumLeft);
        if (running.getLeftStartTime() != null) {
            long leftSeconds = DateHelper.secondsBetween(running.getLeftStartTime(), now);
            // Only running sides count toward the total: left started 300 s ago and right 120 s
            // ago gives 420 s in Duration, and left alone gives 300 s.
            totalSeconds += leftSeconds;
            types.add(EntryType.Pumping_Left);
            sumLeft.setText(resources.getString(R.string.label_left) + "\n" + TimerTextHelper.getInstance().formatElapsed(EntryType.Pumping_Left, leftSeconds, false));
        } else {
            // INVISIBLE keeps the view's space, so the running side stays in its own column.
            sumLeft.setVisibility(View.INVISIBLE);
        }

        TextView sumRight = (TextView) itemView.findViewById(R.id.SumRight);
        if (running.getRightStartTime() != null) {
            long rightSeconds = DateHelper.secondsBetween(running.getRightStartTime(), now);
            totalSeconds += rightSeconds;
            types.add(EntryType.Pumping_Right);
            sumRight.setText(resources.getString(R.string.label_right) + "\n" + TimerTextHelper.getInstance().formatElapsed(EntryType.Pumping_Right, rightSeconds, false));
        } else {
            sumRight.setVisibility(View.INVISIBLE);
        }

        TextView duration = (TextView) itemView.findViewById(R.id.Duration);
        duration.setText(TimerTextHelper.getInstance().formatElapsed(EntryType.Pumping_Both, totalSeconds, false));

        ImageView icon = (ImageView) itemView.findViewById(R.id.Icon);
        // types holds only the running sides, left before right.
        RecordIconFactory.setTypeIcons(true, icon, types);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an activity the click does nothing.
                if (activity != null)
                    EditRunningEntryActivity.start(activity, running.getSide());
            }
        });

        // Gap to the next row; without one the text stays empty.
        TextView diffView = (TextView) itemView.findViewById(R.id.OuterDiffViewRight);
        // The gap view is always shown; it is only its text that may be empty.
        diffView.setVisibility(View.VISIBLE);
        if (nextEntry == null)
            diffView.setText("");
        else
            diffView.setText(DateHelper.formatDurationBasic(nextEntry.getElapsedSince(start), false, false));

        return new ItemViewHolder(itemView);
    }
}
