package fensano.application.nursing.activities.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.Date;

import app.base.DbActivity;
import app.base.RequestCode;
import app.base.UiEvent;
import app.ui.DateTimePicker;

import fensano.application.nursing.R;

/**
 * Date and time picker dialog. The picked moment returns in the "Time" extra (milliseconds) and
 * the caller's type in the "Type" extra, so one caller can tell several fields apart.
 */
public class ChangeTimeActivity extends DbActivity {

	private DateTimePicker picker = null;

	/**
	 * Starts the picker from any activity. type comes back unchanged as "Type"; showTime and
	 * showDate choose which rows of the picker are shown.
	 */
	public static void start(Activity activity, int type, long time, boolean showTime, boolean showDate, RequestCode requestCode) {
		Intent intent = new Intent(activity, ChangeTimeActivity.class);
		intent.putExtra("Type", type);
		intent.putExtra("Time", time);
		intent.putExtra("ShowTime", showTime);
		intent.putExtra("ShowDate", showDate);
		activity.startActivityForResult(intent, requestCode.ordinal());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_change_time);

		Intent intent = getIntent();
		final int type = intent.getIntExtra("Type", 0);
		// A missing time opens the picker at now.
		long time = intent.getLongExtra("Time", new Date().getTime());
		boolean showTime = intent.getBooleanExtra("ShowTime", true);
		boolean showDate = intent.getBooleanExtra("ShowDate", true);

		picker = new DateTimePicker(new Date(time), this, getResources(), showTime, showDate);
		ViewGroup pickerPanel = (ViewGroup) findViewById(R.id.PickerPanel);
		pickerPanel.addView(picker.getView());

		findViewById(R.id.Button_OK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("Time", picker.getTimeMillis());
				data.putExtra("Type", type);
				finishWithResultIntent(UiEvent.Ok_Pressed, data);
				finish();
			}
		});

		findViewById(R.id.Button_Cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel returns no data intent.
				finishWithResultIntent(UiEvent.Cancel_Pressed, null);
				finish();
			}
		});
	}

	@Override
	public boolean isFullscreen() {
		return true;
	}
}
