/*
 * Offers a full-screen menu of debug actions plus two logging switches. Each of the four buttons
 * closes the activity with its own UiEvent (database dump, log file, sync log file, database
 * copy), leaving the work to whichever activity receives the result. The two checkboxes act at
 * once without closing the dialog: they read their state from SettingsManager and, on change, log
 * the switch, persist the new value and apply it to AppLogger.
 */
package fensano.application.nursing.layout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import fensano.application.nursing.R;

import app.settings.SettingsManager;

import app.base.RequestCode;
import app.base.UiEvent;

import app.activity.BaseActivity;

import app.ui.icons.ButtonStyles;

import app.util2.AppLogger;
import app.util2.Level;
import app.util2.TrackingEvent;

public class DebugDialog extends BaseActivity {
	/**
	 * Starts the dialog for a result so the caller learns under requestCode which debug action was
	 * chosen.
	 */
	public static void startDebugDialog(BaseActivity baseActivity, RequestCode requestCode) {
		Intent intent = new Intent(baseActivity.getApplicationContext(), DebugDialog.class);
		baseActivity.startActivityForResultCode(intent, requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(fensano.application.nursing.R.layout.dialog_debug);
		
		final TextView optionPositive = (TextView) findViewById(fensano.application.nursing.R.id.Button_Positive);
		optionPositive.setText("Send Database");
		// The layout's positive, negative, sync and OK buttons get their labels from code; each
		// listener only reports its event and closes.
		optionPositive.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishWithResult(UiEvent.Dump_Pressed);
				finish();
			}
		});
		optionPositive.setVisibility(View.VISIBLE);

		final TextView optionNegative = (TextView) findViewById(fensano.application.nursing.R.id.Button_Negative);
		optionNegative.setText("Send Logfile");
		optionNegative.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishWithResult(UiEvent.SendLogfile_Pressed);
				finish();
			}
		});
		optionNegative.setVisibility(View.VISIBLE);

		final TextView optionSync = (TextView) findViewById(fensano.application.nursing.R.id.Button_Sync);
		optionSync.setText("Send SyncLogfile");
		optionSync.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishWithResult(UiEvent.SendSyncLogfile_Pressed);
				finish();
			}
		});
		optionSync.setVisibility(View.VISIBLE);

		final TextView optionOK = (TextView) findViewById(fensano.application.nursing.R.id.Button_OK);
		optionOK.setText("Copy Database");
		optionOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishWithResult(UiEvent.CopyDatabase_Pressed);
				finish();
			}
		});
		optionOK.setVisibility(View.VISIBLE);
		
		TextView labelQuestion = (TextView) findViewById(fensano.application.nursing.R.id.LableQuestion);
		labelQuestion.setText("Click on Debug action");
		
		// Styling is applied by id to the same four buttons set up above.
		ButtonStyles.applyDefaultBackground(findViewById(R.id.Button_Positive));
		ButtonStyles.applyDefaultBackground(findViewById(R.id.Button_Negative));
		ButtonStyles.applyDefaultBackground(findViewById(R.id.Button_OK));
		ButtonStyles.applyDefaultBackground(findViewById(R.id.Button_Sync));
		
		CheckBox checkbox1 = (CheckBox)findViewById(R.id.Checkbox_EnableDebugLog);
		// The stored flag is shown before the listener is attached, so setting the initial state
		// does not trigger the listener.
		checkbox1.setChecked(SettingsManager.getInstance().getBoolean("EnableDebugLog"));
		checkbox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppLogger.logWithSeverity(TrackingEvent.Options, "EnableDebugLog to "+isChecked);
				// The flag is both persisted and handed to AppLogger, so logging changes straight
				// away rather than only through the stored setting.
				SettingsManager.getInstance().setBoolean("EnableDebugLog", isChecked, false);
				AppLogger.setDebugEnabled(isChecked);
			}
		});

		CheckBox checkbox2 = (CheckBox)findViewById(R.id.Checkbox_EnableSyncLog);
		// Checked means the stored SyncLogLevel equals Level.LOW's code; with no stored value the
		// default is HIGH, so the box starts unchecked, as it does for any other stored code.
		checkbox2.setChecked(SettingsManager.getInstance().getIntOrDefault("SyncLogLevel",Level.HIGH.getCode())==Level.LOW.getCode());
		checkbox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked maps to LOW and unchecked to HIGH, so only these two levels are written
				// from here; the level is stored as its int code and applied to AppLogger.
				int level = isChecked? Level.LOW.getCode(): Level.HIGH.getCode();
				AppLogger.logWithSeverity(TrackingEvent.Options, "SyncLogLevel to "+Level.fromCode(level));
				SettingsManager.getInstance().setInt("SyncLogLevel", level, false);
				AppLogger.setLogLevel(level);
			}
		});
	}

	@Override 
	public boolean isFullscreen() { return true; }
}
