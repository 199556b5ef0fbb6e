/*
 * Adds or edits a single event entry within the EditEntryActivity flow. start checks the event
 * license and opens the upgrade page instead when it is missing; otherwise it passes the event
 * type id in the "EventId" extra. createEntry builds a new EventEntry for that type or for a
 * default custom type. onTabClicked fills the text and value fields and binds them to picker
 * activities, whose results return through onActivityResult, update the entry and redraw the
 * fields. saveEntry maps the entry to the storage record and inserts it.
 */
package fensano.application.nursing.activities.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;

import java.util.Date;

import app.activity.BaseActivity;
import app.base.RequestCode;
import app.base.UiEvent;
import app.billing.LicenseManager;
import app.billing.UpgradeActivity;
import app.data2.EventDatabase;
import app.data2.EventDatabaseBase;
import app.entry.CustomEventType;
import app.entry.Entry;
import app.entry.EntryType;
import app.entry.EventEntry;
import app.entry.EventType2;
import app.util2.TextFormatter;

/**
 * Dialog to add/edit events
 */
public class EditEventActivity extends EditEntryActivity {
    EventDatabaseBase eventDatabase = EventDatabase.getInstance();

    /**
     * Event type id from the "EventId" extra; -1 means none was given, and createEntry then uses a
     * default custom type.
     */
    private long eventId = -1;

    public static void start(BaseActivity fromThisActivity, long eventId) {
        // Without an event license the upgrade page opens instead of the editor.
        if (LicenseManager.getInstance().isEnabledFor(EntryType.Event)) {
            Intent actionIntent = new Intent(fromThisActivity, EditEventActivity.class);
            actionIntent.putExtra("EntryType", EntryType.Event.getCode());
            actionIntent.putExtra("EntryTypeComp", EntryType.CompositeEvent.getCode());
            actionIntent.putExtra("IsPause", false);

            // Event
            actionIntent.putExtra("EventId", eventId);

            fromThisActivity.startActivityForResultCode(actionIntent, RequestCode.Undefined);
        } else {
            UpgradeActivity.startUpgradeFor(fromThisActivity, EntryType.Event);
        }
    }

    @Override
    protected Entry createEntry(long startTime) {
        EventType2 eventType;

        // A negative id selects a newly created default custom type; otherwise the type is looked
        // up in the event database.
        if (eventId < 0) {
            eventType = CustomEventType.createDefault();
        } else {
            EventType2 entry = eventDatabase.getEventTypeById(eventId);
            eventType = entry;
        }

        // The entry starts unsaved with id -1, the session's current profile, the current time and
        // a value of 0.0; the chosen type must be a CustomEventType for the cast to succeed.
        EventEntry newEntry = new EventEntry(
                -1,
                (CustomEventType) eventType,
                SessionManager.getInstance().getCurrentProfileId(),
                new Date(),
            0.0);

        return newEntry;
    }

    @Override
    protected long saveEntry() {
        // Copies the editor's entry into the app.data2.EventEntry storage record, which refers to
        // the type only by its id, and returns the id that insertEntry gives back.
        EventEntry entryToSave = (EventEntry)entry;
        app.data2.EventEntry entry = new app.data2.EventEntry(entryToSave.getId(),
                entryToSave.getProfileRef(),
                entryToSave.getStartTime(),
                entryToSave.getType2().getId(),
                entryToSave.getValue());
        return EventDatabase.getInstance().insertEntry(entry, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        EventEntry entry2 = (EventEntry)entry;

        // Only OK results that carry data are applied; EditAmount returns the new value as a
        // double and EditName returns an event type id as a long, both under "Value".
        if (data != null && resultCode == UiEvent.Ok_Pressed.ordinal()) {
            if (requestCode == RequestCode.EditAmount.ordinal()) {
                entry2.setValue(data.getDoubleExtra("Value", 0));
            } else if (requestCode == RequestCode.EditName.ordinal()) {
                long eventTypeId = data.getLongExtra("Value", -1);

                // An id of -1, which is what a missing extra gives, leaves the type unchanged.
                if (eventTypeId > -1) {
                    entry2.setType(EventDatabase.getInstance().getEventTypeById(eventTypeId));
                }
            }
            // Redraws the fields from the updated entry; this runs for any OK result with data,
            // including request codes other than these two.
            onTabClicked(entry2);
        }

        // The base class gets the result after the event-specific fields have been applied.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // read parameter
        eventId = getIntent().getLongExtra("EventId", -1);
        // eventId is read before super.onCreate so that it is already set when the base-class
        // setup runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onTabClicked(Entry entry2) {
        super.onTabClicked(entry2);

        View endDateTV = findViewById(R.id.EndDatePanel);
        // Events have a single time, so the end date panel is hidden; setStartDate and setEndDate
        // both write that same time.
        endDateTV.setVisibility(View.GONE);

        EventEntry entry = (EventEntry)entry2;

        TextView labelTextTV = (TextView) findViewById(R.id.Label_TextView);
        labelTextTV.setText(R.string.label_text);
        labelTextTV.setVisibility(View.VISIBLE);

        EditText textTV = (EditText) findViewById(R.id.Edit_TextView);
        textTV.setText(entry.getTypeName());
        textTV.setVisibility(View.VISIBLE);
        textTV.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Opens ValueSelectionActivity with mode 0; the choice returns under
                // RequestCode.EditName and is handled in onActivityResult as an event type id.
                ValueSelectionActivity.start(EditEventActivity.this, 0, RequestCode.EditName);
            }

        });

        // event types with visibility 1 carry a decimal value
        if (entry.getType2().getVisibility() == 1) {
            View labelViewTV = findViewById(R.id.Label_DecimalView);
            labelViewTV.setVisibility(View.VISIBLE);

            EditText textViewTV = (EditText) findViewById(R.id.Edit_DecimalView);
            // The picker opened on click receives the current value, and the new value returns
            // under RequestCode.EditAmount.
            textViewTV.setText(TextFormatter.getFullPrecisionFormat()
                    .format(entry.getValue()));
            textViewTV.setVisibility(View.VISIBLE);
            textViewTV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ChangeDecimalAttributeActivity.start(
                            EditEventActivity.this,
                            getResources().getString(R.string.label_value),
                            entry.getValue(),
                            RequestCode.EditAmount);
                }

            });
        } else {
            // Types whose visibility is not 1 hide both the decimal label and its field.
            View labelViewTV = findViewById(R.id.Label_DecimalView);
            labelViewTV.setVisibility(View.GONE);

            View textViewTV = findViewById(R.id.Edit_DecimalView);
            textViewTV.setVisibility(View.GONE);
        }
    }

    /**
     * Start and end dates both set the single event time, so whichever date the base class edits
     * becomes the event time.
     */
    @Override
    protected void setEndDate(Date date) {
        EventEntry entry = (EventEntry)this.entry;
        entry.setTime(date);
    }

    @Override
    protected void setStartDate(Date date) {
        EventEntry entry = (EventEntry)this.entry;
        entry.setTime(date);
    }
}
