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
import app.entry.EntryType;
import app.util2.AppLogger;
import app.util2.TextFormatter;

import fensano.application.nursing.R;

/**
 * Amount dialog of a feeding. The amount returns as a double in "Amount" and the unit name in
 * "Unit"; only solid food lets the unit be typed. Choosing another kind of feeding ends the dialog
 * with UiEvent.EntryTypeChanged and the new kind's code in "EntryType".
 */
public class ChangeAmountAndUnitActivity extends DbActivity {

	private EntryType entryType = EntryType.Feeding_Food;

	/**
	 * The result comes back under RequestCode.ChangeAmountAndUnit.
	 */
	public static void start(BaseActivity activity, String name, double amount, String unit, EntryType type) {
		Intent intent = new Intent(activity, ChangeAmountAndUnitActivity.class);
		intent.putExtra("Label", name);
		intent.putExtra("Amount", amount);
		intent.putExtra("Unit", unit);
		intent.putExtra("EntryType", type.getCode());
		activity.startActivityForResultCode(intent, RequestCode.ChangeAmountAndUnit);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_change_amount_unit);

		Intent intent = getIntent();
		entryType = EntryType.fromCode(intent.getIntExtra("EntryType", EntryType.Feeding_Food.getCode()));

		TextView labelView = (TextView) findViewById(R.id.LabelView);
		String label = intent.getStringExtra("Label");
		// Kinds without an item name show their own label.
		if (label == null || label.isEmpty())
			label = entryType.getLabel();
		labelView.setText(label);

		TextView typeView = (TextView) findViewById(R.id.TypeView);
		typeView.setText(entryType.getLabel());
		typeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ValueSelectionActivity.start(ChangeAmountAndUnitActivity.this, 7, RequestCode.FoodType);
			}
		});

		final double amount = intent.getDoubleExtra("Amount", 0.0);
		final EditText valueView = (EditText) findViewById(R.id.ValueView);
		// A zero amount leaves the field empty instead of showing "0".
		if (amount != 0.0)
			valueView.setText(TextFormatter.getFullPrecisionFormat().format(amount));

		final EditText unitView = (EditText) findViewById(R.id.UnitView);
		String unit = intent.getStringExtra("Unit");
		if (unit != null)
			unitView.setText(unit);
		// Bottle feedings keep their volume unit.
		unitView.setEnabled(entryType == EntryType.Feeding_Food);

		findViewById(R.id.Button_OK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String editTextString = valueView.getText().toString();
				double valueDouble;
				try {
					// An empty field counts as 0.
					valueDouble = editTextString.isEmpty() ? 0.0 : TextFormatter.getFullPrecisionFormat().parse(editTextString).doubleValue();
				} catch (ParseException e) {
					AppLogger.logError("ChangeAmountAndUnitActivity", e.getLocalizedMessage());
					return;
				}
				Intent data = new Intent();
				data.putExtra("Amount", valueDouble);
				data.putExtra("Unit", unitView.getText().toString().trim());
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

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(valueView, InputMethodManager.SHOW_FORCED);
		valueView.requestFocus();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RequestCode.FoodType.ordinal() && resultCode == UiEvent.Ok_Pressed.ordinal() && data != null) {
			EntryType type = EditFoodTypeActivity.foodTypeAt(data.getIntExtra("Value", -1));
			if (type == EntryType.Undefined || type == entryType)
				return;
			// The caller applies the new kind and opens this dialog again for it.
			Intent result = new Intent();
			result.putExtra("EntryType", type.getCode());
			finishWithResultIntent(UiEvent.EntryTypeChanged, result);
			finish();
		}
	}

	@Override
	public boolean isFullscreen() {
		return true;
	}
}
