/*
 * Creates or edits an event type, covering its name, color and visibility type, and lists the
 * alarms attached to it. The "Id" extra selects the type: a negative id starts from a default
 * custom type under an Add title, and any other id loads the type from the database and adds a
 * delete button. Each attribute is edited in a picker activity. onActivityResult applies the
 * returned value, saves the type at once through saveEventType and redraws the fields with
 * onTabClicked. The alarm list comes from AlarmScheduler and is queried again when an AddTodo
 * result returns.
 */
package fensano.application.nursing.activities.edit;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.layout.ColorWheelDialog;
import fensano.library.utilities.dialog.CustomAlertDialog;

import app.activity.BaseActivity;
import app.alarm.AlarmListAdapter;
import app.alarm.AlarmScheduler;
import app.base.PageSubActivity;
import app.base.RequestCode;
import app.base.UiEvent;
import app.data2.EventDatabase;
import app.data2.EventDatabaseBase;
import app.entry.CustomEventType;
import app.entry.Entry;
import app.entry.EntryType;
import app.entry.EventRecord;
import app.entry.EventType2;
import app.list.SearchableListAdapter;
import app.ui.icons.RecordIconFactory;
import app.ui.icons.ThemeManager;

public class EditEventTypeActivity extends PageSubActivity {
    /**
     * Type id from the intent; -1 when a new type is being added.
     */
    private long id;
    private AlarmListAdapter adapter = null;
    private EventType2 eventType = null;
    private EventDatabaseBase eventDatabase = EventDatabase.getInstance();

    /**
     * Stores the type, adopts the id that saveEventType returns, then reloads the type so the held
     * object matches the stored row. Name, color and type edits each call this, so a new type is
     * stored as soon as its first attribute changes.
     */
    private void saveEventType() {
        eventType.setId(eventDatabase.saveEventType(
                eventType.getId(),
                eventType.getName(),
                eventType.getColor2(),
                eventType.getSortIndex(),
                true,
                eventType.getGroupId(),
                eventType.getVisibility(),
                true));
        eventType = eventDatabase.getEventTypeById(eventType.getId());
    }

    /**
     * Pass -1 as id to open the page in add mode.
     */
    public static void start(long id, BaseActivity fromThisActivity, RequestCode requestCode) {
        Intent actionIntent = new Intent(fromThisActivity, EditEventTypeActivity.class);
        actionIntent.putExtra("Id", id);
        fromThisActivity.startActivityForResultCode(actionIntent, requestCode);
    }

    @Override
    protected void initLayout(FrameLayout mainFrame, TextView titleView) {
        ThemeManager.getInstance().inflateLayout(R.layout.page_edit_event_type, mainFrame, true);

        // load settings

        this.id = getIntent().getLongExtra("Id", -1);

        // TITLE

        if (id < 0) {
            titleView.setText(R.string.label_add);
        } else {
            titleView.setText(R.string.label_edit);

            // add delete button
            addActionBarButton(R.drawable.ic_action_discard, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // When deleteEventType returns false the page stays open, and the error text
                    // names the type by replacing {ItemName}.
                    if (eventDatabase.deleteEventType(eventType.getId(), true)) {
                        finish();
                    } else {
                        String msg = getResources().getString(R.string.label_error_delete_event)
                                .replace("{ItemName}", eventType.getName());

                        CustomAlertDialog.showAlertWithMessage(EditEventTypeActivity.this,
                                R.string.label_delete, msg, RequestCode.Undefined, true, false, false);
                    }
                }
            });
        }

        // set dataholder
        eventType = CustomEventType.createDefault();
        // For an existing type, its alarms are attached to the loaded type as sub-entries.
        if (id > -1) {
            EventType2 eventEnty = eventDatabase.getEventTypeById(id);
            eventType = eventEnty;

            // add alarms
            for (EventRecord e : AlarmScheduler.getInstance().queryAlarmsByEvent(eventType.getId())) {
                eventType.addSubEntry(e);
            }
        }

        // The adapter gets its own query of the alarms plus the type's id and group id; for a new
        // type these values come from the default type.
        adapter = new AlarmListAdapter(this,
                AlarmScheduler.getInstance().queryAlarmsByEvent(eventType.getId()),
                eventType.getId(),
                eventType.getGroupId());

        ListView listView = (ListView) findViewById(R.id.MainView);
        listView.setAdapter(this.adapter);
        // Forwards the clicked position to the adapter, which handles the click.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EditEventTypeActivity.this.adapter.onItemClicked(position);
            }

        });

        // Fills the name, color and type fields after eventType is set; null is passed because
        // this page edits a type, not an entry.
        onTabClicked(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than OK change nothing, so AddTodo results are also applied only on OK.
        if (resultCode != UiEvent.Ok_Pressed.ordinal()) {
            return;
        }

        // Farbe
        if (requestCode == RequestCode.EditColor.ordinal()) {
            // Without a "Color" extra, the first color-wheel color is used.
            int position = data.getIntExtra("Color",
                    getResources().getColor(R.color.Color_Wheel_Color_0));
            eventType.setColor(position);
            saveEventType();
            onTabClicked(null);

            // Name
        } else if (requestCode == RequestCode.EditName.ordinal()) {
            eventType.setName(data.getStringExtra("Value"));
            saveEventType();
            onTabClicked(null);

            // Type
        } else if (data != null && requestCode == RequestCode.EditType.ordinal()) {
            // The picked value becomes the type's visibility; a missing extra gives 0.
            int position = data.getIntExtra("Value", 0);
            eventType.setVisibility(position);
            saveEventType();
            onTabClicked(null);
        } else if (requestCode == RequestCode.AddTodo.ordinal()) {
            // Queries the alarms again so that one added from the list appears.
            adapter.setAlarms(AlarmScheduler.getInstance().queryAlarmsByEvent(eventType.getId()));
        }
    }

    @Override
    protected void onTabClicked(Entry entry) {
        super.onTabClicked(entry);

        // Name
        TextView textView = (TextView) findViewById(R.id.Edit_TextView);
        // Each redraw rebinds the click listeners; setOnClickListener replaces the previous
        // listener, so handlers never pile up.
        textView.setText(eventType.getName());
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the text editor with the current name; the new name returns as a string
                // under RequestCode.EditName.
                ChangeTextAttributeActivity.startWithKey(
                        EditEventTypeActivity.this,
                        EntryType.Undefined,
                        EditEventTypeActivity.this.getResources().getString(R.string.label_text),
                        eventType.getName(),
                        SearchableListAdapter.MODE_SELECTED,
                        "",
                        RequestCode.EditName);
            }

        });

        // Color
        ImageView viewColor = (ImageView) findViewById(R.id.Edit_ColorView);
        // set color
        RecordIconFactory.setSingleLabel(
                false,
                viewColor,
                "",
                eventType.getColor2());

        viewColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorWheelDialog.startColorWheelDialog(EditEventTypeActivity.this, RequestCode.EditColor);
            }

        });

        // Type
        String typeName = getResources().getString(R.string.label_event_type_0);
        // Only visibility 1 shows the second type label; any other value shows the first.
        if (eventType.getVisibility() == 1) {
            typeName = getResources().getString(R.string.label_event_type_1);
        }

        TextView typeView = (TextView)findViewById(R.id.Edit_TypeView);
        typeView.setText(typeName);
        typeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ValueSelectionActivity in mode 1 picks the type, which returns as an int under
                // RequestCode.EditType.
                ValueSelectionActivity.start(
                        EditEventTypeActivity.this,
                        1,
                        RequestCode.EditType);
            }
        });
    }
}
