/*
 * Edits a weight as two fields, kilograms and grams or pounds and ounces depending on
 * UnitSettings.isWeightMetric. The incoming value is split into those two units for display. On
 * OK, the two parsed fields are recombined by UnitSettings into one value, which is returned as
 * the "Value" extra of an Ok_Pressed result. Cancel returns Cancel_Pressed with no data.
 */
package fensano.application.nursing.measurement;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import fensano.application.nursing.R;

import java.text.ParseException;

import app.base.DbActivity;
import app.base.RequestCode;
import app.base.UiEvent;

import app.activity.BaseActivity;

import app.util2.UnitSettings;
import app.util2.AppLogger;
import app.util2.TextFormatter;
import app.util2.Measurement;

public class ChangeWeightActivity extends DbActivity {

	/**
	 * The caller passes one combined weight; onCreate splits it into the two units.
	 */
	public static void startChangeWeight(BaseActivity baseActivity, final double value, RequestCode requestCode) {
		Intent intent = new Intent(baseActivity, ChangeWeightActivity.class);
		intent.putExtra("Value", value);
		baseActivity.startActivityForResultCode(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_change_weight);

		final Resources resources = getResources();
		Intent intent = getIntent();

		TextView labelView = (TextView) findViewById(R.id.LabelView);
		labelView.setText(resources.getString(R.string.label_weight));

		final double valueNotRounded = intent.getDoubleExtra("Value", 0.0);
		// count feeds the first field and total the second, matching the larger-unit and
		// smaller-unit labels set below.
		final Measurement measurement = UnitSettings.getInstance().splitWeightToUnits(valueNotRounded);

		EditText valueView1 = (EditText) findViewById(R.id.ValueView1);
		// A part that is zero leaves its field blank rather than showing 0.
		if (measurement.count != 0)
			valueView1.setText(TextFormatter.getFullPrecisionFormat().format(measurement.count));

		EditText valueView2 = (EditText) findViewById(R.id.ValueView2);
		if (measurement.total != 0.0)
			valueView2.setText(TextFormatter.getFullPrecisionFormat().format(measurement.total));

		TextView labelView1 = (TextView) findViewById(R.id.LabelValueView1);
		labelView1.setText(resources.getString(UnitSettings.getInstance().isWeightMetric() ? R.string.label_weight_kg : R.string.label_weight_lb));

		TextView labelView2 = (TextView) findViewById(R.id.LabelValueView2);
		labelView2.setText(resources.getString(UnitSettings.getInstance().isWeightMetric() ? R.string.label_weight_g : R.string.label_oz));

		findViewById(R.id.Button_OK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText valueView1 = (EditText) findViewById(R.id.ValueView1);
				EditText valueView2 = (EditText) findViewById(R.id.ValueView2);

				Intent data = new Intent();
				final String editTextString1 = valueView1.getText().toString();
				final String editTextString2 = valueView2.getText().toString();
				double valueDouble1;
				double valueDouble2;
				try {
					// An empty field counts as 0.0, so filling in only one unit is accepted; e.g.
					// a blank first field and 500 in the second are combined from (0.0, 500).
					valueDouble1 = editTextString1.isEmpty() ? 0.0 : TextFormatter.getFullPrecisionFormat().parse(editTextString1).doubleValue();
					valueDouble2 = editTextString2.isEmpty() ? 0.0 : TextFormatter.getFullPrecisionFormat().parse(editTextString2).doubleValue();
				} catch (ParseException e) {
					// Text that does not parse keeps the dialog open with no result, and the
					// failure is logged.
					if( !editTextString1.isEmpty() || !editTextString2.isEmpty())
						AppLogger.logError("ChangeDecimalAttributeActivity", e.getLocalizedMessage());
					return;
				}

				// Recombines the two parts into the single value returned to the caller.
				final double valueDouble = UnitSettings.getInstance().combinedWeightToBase(valueDouble1, valueDouble2);

				data.putExtra("Value", valueDouble);

				finishWithResultIntent(UiEvent.Ok_Pressed, data);
				finish();
			}
		});

		// Cancel still finishes with a result code, but with a null data intent.
		findViewById(R.id.Button_Cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishWithResultIntent(UiEvent.Cancel_Pressed, null);
				finish();
			}
		});

		// Requests the soft keyboard both through the window mode and directly, then focuses the
		// first field so typing starts in the larger unit.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(valueView1,InputMethodManager.SHOW_FORCED);
		valueView1.requestFocus();
	}

	@Override
	public boolean isFullscreen() { return true; }

}
