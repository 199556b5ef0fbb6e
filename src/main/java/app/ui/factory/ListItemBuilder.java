/*
 * Base class that turns entries into inflated list rows. For each row, bindEntry has the
 * subclass's buildGroup turn the entry into a SectionData, then binds detail rows, the summary
 * panel and the time text from it. Subclasses supply only the grouping and the left and right
 * decorations. Group rows also get expand state, linked comments and a time gap to a neighbouring
 * entry; general rows are built from loose values for one type. Clicks toggle selection through
 * SelectionManager, expand a group, or open an editor activity.
 */
package app.ui.factory;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.activities.edit.EditEntryActivity;
import fensano.application.nursing.activities.edit.EditRunningEntryActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.activity.BaseActivity;
import app.adapter.ItemViewHolder;
import app.data.DatabaseRegistry;
import app.data2.CompositeStore;
import app.data2.EntryRepository;
import app.entry.CompositeEntry;
import app.entry.Entry;
import app.entry.EntryCategory;
import app.entry.EntryType;
import app.entry.EventEntry;
import app.entry.FeedingEntry;
import app.entry.Identity;
import app.ui.icons.RecordIconFactory;
import app.ui.icons.ThemeManager;
import app.util2.DateHelper;
import app.util2.UiUtils;
import app.util2.TextFormatter;
import app.util2.TimerTextHelper;
import app.util2.UnitSettings;
import selection.SelectionManager;

public abstract class ListItemBuilder {
    protected EntryRepository repository;
    /**
     * Both stores are looked up by the category passed to the constructor; commentStore supplies
     * the comments linked to an entry id.
     */
    protected CompositeStore commentStore;
    protected BaseActivity activity = null;
    protected Resources resources = null;

    /**
     * The activity is what editor screens are started from; the general row's click does nothing
     * when it is null.
     */
    public ListItemBuilder(EntryCategory category, BaseActivity activity) {
        this.activity = activity;
        commentStore = DatabaseRegistry.getInstance().getBaseDatabase(category);
        repository = DatabaseRegistry.getInstance().getEntryDatabase(category);
        resources = MyApplication.getAppContext().getResources();
    }


    /**
     * Subclasses fill a SectionData from one entry: its flattened children in entries, the rows to
     * show in items, side durations and per-key totals.
     */
    protected abstract SectionData buildGroup(Entry entry, boolean left, boolean includeDetails);

    protected void bindIcon(ImageView image, List<Entry> entries) {
        RecordIconFactory.setRecordIcons(true, image, entries);
    }

    protected abstract String decorateLeft(String s);

    protected abstract String decorateRight(String s);

    /**
     * Returns empty text unless overridden, so the amount lines that bindSummary appends to the
     * sum texts hold only their line break.
     */
    protected String formatDuration(double duration) {
        return "";
    }

    /**
     * Always makes the view visible; with no next entry the text is cleared, otherwise it shows
     * next's elapsed time since date.
     */
    private void bindAmount(TextView textView, Date date, Entry next) {
        textView.setVisibility(View.VISIBLE);
        if (next == null)
            textView.setText("");
        else {
            long duration = next.getElapsedSince(date);
            String text = DateHelper.formatDurationBasic(duration, false, false);
            textView.setText(text);
        }
    }

    /**
     * With more than one child, a tap flips the detail panel, expand icon and divider, and stores
     * the state on the entry so bindExpandState can restore it when the row is rebuilt. Groups
     * with zero or one child open the editor instead.
     */
    private void toggleExpand(View itemView, final CompositeEntry entry) {
        if (entry.getChildren().size() > 1) {
            View detailView = itemView.findViewById(R.id.DetailView);
            ImageView symbol = (ImageView) itemView.findViewById(R.id.ExpandSymbol);
            View line = itemView.findViewById(R.id.Line_ListView_Above);
            if (detailView.getVisibility() == View.VISIBLE) {
                entry.setExpanded(false);
                symbol.setBackgroundDrawable(UiUtils.getThemeDrawable(symbol.getContext(), R.attr.icon_action_expand));
                detailView.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            } else {
                entry.setExpanded(true);
                symbol.setBackgroundDrawable(UiUtils.getThemeDrawable(symbol.getContext(), R.attr.icon_action_collapse));
                detailView.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
            }
        } else {
            openEditor(entry);
        }
    }

