/*
 * Binds one entry's time, notes and left/right side to a time field, a notes field and two radio
 * buttons, and writes edits back through MainDatabase.updateProfile. bind must run first to fill
 * the widgets and hook the time picker. onActivityResult returns the picked time into the shared
 * time field, and save reads the widgets and then reloads the entry.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import fensano.application.nursing.activities.edit.ChangeTimeActivity;

import java.util.Calendar;
import java.util.Date;

import app.base.RequestCode;
import app.base.UiEvent;
import app.data.DatabaseRegistry;
import app.data2.MainDatabase;
import app.entry.NoteEntry;
import app.util2.DateHelper;

public class FeedEditor {

    private final MainDatabase nursingDb;
    /**
     * Starts as the current moment and is replaced by the entry's date when it has one; bind, save
     * and onActivityResult all share it.
     */
    private Date time;
    private final Activity activity;
    private final EditText notesField;
    private final TextView timeField;
    private final RadioButton leftSideButton;
    private final RadioButton rightSideButton;
    private NoteEntry entry;

    public FeedEditor(Activity fragment, NoteEntry profile,
                      TextView timeField, EditText notesField,
                      RadioButton leftSideButton,
                      RadioButton rightSideButton) {
        this.nursingDb =  DatabaseRegistry.getInstance().getDatabase();
        this.time = new Date();
        this.activity = fragment;
        this.entry = profile;
        this.notesField = notesField;
        this.timeField = timeField;
        this.leftSideButton = leftSideButton;
        this.rightSideButton = rightSideButton;

        if (profile.getDate() != null)
            time = profile.getDate();
    }

    public void bind() {
        timeField.setText(DateHelper.getInstance().formatDate(this.time));
        timeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker at the current time in milliseconds; the answer comes back
                // through onActivityResult under RequestCode.DatePicker.
                ChangeTimeActivity.start(activity, 2, time.getTime(), false, true, RequestCode.DatePicker);
            }
        });
        notesField.setText(entry.getName());
        // Component id 0 checks the left button, 1 checks the right one, and any other id leaves
        // both unchecked.
        leftSideButton.setChecked(entry != null ? entry.getComponentId() == 0 : false);
        rightSideButton.setChecked(entry != null ? entry.getComponentId() == 1 : false);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results are matched by enum ordinals, so another request code or a result other than
        // Ok_Pressed leaves the time unchanged.
        if (requestCode == RequestCode.DatePicker.ordinal() && resultCode == UiEvent.Ok_Pressed.ordinal()) {
            Calendar c = Calendar.getInstance();
            // A missing "Time" extra yields 0, the epoch.
            c.setTimeInMillis(data.getLongExtra("Time", 0));
            time = c.getTime();
            timeField.setText(DateHelper.getInstance().formatDate(time));
        }
    }

    public void save() {
        // Right wins if both are checked, and neither checked gives 2; for example, left only
        // gives 0.
        int lastPosition = rightSideButton.isChecked() ? 1 : leftSideButton.isChecked() ? 0 : 2;
        nursingDb.updateProfile(
            entry.getId(), notesField.getText().toString(), 
                time.getTime(), entry.getTimestamp(), lastPosition, false, true);
        // Reloads so the held entry matches the stored row, including the timestamp passed on the
        // next save.
        entry = nursingDb.getProfile(entry.getId());
    }
}
