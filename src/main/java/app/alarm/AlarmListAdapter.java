/*
 * Backs the list of alarm records shown on a screen hosted by a BaseActivity. When built with an
 * event id other than -1, the list gets one extra last row that opens the dialog for adding a
 * daily alarm for that event. With -1, every row is an alarm, and each row also shows the alarm's
 * event type name or type label. Tapping an alarm row opens its edit dialog. Each row's delete
 * button removes the alarm from the shared list, asks AlarmScheduler to cancel and delete it, and
 * refreshes the view.
 */
package app.alarm;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.alarms.EditAlarmDialog;

import java.util.List;

import app.activity.BaseActivity;
import app.base.RequestCode;
import app.data2.EventDatabase;
import app.data2.EventDatabaseBase;
import app.entry.EventRecord;
import app.entry.EventType;
import app.ui.icons.ButtonStyles;
import app.ui.icons.ThemeManager;
import app.util2.DateHelper;
import app.util2.UiUtils;

public class AlarmListAdapter extends BaseAdapter {
    private final BaseActivity host;
    private List<EventRecord> alarms;
    /**
     * Event the alarms belong to; -1 means the list is not tied to one event, and the constructor
     * derives noEvent from this.
     */
    private long eventId = -1;
    private long profileId = -1;
    /**
     * True when eventId is -1. It decides whether getCount, getView and onItemClicked reserve a
     * trailing add row, and which row layout is inflated.
     */
    private boolean noEvent = false;
    /**
     * Looked up once at construction and used only to resolve event type names in the no-event row
     * layout.
     */
    private EventDatabaseBase settings = EventDatabase.getInstance();

    public AlarmListAdapter(BaseActivity host, List<EventRecord> alarms, long eventId, long profileId) {
        this.host = host;
        this.alarms = alarms;
        noEvent = this.noEvent;
        this.eventId = eventId;
        this.noEvent = (eventId == -1);
        this.profileId = profileId;
    }

    /**
     * The last position is the add row only when an event is set. For example, with 3 alarms and
     * an event, position 3 opens the add dialog and positions 0 to 2 edit alarms. The request code
     * lets the host recognise the dialog's result.
     */
    public void onItemClicked(int position) {
        int pos = getCount();
        if (!noEvent && position == (pos - 1)) {
            EditAlarmDialog.openForType(host, EventType.Event_Daily, eventId, profileId, RequestCode.AddTodo);
            notifyDataSetChanged();
        } else {
            final EventRecord alarm = alarms.get(position);
            EditAlarmDialog.openEdit(host, alarm.getId(), RequestCode.AddTodo);
        }
    }

    /**
     * Stores the given list itself, so deletes made by row buttons later remove from this same
     * list.
     */
    public void setAlarms(List<EventRecord> alarms) {
        this.alarms = alarms;
        notifyDataSetChanged();
    }

    /**
     * With an event set, one extra slot is counted for the add row, so an empty alarm list still
     * shows that single row.
     */
    @Override
    public int getCount() {
        if (noEvent)
            return alarms.size();
        else
            return alarms.size() + 1;
    }

    /**
     * Rows are built straight from the alarms list in getView, so no item object is returned here.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds the trailing add row from the themed button layout, labelled with the add text.
     */
    private View createAddView(Resources res, ViewGroup parent) {
        TextView item = (TextView) ThemeManager.getInstance().inflateLayout(R.layout.listitem_button, parent, false);
        item.setText(R.string.label_add_todo);

        return item;
    }

    /**
     * Builds one alarm row. In the no-event layout, event alarms show the event type's name,
     * looked up by the alarm's value, and other alarms show their type label.
     */
    private View createAlarmView(Resources res, final EventRecord alarm, ViewGroup parent) {
        View item;
        if (noEvent)
            item = ThemeManager.getInstance().inflateLayout(R.layout.listitem_alarm_name, parent, false);
        else
            item = ThemeManager.getInstance().inflateLayout(R.layout.listitem_alarm, parent, false);

        if (noEvent) {
            TextView nameView = item.findViewById(R.id.NameView);
            EventType type = alarm.getType();
            String name = type.isEvent() ? settings.getEventTypeById(alarm.getValue()).getName() : type.getLabel();
            nameView.setText(name);
        }

        TextView typeView = item.findViewById(R.id.TypeView);
        typeView.setText(alarm.getTypeLabel());
        TextView dateView = item.findViewById(R.id.DateView);
        // Interval alarms hide the time, since their firing time is derived from a reference entry
        // plus an offset rather than a stored clock time.
        if (alarm.getType().isInterval()) {
            dateView.setVisibility(View.GONE);
        } else {
            dateView.setVisibility(View.VISIBLE);
            dateView.setText(DateHelper.getInstance().formatTime(alarm.getTime()));
        }
        TextView infoView = item.findViewById(R.id.InfoView);
        infoView.setText(alarm.getDayLabel());

        ImageView deleteButton = item.findViewById(R.id.DeleteButton);
        ButtonStyles.setLayeredBackground(deleteButton, UiUtils.getThemeDrawable(deleteButton.getContext(), R.attr.icon_action_discard));
        // The listener captures this row's record, so deletion targets that record rather than a
        // position that may have shifted after earlier removals.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarms.remove(alarm);
                AlarmScheduler.getInstance().deleteAlarm(alarm.getId());
                notifyDataSetChanged();
            }
        });

        return item;
    }

    /**
     * oldView is not reused; every call inflates a fresh row.
     */
    @Override
    public View getView(int position, View oldView, ViewGroup parent) {
        Resources res = host.getResources();

        int pos = getCount();
        if (!noEvent && position == (pos - 1))
            return createAddView(res, parent);
        else
            return createAlarmView(res, alarms.get(position), parent);
    }
}