    protected void bindComments(View itemView, final CompositeEntry entry) {
        LinearLayout panelView = (LinearLayout) itemView.findViewById(R.id.CommentList);
        // The panel is emptied first, so binding the same view again does not stack comment views.
        panelView.removeAllViews();
        List<Identity> comments = commentStore.getLinkedComments(entry.getId());
        if (comments.isEmpty()) {
            itemView.findViewById(R.id.CommentLine).setVisibility(View.GONE);
            panelView.setVisibility(View.GONE);
        } else {
            itemView.findViewById(R.id.CommentLine).setVisibility(View.VISIBLE);
            panelView.setVisibility(View.VISIBLE);
            for (Identity comment : comments) {
                TextView textView = (TextView) ThemeManager.getInstance().inflateLayout(R.layout.listitem_general_comment, panelView, false);
                // Each comment view carries the comment id as its tag and shows the comment key as
                // its text.
                textView.setTag(comment.getId());
                textView.setText(comment.getKey());
                panelView.addView(textView);
            }
        }
        // The listener is set even when the panel is hidden; tapping the comments opens the editor
        // for the group.
        panelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditor(entry);
            }
        });
    }

    protected void bindExpandState(View itemView, CompositeEntry entry) {
        View detailView = itemView.findViewById(R.id.DetailView);
        ImageView symbol = (ImageView) itemView.findViewById(R.id.ExpandSymbol);
        View line = itemView.findViewById(R.id.Line_ListView_Above);
        // Without children the inflated defaults are kept. A single child hides the expand
        // controls, since bindDetailViews adds no detail rows for fewer than two items. Larger
        // groups follow the stored expanded flag.
        if (entry.getChildren().isEmpty()) {
            // ok
        } else if (entry.getChildren().size() == 1) {
            detailView.setVisibility(View.GONE);
            symbol.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        } else {
            if (entry.isExpanded()) {
                detailView.setVisibility(View.VISIBLE);
                symbol.setBackgroundDrawable(UiUtils.getThemeDrawable(symbol.getContext(), R.attr.icon_action_collapse));
                line.setVisibility(View.VISIBLE);
            } else {
                detailView.setVisibility(View.GONE);
                symbol.setBackgroundDrawable(UiUtils.getThemeDrawable(symbol.getContext(), R.attr.icon_action_expand));
                line.setVisibility(View.GONE);
            }
        }
    }

    /**
     * For the last row the gap is measured to confirmedEntry instead of next; the text view is
     * found by viewId, so outer and detail diff views share this code.
     */
    public void bindDiffView(View itemView, Entry previous, Entry next, CompositeEntry confirmedEntry, boolean first, boolean last, int viewId) {
        TextView diffView = (TextView) itemView.findViewById(viewId);
        if (last) {
            bindDateDiff(diffView, previous, confirmedEntry);
        } else {
            bindDateDiff(diffView, previous, next);
        }
    }

    /**
     * The gap runs from entry's start time to next, as computed by next.getElapsedSince.
     */
    protected void bindDateDiff(TextView diffView, Entry entry, Entry next) {
        bindAmount(diffView, entry.getStartTime(), next);
    }

    protected void bindDetailViews(Entry entry, View itemView, SectionData sectionData, boolean left, ItemViewHolder leftViewHolder, boolean includeDetails) {
        ViewGroup panel = (LinearLayout) itemView.findViewById(R.id.DetailView);
        // Detail rows are built only for two or more items, with a diff view between each pair:
        // three items give three rows and two diff views.
        if (sectionData.items.size() > 1) {
            for (int i = 0; i < sectionData.items.size(); i++) {
                Entry current = sectionData.items.get(i);
                View listItem = createDataItem(panel, current, left, leftViewHolder, includeDetails);
                panel.addView(listItem);
                // The holder maps each detail entry to the row view built for it.
                if (leftViewHolder != null)
                    leftViewHolder.putView(current, listItem);
                // bind detail diff views
                if (i < sectionData.items.size() - 1) {
                    View diffView = (View) ThemeManager.getInstance().inflateLayout(R.layout.part_diff_view, panel, false);
                    panel.addView(diffView);
                    bindDiffPart(sectionData, current, diffView, i);
                }
            }
        }
    }

    protected void bindDiffPart(SectionData sectionData, Entry previous, View diffView, int i) {
        // Callers only reach this for i below size - 1, so next is always item i + 1, the last
        // flag (i == size) is false and confirmedEntry is never consulted. With three items, i = 0
        // measures item 0 to item 1 and i = 1 measures item 1 to item 2.
        bindDiffView(diffView, previous, i < sectionData.items.size() - 1 ? sectionData.items.get(i + 1) : null, null, i == 0, i == sectionData.items.size(), R.id.DiffViewRight);
    }

    protected View createDataItem(ViewGroup parent, Entry entry, boolean left, ItemViewHolder leftViewHolder, boolean includeDetails) {
        View view = (View) ThemeManager.getInstance().inflateLayout(R.layout.listitem_data, parent, false);
        // A detail row goes through bindEntry again; a plain entry yields a single item, so no
        // nested detail rows are added.
        bindEntry(view, entry, left, leftViewHolder, includeDetails);
        return view;
    }

    public ItemViewHolder createGroupItem(ViewGroup parent, final CompositeEntry entryOld, CompositeEntry entryNew, CompositeEntry confirmedEntry, boolean left, boolean first, boolean last, boolean showDate, boolean includeDetails) {
        ViewGroup itemView = (ViewGroup) ThemeManager.getInstance().inflateLayout(R.layout.listitem_general, parent, false);
        ItemViewHolder holder = new ItemViewHolder(itemView);
        View dataView = itemView.findViewById(R.id.OuterView);
        // The outer view is bound with the holder, so the detail rows created during binding
        // register in it.
        bindEntry(dataView, entryOld, left, holder, includeDetails);

        bindExpandState(itemView, entryOld);
        bindComments(itemView, entryOld);

        // ok becomes false only when the entry is editable and its category's store finds no
        // current record for its profile; such rows also skip the diff view below.
        boolean ok = true;
        if (ok && entryOld.isEditable() && DatabaseRegistry.getInstance().getEntryDatabase(entryOld.getType().getCategory()).findCurrent(entryOld.getProfileRef()) == null) {
            ok = false;
        }
        // an editable entry without a stored counterpart always shows its date
        if (!ok || showDate) {
            TextView dateView = (TextView) itemView.findViewById(R.id.OuterDateView);
            dateView.setText(DateHelper.getInstance().formatDate(entryOld.getStartTime()));
            dateView.setVisibility(View.VISIBLE);
            View line = itemView.findViewById(R.id.LineOuterDateView);
            line.setVisibility(View.VISIBLE);
        }
        // The gap runs from this group's start to entryNew, or to confirmedEntry when last is set.
        if (ok)
            bindDiffView(itemView, entryOld, entryNew, confirmedEntry, first, last, R.id.OuterDiffViewRight);
        return holder;
    }

    /**
     * Builds a row from loose values rather than an Entry: the time of date, a type icon, per-side
     * text with the elapsed time since date, and the gap to nextEntry. Tapping it opens
     * EditRunningEntryActivity for the type.
     */
    public ItemViewHolder createGeneralItem(ViewGroup parent, Entry nextEntry, String foodName, String amountName, Date date, final EntryType type, String description, String unitName, double amount) {
        View itemView = (View) ThemeManager.getInstance().inflateLayout(R.layout.listitem_general, parent, false);

        TextView timeView = (TextView) itemView.findViewById(R.id.DateTime);
        String dateString = DateHelper.getInstance().formatTime(date);
        timeView.setText(dateString);

        ImageView icon = (ImageView) itemView.findViewById(R.id.Icon);
        List<EntryType> list = new ArrayList<>();
        list.add(type);
        RecordIconFactory.setTypeIcons(true, icon, list);

        TextView sumLeft = (TextView) itemView.findViewById(R.id.SumLeft);
        // A type may be on the left side, the right side or both; a side it is not on keeps the
        // layout's text.
        if (type.isLeftSide()) {
            sumLeft.setText(foodName + "\n" + TimerTextHelper.getInstance().elapsedSince(type, date, false));
        }
        TextView sumRight = (TextView) itemView.findViewById(R.id.SumRight);
        if (type.isRightSide()) {
            sumRight.setText(amountName + "\n" + TimerTextHelper.getInstance().elapsedSince(type, date, false));
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null)
                    EditRunningEntryActivity.start(activity, type);
            }
        });

        TextView diffView = (TextView) itemView.findViewById(R.id.OuterDiffViewRight);
        bindAmount(diffView, date, nextEntry);

        // Feeding types get one text line with the time field hidden. The amount shows only when
        // the raw amount is above zero. Bottle feeding converts it to the display volume first,
        // and unitName is appended when non-empty, so an amount of 0 shows just the description.
        if (type.isFeeding()) {
            ViewGroup panelView = (ViewGroup) itemView.findViewById(R.id.DataPanel);
            View v = ThemeManager.getInstance().inflateLayout(R.layout.part_listitem_text, panelView, false);
            panelView.addView(v);

            TextView timeBox = (TextView) v.findViewById(R.id.Time);
            timeBox.setVisibility(View.GONE);
            double displayAmount = amount;
            if (type.isBottleFeeding())
                displayAmount = UnitSettings.getInstance().toDisplayVolumeNullable(amount);
            TextView textView = (TextView) v.findViewById(R.id.Text);
            textView.setText(description);
            if (amount > 0) {
                textView = (TextView) v.findViewById(R.id.Unit);
                String amountText = TextFormatter.getFullPrecisionFormat().format(displayAmount);
                if (unitName != null && !unitName.isEmpty())
                    amountText += " " + unitName;
                textView.setText(amountText);
            }
        }
        ItemViewHolder holder = new ItemViewHolder(itemView);
        return holder;
    }

    protected void bindEntry(View itemView, Entry entry, boolean left, ItemViewHolder leftViewHolder, boolean includeDetails) {
        // buildGroup must run first, because the detail views and the summary both read its
        // SectionData.
        SectionData sectionData = buildGroup(entry, left, includeDetails);
        bindDetailViews(entry, itemView, sectionData, left, leftViewHolder, includeDetails);

        bindSummary(itemView, entry, sectionData.entries, sectionData.leftDuration, sectionData.rightDuration, sectionData.leftAmount, sectionData.rightAmount, sectionData.keyTotals);
        bindDateTime(entry, itemView);
    }

    protected void bindDateTime(Entry entry, View itemView) {
        Date started = entry.getStartTime();
        Date ended = entry.getEndTime();
        Calendar cal = Calendar.getInstance();
        cal.setTime(started);
        TextView timeView = (TextView) itemView.findViewById(R.id.DateTime);
        String timeString = DateHelper.getInstance().formatTime(started);
        // Equal start and end times show a single time instead of a range.
        if (!started.equals(ended))
            timeString += "-" + DateHelper.getInstance().formatTime(ended);

        // Text containing am or pm, as 12-hour formats produce, is set to text size 12; other
        // formats keep the layout's size.
        if (timeString.toLowerCase().contains("am") || timeString.toLowerCase().contains("pm")) {
            timeView.setTextSize(12);
        }
        timeView.setText(timeString);
    }

    protected void bindSummary(View itemView, final Entry entry, List<Entry> entries, int leftDuration, int rightDuration, double amount, double tickets, Map<EntryKey, Double> factors) {
        // turn into list for separate use
        ArrayList<Entry> listEntries = new ArrayList<>(entries);


        // A copy is sorted oldest first for the icons, so the caller's entries keep their order,
        // which the aggregation below still iterates.
        Collections.sort(listEntries, new Comparator<Entry>() {
            public int compare(Entry o1, Entry o2) {
                if (o2.getStartTime().after(o1.getStartTime()))
                    return -1;
                else if (o2.getStartTime().before(o1.getStartTime()))
                    return 1;
                return 0;
            }
        });

        ImageView selectedView = (ImageView) itemView.findViewById(R.id.SelectedIcon);
        RecordIconFactory.setPlaceholderBackground(selectedView);


        ImageView icon = (ImageView) itemView.findViewById(R.id.Icon);
        bindIcon(icon, listEntries);
        // A selected entry swaps its icon for the selection marker and uses the pressed background
        // color; an unselected row keeps the layout defaults.
        if (SelectionManager.getInstance().isSelected(entry)) {
            icon.setVisibility(View.GONE);
            selectedView.setVisibility(View.VISIBLE);
            int color = UiUtils.resolveThemeColor(R.attr.background_list_item_pressed, itemView.getContext());
            itemView.setBackgroundColor(color);
        }
        // Tapping the icon or the marker, or long-pressing the row, toggles selection; the long
        // press returns true, so it is consumed and no click follows.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectionManager.getInstance().toggleSelection(entry);
            }
        });
        selectedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectionManager.getInstance().toggleSelection(entry);
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SelectionManager.getInstance().toggleSelection(entry);
                return true;
            }
        });
        // A plain tap expands or collapses a composite entry and opens the editor for anything
        // else.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entry instanceof CompositeEntry) {
                    toggleExpand(itemView, (CompositeEntry) entry);
                } else {
                    openEditor(entry);
                }
            }
        });

        TextView sumLeft;
        TextView sumRight;
        TextView duration;

        duration = (TextView) itemView.findViewById(R.id.Duration);


        int totalDuration = leftDuration + rightDuration;

        // All three sum views are removed when there is neither duration nor amount, which is
        // always the case for builders that fill only keyTotals.
        if (totalDuration == 0 && amount + tickets == 0) {
            sumLeft = (TextView) itemView.findViewById(R.id.SumLeft);
            sumRight = (TextView) itemView.findViewById(R.id.SumRight);
            sumLeft.setVisibility(View.GONE);
            sumRight.setVisibility(View.GONE);
            duration.setVisibility(View.GONE);
        } else {
            String leftDurationString = DateHelper.formatDurationBasic(leftDuration, false, true);
            if (amount > 0 || tickets > 0) {
                leftDurationString += "\n" + formatDuration(amount);
            }
            String rightDurationString = DateHelper.formatDurationBasic(rightDuration, false, true);
            if (amount > 0 || tickets > 0) {
                rightDurationString += "\n" + formatDuration(tickets);
            }

            sumLeft = (TextView) itemView.findViewById(R.id.SumLeft);
            // A side without duration becomes INVISIBLE rather than GONE, so its space stays
            // reserved. For example, left 600 and right 0 show the decorated left text, an
            // invisible right side, and a total formatted from 600.
            if (leftDuration > 0)
                sumLeft.setText(decorateLeft(leftDurationString));
            else
                sumLeft.setVisibility(View.INVISIBLE);

            sumRight = (TextView) itemView.findViewById(R.id.SumRight);
            if (rightDuration > 0)
                sumRight.setText(decorateRight(rightDurationString));
            else
                sumRight.setVisibility(View.INVISIBLE);

            String bothAmountString = "";
            double combinedAmount = amount + tickets;
            if (combinedAmount > 0) {
                bothAmountString += "\n" + formatDuration(combinedAmount);
            }

            duration.setText(DateHelper.formatDurationBasic(totalDuration, false, true) + bothAmountString);
        }

        // Builds one text row per label. Feeding entries merge by detail name plus source name,
        // adding amounts and durations. Each event entry replaces any earlier row with the same
        // display name instead of adding to it, so the last one in entries order wins.
        Map<String, SummaryRow> aggregated = new HashMap<String, SummaryRow>();
        for (int i = 0; i < entries.size(); i++) {
            Entry current = entries.get(i);
            if (current instanceof FeedingEntry) {
                FeedingEntry fe = (FeedingEntry) current;
                // Values come from entries, not from the DateAdjuster copies that
                // FoodListItemBuilder puts into items.
                String key = fe.getDetailName() + fe.getSourceName();
                if (!aggregated.containsKey(key)) {
                    SummaryRow sr = new SummaryRow();
                    sr.label = fe.getDetailName();
                    sr.amount = fe.getDisplayAmount();
                    sr.unit = fe.getSourceName();
                    sr.duration = fe.getDuration();
                    aggregated.put(key, sr);
                } else {
                    SummaryRow sr = aggregated.get(key);
                    sr.amount += fe.getDisplayAmount();
                    sr.duration += fe.getDuration();
                }
            } else if (current instanceof EventEntry) {
                EventEntry ee = (EventEntry) current;
                SummaryRow sr = new SummaryRow();
                sr.label = ee.getTypeDisplayName();
                // The event value is used only when its type's visibility is 1; otherwise amount
                // stays 0 and no amount text appears.
                if (ee.getType2().getVisibility() == 1)
                    sr.amount = ee.getValue();
                aggregated.put(sr.label, sr);
            }
        }

        ViewGroup panelView = (ViewGroup) itemView.findViewById(R.id.DataPanel);
        if (!aggregated.keySet().isEmpty()) {
            List<SummaryRow> list = new ArrayList<SummaryRow>(aggregated.values());
            // Rows are ordered by label, so panel order does not depend on HashMap iteration.
            Collections.sort(list, new Comparator<SummaryRow>() {
                @Override
                public int compare(SummaryRow lhs,
                                   SummaryRow rhs) {
                    return lhs.label.compareTo(rhs.label);
                }
            });

            for (SummaryRow sr : list) {
                View v = ThemeManager.getInstance().inflateLayout(R.layout.part_listitem_text, panelView, false);
                panelView.addView(v);


                TextView textView = (TextView) v.findViewById(R.id.Text);
                textView.setText(sr.label);
                // Amount and time show only when positive; a zero amount leaves the Unit view
                // untouched, while a zero duration hides the Time view.
                if (sr.amount > 0) {
                    textView = (TextView) v.findViewById(R.id.Unit);
                    String amountText = TextFormatter.getFullPrecisionFormat().format(sr.amount);
                    if (sr.unit != null && !sr.unit.isEmpty())
                        amountText += " " + sr.unit;
                    textView.setText(amountText);
                }
                textView = (TextView) v.findViewById(R.id.Time);
                if (sr.duration > 0)
                    textView.setText(DateHelper.formatDurationAbbrev(sr.duration, true));
                else
                    textView.setVisibility(View.GONE);
            }
        }

        // The expand panel is only ever made visible here, never hidden, so an empty list keeps
        // the layout's default.
        if (entries.size() > 0) {
            itemView.findViewById(R.id.ExpandPanel).setVisibility(View.VISIBLE);
        }
    }

    private void openEditor(Entry group1) {
        EditEntryActivity.startEdit(activity, group1);
    }

    /**
     * Sorts the composite's children list in place, newest start time first, and returns that same
     * list. Equal times compare as 0, and Collections.sort is stable, so such entries keep their
     * order.
     */
    protected List<Entry> sortChildren(CompositeEntry entry) {
        List<Entry> list = entry.getChildren();
        Collections.sort(list, new Comparator<Entry>() {
                    @Override
                    public int compare(Entry lhs, Entry rhs) {
                        if (rhs.getStartTime().after(lhs.getStartTime()))
                            return 1;
                        else if (rhs.getStartTime().before(lhs.getStartTime()))
                            return -1;
                        return 0;
                    }
                }

        );
        return list;
    }

}
