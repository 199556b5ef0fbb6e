/*
 * Edits a single decimal length on top of ChangeDecimalAttributeActivity: it prefills the field
 * with the passed value and, on save, parses the text and returns it as the "Value" extra of an
 * Ok_Pressed result.
 */
package fensano.application.nursing.measurement;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.edit.ChangeDecimalAttributeActivity;

import java.text.ParseException;

import app.base.RequestCode;
import app.base.UiEvent;

import app.activity.BaseActivity;

import app.util2.AppLogger;
import app.util2.TextFormatter;

public class ChangeLengthActivity extends ChangeDecimalAttributeActivity {

	/**
	 * Passes the label and starting value as extras; the result comes back to baseActivity under
	 * requestCode.
	 */
	public static void startChangeLength(BaseActivity baseActivity, final String label, final double value, RequestCode requestCode) {
		Intent intent = new Intent(baseActivity, ChangeLengthActivity.class);
		intent.putExtra("Label", label);
		intent.putExtra("Value", value);
		baseActivity.startActivityForResultCode(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();

		final double valueNotRounded = intent.getDoubleExtra("Value", 0.0);

		// This class sets no layout of its own, so ValueView comes from what super.onCreate set
		// up. A value of exactly 0.0 leaves the field empty instead of showing zero.
		TextView valueView = (EditText) findViewById(R.id.ValueView);
		if (valueNotRounded != 0.0)
			valueView.setText(TextFormatter.getFullPrecisionFormat().format(valueNotRounded));

	}

	@Override
	public void saveValue() {
		EditText valueView = (EditText) findViewById(R.id.ValueView);

		Intent data = new Intent();
		final String editTextString = valueView.getText().toString();
		double valueDouble;
		try {
			valueDouble = TextFormatter.getFullPrecisionFormat().parse(editTextString).doubleValue();
		} catch (ParseException e) {
			// Unparsable text keeps the screen open with no result; empty text fails the same way
			// but is not logged.
			if( !editTextString.isEmpty() )
				AppLogger.logError("ChangeLengthActivity", e.getLocalizedMessage());
			return;
		}
		data.putExtra("Value", valueDouble);

		finishWithResultIntent(UiEvent.Ok_Pressed, data);
		finish();
	}
}
