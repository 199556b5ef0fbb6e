/*
 * Builds list rows for event records and for the event-type editing list. For the shared row code
 * it flattens an entry into its sorted children and casts each one to an event. It then totals
 * event factors per event-type key, which the base class renders. It sets no durations or amounts,
 * so the base row's left, right and total sum views end up hidden. Separately, createEventItem
 * builds one event-type row whose up and down buttons ask the reorder adapter to move that type.
 */
package app.ui.factory;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.edit.EditEventTypeActivity;

import java.util.ArrayList;
import java.util.List;

import app.activity.BaseActivity;
import app.base.RequestCode;
import app.entry.CompositeEntry;
import app.entry.Entry;
import app.entry.EntryCategory;
import app.entry.EventEntry;
import app.entry.EventType2;
import app.list.ReorderListAdapter;
import app.ui.icons.ButtonStyles;
import app.ui.icons.RecordIconFactory;
import app.ui.icons.ThemeManager;
import app.util2.UiUtils;

public class EventListItemBuilder extends ListItemBuilder {

    public EventListItemBuilder(BaseActivity activity) {
        super(EntryCategory.Event, activity);
    }

    @Override
    protected SectionData buildGroup(Entry entry, boolean group, boolean showTimeUnits) {
        SectionData data = new SectionData();
        // A non-composite entry becomes a one-element list, so the loop below handles both cases
        // the same way.
        List<Entry> list = new ArrayList<Entry>();
        // we have a single parent
        if (entry instanceof CompositeEntry) {
            list = sortChildren((CompositeEntry) entry);
        } else {
            list.add(entry);
        }
        data.entries = list;
        for (int i = 0; i < list.size(); i++) {
            // Every entry reaching this builder must be an event; any other type fails this cast
            // with a ClassCastException.
            EventEntry eventEntry = (EventEntry) list.get(i);

            data.items.add(eventEntry);
            String name = eventEntry.getTypeName();
            // Entries with equal name, kind and type code share one key, so their factors add up:
            // two events of one type with factors 1.0 and 2.0 give a total of 3.0.
            EntryKey key = new EntryKey(name, EntryKey.Kind.Event, eventEntry.getTypeCode2());
            Double previous = 0.0;
            if (data.keyTotals.containsKey(key)) {
                previous = data.keyTotals.get(key);
                data.keyTotals.remove(key);
            }
            data.keyTotals.put(key, previous + eventEntry.getFactor());
        }
        return data;
    }

    @Override
    protected String decorateLeft(String s) {
        // Both decorations return empty text; bindSummary only calls them when a side duration is
        // above zero, which this builder never sets.
        return "";
    }

    @Override
    protected String decorateRight(String s) {
        return "";
    }

    public View createEventItem(ViewGroup parent, final EventType2 type, final ReorderListAdapter adapter) {
        final View itemView = (View) ThemeManager.getInstance().inflateLayout(R.layout.listitem_edit_event, parent, false);
        // Tapping anywhere on the row opens the event-type editor for this type's id, passing
        // RequestCode.Undefined as the request code.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start event type activity
                EditEventTypeActivity.start(type.getId(), activity, RequestCode.Undefined);
            }
        });
        TextView textView = (TextView) itemView.findViewById(R.id.LabelView);
        textView.setText(type.getName());
        ImageView colorView = (ImageView) itemView.findViewById(R.id.Color);
        RecordIconFactory.setSingleRecordIcon(true, colorView, type);


        // Up shows the collapse icon and down shows the expand icon; each button only hands the
        // type to the adapter, which does the reordering.
        ImageView upButton = (ImageView) itemView.findViewById(R.id.UpButton);
        ButtonStyles.setDrawableBackground(upButton, UiUtils.getThemeDrawable(upButton.getContext(), R.attr.icon_action_collapse));
        upButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                adapter.moveUp(type);
            }
        });

        ImageView downButton = (ImageView) itemView.findViewById(R.id.DownButton);
        ButtonStyles.setDrawableBackground(downButton, UiUtils.getThemeDrawable(downButton.getContext(), R.attr.icon_action_expand));
        downButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                adapter.moveDown(type);
            }
        });

        return itemView;
    }
}
