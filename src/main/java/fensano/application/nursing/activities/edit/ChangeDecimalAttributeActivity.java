package fensano.application.nursing.activities.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.text.ParseException;

import app.activity.BaseActivity;
import app.base.DbActivity;
import app.base.RequestCode;
import app.base.UiEvent;
import app.util2.AppLogger;
import app.util2.TextFormatter;

import fensano.application.nursing.R;

/**
 * Number input dialog: the "Label" extra names the value, the "Value" extra fills the field, and
 * the edited number returns as a double in "Value". Subclasses change the parsing by overriding
 * saveValue.
 */
public class ChangeDecimalAttributeActivity extends DbActivity {

	public static void start(BaseActivity activity, String label, double value, RequestCode requestCode) {
		Intent intent = new Intent(activity, ChangeDecimalAttributeActivity.class);
		intent.putExtra("Label", label);
		intent.putExtra("Value", value);
		activity.startActivityForResultCode(intent, requestCode);
	}

	/**
	 * An empty field counts as 0. Text that does not parse keeps the dialog open.
	 */
	public void saveValue() {
		EditText valueView = (EditText) findViewById(R.id.ValueView);

		Intent data = new Intent();
		final String editTextString = valueView.getText().toString();
		double valueDouble;
		try {
			valueDouble = editTextString.isEmpty() ? 0.0 : TextFormatter.getFullPrecisionFormat().parse(editTextString).doubleValue();
		} catch (ParseException e) {
			AppLogger.logError("ChangeDecimalAttributeActivity", e.getLocalizedMessage());
			return;
		}
		data.putExtra("Value", valueDouble);

		finishWithResultIntent(UiEvent.Ok_Pressed, data);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_change_decimal);

		Intent intent = getIntent();

		TextView labelView = (TextView) findViewById(R.id.LabelView);
		labelView.setText(intent.getStringExtra("Label"));

		final double value = intent.getDoubleExtra("Value", 0.0);
		EditText valueView = (EditText) findViewById(R.id.ValueView);
		// A zero value leaves the field empty instead of showing "0".
		if (value != 0.0)
			valueView.setText(TextFormatter.getFullPrecisionFormat().format(value));

		findViewById(R.id.Button_OK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveValue();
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

		// Shows the keyboard with the field focused so input can start at once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(valueView, InputMethodManager.SHOW_FORCED);
		valueView.requestFocus();
	}

	@Override
	public boolean isFullscreen() {
		return true;
	}
}
