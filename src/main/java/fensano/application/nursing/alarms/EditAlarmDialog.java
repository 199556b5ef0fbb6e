/*
 * Full-screen editor for one reminder: either an existing alarm loaded by id, or a new one built
 * from the type, event id and profile passed in. Choosing a frequency (interval, daily, weekly or
 * monthly) writes it into the alarm's type at once. The weekday, month day, interval and time come
 * from spinners, the interval field and the time picker, and onActivityResult applies results from
 * the time, interval and subtype pickers. Add passes everything to AlarmScheduler.saveAlarm,
 * storing the weekday, month day or interval minutes in one position value. openEdit and
 * openForType are the entry points, and both divert to an upgrade screen when event reminders are
 * not licensed.
 */
package fensano.application.nursing.alarms;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.activities.edit.ChangeTimeActivity;
import fensano.application.nursing.activities.edit.ValueSelectionActivity;
import fensano.application.nursing.navigation.options.ChangeDurationActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.activity.BaseActivity;
import app.alarm.AlarmScheduler;
import app.base.RequestCode;
import app.base.UiEvent;
import app.billing.LicenseManager;
import app.billing.UpgradeActivity;
import app.entry.EntryType;
import app.entry.EventRecord;
import app.entry.EventType;
import app.ui.icons.ButtonStyles;
import app.util2.AppLogger;
import app.util2.DateHelper;

public class EditAlarmDialog extends BaseActivity {
    /**
     * Stays null if neither an id nor a profile was given; onCreate then finishes before any view
     * uses it.
     */
    private EventRecord alarm = null;
    /**
     * Interval length in minutes, 60 unless an interval alarm supplies its own; for interval
     * alarms it is saved as the position value.
     */
    private int intervalMinutes = 60;
    
    private void setOptionStyle(TextView button, boolean isPressed) {
        if (isPressed) {
            ButtonStyles.setPressedBackground(button);
        } else {
            ButtonStyles.applyDefaultBackground(button);
        }
    }

