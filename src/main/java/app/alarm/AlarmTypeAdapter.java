/*
 * Supplies the rows for choosing an alarm type: three fixed rows for nursing, pumping and
 * sleeping, followed by one row per event type of the given profile. typeAt and getEventIdAt
 * translate a row position into the daily alarm type and, for event rows, the event type id. Both
 * use the number of fixed rows as the offset into the event types.
 */
package app.alarm;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fensano.application.nursing.R;

import java.util.Arrays;
import java.util.List;

import app.data2.EventDatabase;
import app.entry.EventType;
import app.entry.EventType2;
import app.ui.icons.ThemeManager;

public class AlarmTypeAdapter extends BaseAdapter {
    private final List<Integer> labelIds = Arrays.asList(R.string.label_addon_nursing_feeding,
            R.string.label_pumping, R.string.label_sleeping);
    private final List<EventType2> items;

    public AlarmTypeAdapter(long profileId) {
        items = EventDatabase.getInstance().getEventTypes(profileId);
    }

    /**
     * Every position past the fixed rows maps to Event_Daily; which event it is comes from
     * getEventIdAt.
     */
    public EventType typeAt(int position) {
        switch (position) {
            case 0:
                return EventType.Nursing_Daily;
            case 1:
                return EventType.Pumping_Daily;
            case 2:
                return EventType.Sleeping_Daily;
            default:
                return EventType.Event_Daily;
        }
    }

    /**
     * Fixed rows return -1, the same no-event value the alarm list adapter uses. For example,
     * position 4 reads the second event type, since 4 - 3 = 1.
     */
    public long getEventIdAt(int position) {
        if (position < labelIds.size())
            return -1;
        return items.get(position - labelIds.size()).getId();
    }

    @Override
    public int getCount() {
        return labelIds.size() + items.size();
    }

    @Override
    public Object getItem(int position) {
        if (position < labelIds.size())
            return null;
        return items.get(position - labelIds.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Always inflates a new row. Fixed rows take their label from string resources and event rows
     * from the event type's name.
     */
    @Override
    public View getView(int position, View oldView, ViewGroup parent) {
        Resources res = parent.getResources();

        View view = ThemeManager.getInstance().inflateLayout(R.layout.listitem_alarm, parent, false);
        String recordLabel = (position < labelIds.size()) ?
                res.getString(labelIds.get(position)) : ((EventType2) getItem(position)).getName();
        TextView typeView = (TextView) view.findViewById(R.id.TypeView);
        typeView.setText(recordLabel);
        return view;
    }
}