    /**
     * Splits minutes into hours and the remainder: 135 gives 2 and 15, shown as the hour label, a
     * space, then the minute label. 60 shows only hours, and 0 leaves the label empty. Each call
     * also attaches the click listener again, which opens the duration picker with the current
     * intervalMinutes.
     */
    private void showInterval(int minutes) {
        Resources r = MyApplication.getAppContext().getResources();
        
        int hours = minutes / 60;
        minutes -= hours * 60;
        
        String label = "";
        if (hours > 0) {
        	label = hours + r.getString(R.string.label_options_hour);
        }
        if (minutes > 0) {
        	if (!label.isEmpty())
        		label += " ";
        	label += minutes + r.getString(R.string.label_options_min);
        }

        TextView c = (TextView) findViewById(R.id.MinHourButton);
        ButtonStyles.applyDefaultBackground(c);
        c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               	ChangeDurationActivity.start(EditAlarmDialog.this, intervalMinutes, RequestCode.IntervalChanged);
            }
        });
        c.setText(label);
    }
    
    /**
     * Keeps the alarm's category and swaps only the frequency, so the alarm's type changes right
     * away, before Add is pressed.
     */
    private void selectDaily() {
    	alarm.setType(EventType.resolve(alarm.getType().getCategory(), EventType.Frequency.Daily));

        showSection(false, true, false, false);
    }
    
    private void selectInterval() {
    	alarm.setType(EventType.resolve(alarm.getType().getCategory(), EventType.Frequency.Interval));

        showSection(true, false, false, false);
    }
    
    /**
     * Shows the section for the chosen frequency and highlights its button. The time row is hidden
     * only for interval, and daily has no section of its own beyond that time row.
     */
    private void showSection(boolean isInterval, boolean isDaily, boolean isWeekly, boolean isMonthly) {
        View time = findViewById(R.id.TimeLayout);
        View weekly = findViewById(R.id.WeeklyLayout);
        View monthly = findViewById(R.id.MonthlyLayout);
        View interval = findViewById(R.id.IntervalLayout);
        TextView daily = (TextView) findViewById(R.id.Daily);
        TextView week = (TextView) findViewById(R.id.Weekly);
        TextView month = (TextView) findViewById(R.id.Monthly);
        TextView minhour = (TextView)findViewById(R.id.Interval);
        TextView labelDayOfMonth = (TextView) findViewById(R.id.LabelDayOfMonth);
        // The day-of-month caption is reset to its fixed label plus a colon on every call.
        labelDayOfMonth.setText(getResources().getString(R.string.label_day_of_month_1)+":");

        time.setVisibility((isDaily||isWeekly||isMonthly)?View.VISIBLE:View.GONE);

        setOptionStyle(daily, isDaily);
        weekly.setVisibility((isWeekly)?View.VISIBLE:View.GONE);
        setOptionStyle(week, isWeekly);
        monthly.setVisibility((isMonthly)?View.VISIBLE:View.GONE);
        setOptionStyle(month, isMonthly);
        interval.setVisibility((isInterval)?View.VISIBLE:View.GONE);
        setOptionStyle(minhour, isInterval);
    }

    private void selectMonthly() {
    	alarm.setType(EventType.resolve(alarm.getType().getCategory(), EventType.Frequency.Monthly));

        showSection(false, false, false, true);
    }

    private void selectWeekly() {
    	alarm.setType(EventType.resolve(alarm.getType().getCategory(), EventType.Frequency.Weekly));

        showSection(false, false, true, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_alarm);

        final Intent intent = getIntent();
        long alarmRef = intent.getLongExtra("AlarmId", -1);
        // -1 means a new alarm, whose type defaults to Event_Daily when no AlarmType extra is
        // given.
        if (alarmRef == -1) {
            EventType type = EventType.fromCode(intent.getIntExtra("AlarmType", EventType.Event_Daily.getCode()));
            long eventId = intent.getLongExtra("EventTypeId", -1);
            long profileRef = intent.getLongExtra("ProfileRef", -1);
            // Without a profile the alarm stays null and the screen closes below.
            if (profileRef != -1) {
                // A new alarm starts at 08:00 on the epoch date, and only its time of day is
                // displayed.
                alarm = new EventRecord(-1, DateHelper.getInstance().parseExportDate("01.01.1970 08:00:00"), type, -1, eventId, profileRef, null);
            }
        } else {
            alarm = AlarmScheduler.getInstance().findAlarm(alarmRef);
        }

        if (alarm == null) {
        	AppLogger.logWithClassName(this, "alarm in null!");
        	finish();
        	return;
        }
        TextView start = (TextView)findViewById(R.id.StartTime);
        start.setText(DateHelper.getInstance().formatTime(alarm.getTime()));
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               	ChangeTimeActivity.start(EditAlarmDialog.this, 0, alarm.getTime().getTime(), true, false, RequestCode.EditDate);
            }
        });
        Spinner dayOfWeek = (Spinner) findViewById(R.id.DayOfWeek);
        List<String> dayLables = new ArrayList<String>();
        dayLables.add(getResources().getString(R.string.label_monday));
        dayLables.add(getResources().getString(R.string.label_tuesday));
        dayLables.add(getResources().getString(R.string.label_wednesday));
        dayLables.add(getResources().getString(R.string.label_thursday));
        dayLables.add(getResources().getString(R.string.label_friday));
        dayLables.add(getResources().getString(R.string.label_saturday));
        dayLables.add(getResources().getString(R.string.label_sunday));
        ArrayAdapter dayAdapter = new ArrayAdapter<String>(dayOfWeek.getContext(),R.layout.item_text, dayLables);
        dayAdapter.setDropDownViewResource(R.layout.item_text);
        dayOfWeek.setAdapter(dayAdapter);
        // The stored index is the weekday position, 0 for Monday through 6 for Sunday, matching
        // the label order above.
        if (alarm.getType().isWeekly() && alarm.getIndex() > -1)
            dayOfWeek.setSelection(alarm.getIndex());
        
        Spinner dayOfMonth = (Spinner)findViewById(R.id.DayOfMonth);
        List<String> monthDays = new ArrayList<String>();
        // Labels run from 1 to 31, so spinner position 0 means day 1; the position, not the day
        // number, is what gets saved.
        for(int i = 1; i < 32; i++){
            monthDays.add(""+i);
        }
        ArrayAdapter dayOfMonthAdapter = new ArrayAdapter<String>(dayOfMonth.getContext(), R.layout.item_text, monthDays);
        dayOfMonthAdapter.setDropDownViewResource(R.layout.item_text);
        dayOfMonth.setAdapter(dayOfMonthAdapter);
        if (alarm.getType().isMonthly() && alarm.getIndex() > -1)
            dayOfMonth.setSelection(alarm.getIndex());       
        
        TextView minHour = (TextView)findViewById(R.id.Interval);
        TextView daily = (TextView) findViewById(R.id.Daily);
        TextView weekly = (TextView) findViewById(R.id.Weekly);
        TextView monthly = (TextView) findViewById(R.id.Monthly);

        // For interval alarms the index holds the minutes, which replace the default of 60.
        if (alarm.getType().isInterval() && alarm.getIndex() != -1)
        	intervalMinutes = alarm.getIndex();

        
        showInterval(intervalMinutes);

        // Weekly and monthly choices are offered only for event alarms; other alarms can pick
        // interval or daily.
        if (alarm.getType().isEvent()) {
        	weekly.setVisibility(View.VISIBLE);
        	monthly.setVisibility(View.VISIBLE);
        } else {
        	weekly.setVisibility(View.GONE);
        	monthly.setVisibility(View.GONE);
        }

        ButtonStyles.applyDefaultBackground(minHour);
        minHour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectInterval();
            }
        });

        ButtonStyles.applyDefaultBackground(daily);
        daily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectDaily();
            }
        });

        ButtonStyles.applyDefaultBackground(weekly);
        weekly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectWeekly();
            }
        });
                
        ButtonStyles.applyDefaultBackground(monthly);
        monthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectMonthly();
            }
        });
                
        findViewById(R.id.Button_Cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });
        ((TextView)findViewById(R.id.Button_Add)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With an Unknown type nothing is saved and no result is set.
                if (alarm.getType() == EventType.Unknown) {
                    finish();
                    return;
                }
                
                // Daily alarms save position 0; monthly saves the month-day position, weekly the
                // weekday position, and interval the minutes.
                int pos = 0;
                if (alarm.getType().isMonthly())
                    pos = ((Spinner)findViewById(R.id.DayOfMonth)).getSelectedItemPosition();
                else if (alarm.getType().isWeekly())
                        pos = ((Spinner) findViewById(R.id.DayOfWeek)).getSelectedItemPosition();
                else if (alarm.getType().isInterval()) {
                	pos = intervalMinutes;
                }
                
                // alarmRef is -1 for a new alarm, so saveAlarm receives the same id the screen was
                // opened with.
                AlarmScheduler.getInstance().saveAlarm(alarmRef, alarm.getType(), alarm.getTime(),
                        pos, alarm.getValue(), alarm.getLinkedId(), alarm.getSubtype());

                finishWithResult(UiEvent.Ok_Pressed);
                finish();
            }
        });
        TextView alarmEntryType = (TextView)findViewById(R.id.AlarmEntryType);
        ButtonStyles.applyDefaultBackground(alarmEntryType);
        
        // An empty subtype list hides the picker and its caption and puts both reminder texts into
        // Text2; otherwise a missing subtype defaults to the first one listed.
        java.util.List<EventType.Category> types = EventType.Category.listFor(alarm.getType().getCategory());
        if (types.isEmpty()) {
        	alarmEntryType.setVisibility(View.GONE);
        	findViewById(R.id.Text3).setVisibility(View.GONE);
            String text = getResources().getString(R.string.label_reminder_2) + " "
            		+ getResources().getString(R.string.label_reminder_3);
        	TextView label = (TextView)findViewById(R.id.Text2);
        	label.setText(text);
        } else {

            if (alarm.getSubtype() == null)
            	alarm.setSubtype(types.get(0));
           
        	alarmEntryType.setText(EventType.Category.getLabel(alarm.getSubtype()));
        	alarmEntryType.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View view) {
        			ValueSelectionActivity.start(EditAlarmDialog.this, 6, RequestCode.AlarmEntryTypeChanged);
        		}
        	});
        }
        
        
        // Applies the loaded type once so the matching section and button are shown; a type with
        // none of these frequencies leaves every section as laid out.
        if (alarm.getType().isInterval())
        	selectInterval();
        else if (alarm.getType().isDaily())
            selectDaily();
        else if (alarm.getType().isWeekly())
            selectWeekly();
        else if (alarm.getType().isMonthly())
            selectMonthly();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each branch needs both its own request code and Ok_Pressed; if the Time extra is absent,
        // it falls back to 0, the epoch.
        if (requestCode == RequestCode.EditDate.ordinal() && resultCode == UiEvent.Ok_Pressed.ordinal()){
            Date date = new Date(data.getLongExtra("Time", 0));
            alarm.setTime(date);
            TextView start = (TextView)findViewById(R.id.StartTime);
            start.setText(DateHelper.getInstance().formatTime(date));
        }
        if (requestCode == RequestCode.AlarmEntryTypeChanged.ordinal() && resultCode == UiEvent.Ok_Pressed.ordinal()) {
        	// A missing Value extra maps to Category.Unknown.
        	EventType.Category category = EventType.Category.fromCode(data.getIntExtra("Value", EventType.Category.Unknown.getCode()));
        	alarm.setSubtype(category);
        	TextView alarmEntryType = (TextView)findViewById(R.id.AlarmEntryType);
        	alarmEntryType.setText(EventType.Category.getLabel(category));
        }
        
        if (requestCode == RequestCode.IntervalChanged.ordinal() && resultCode == UiEvent.Ok_Pressed.ordinal()) {
        	// A missing Minutes extra keeps the current interval.
        	int minutes = data.getIntExtra("Minutes", intervalMinutes);
        	intervalMinutes = minutes;
        	showInterval(minutes);
        }
        
        // Runs after every returned result, including cancelled pickers and request codes not
        // handled above.
        AlarmScheduler.getInstance().rescheduleAll();

    }
    
    /**
     * Only an existing event alarm is license-checked; an unknown id still launches the editor,
     * which then finds no alarm and closes.
     */
    public static void openEdit(BaseActivity activity, long alarmId, RequestCode requestCode) {
    	EventRecord alarm = AlarmScheduler.getInstance().findAlarm(alarmId);
    	if (alarm != null && alarm.getType().isEvent() && !LicenseManager.getInstance().isEnabledFor(EntryType.Event)) {
            UpgradeActivity.startUpgradeFor(activity, EntryType.Event);
            return;
        }
    	
    	final Context context = activity.getApplicationContext();
        final Intent intent = new Intent(context, EditAlarmDialog.class);
        intent.putExtra("AlarmId", alarmId);

        activity.startActivityForResultCode(intent, requestCode);
    }
    
    /**
     * The type code, event id and profile go into the AlarmType, EventTypeId and ProfileRef extras
     * that onCreate reads; an unlicensed event type opens the upgrade screen instead.
     */
    public static void openForType(BaseActivity activity, EventType type, long id, long profileId, RequestCode requestCode) {
        if (type.isEvent() && !LicenseManager.getInstance().isEnabledFor(EntryType.Event)) {
            UpgradeActivity.startUpgradeFor(activity, EntryType.Event);
            return;
        }        
    	
    	final Context context = activity.getApplicationContext();
        final Intent intent = new Intent(context, EditAlarmDialog.class);
        intent.putExtra("AlarmType", type.getCode());
        intent.putExtra("EventTypeId", id);
        intent.putExtra("ProfileRef", profileId);
        activity.startActivityForResultCode(intent, requestCode);
    }

    @Override
    public boolean isFullscreen() {
        return true;
    }

}
