package fensano.application.nursing.activities.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.base.RequestCode;
import app.base.UiEvent;
import app.entry.EntryType;
import app.list.SearchableListAdapter;

import fensano.application.nursing.R;

/**
 * Chooses the kind of a feeding and the name of its item. The names recently used for the kind
 * are offered below the field. The kind returns in the "EntryType" extra (its code) and the name
 * in "Value".
 */
public class EditFoodTypeActivity extends SuggestionActivity {

	/**
	 * Kinds in the order of ValueSelectionActivity's food list (type 7).
	 */
	private static final EntryType[] foodTypes = {EntryType.Feeding_Food, EntryType.Feeding_Mothermilk, EntryType.Feeding_Formula, EntryType.Feeding_Water};

	private EntryType entryType = EntryType.Feeding_Food;

	public static void start(BaseActivity activity, EntryType type, String name, RequestCode requestCode) {
		Intent intent = new Intent(activity, EditFoodTypeActivity.class);
		intent.putExtra("EntryType", type.getCode());
		intent.putExtra("Value", name);
		activity.startActivityForResultCode(intent, requestCode);
	}

	/**
	 * Maps a position of ValueSelectionActivity's food list to its kind; other positions give
	 * Undefined.
	 */
	static EntryType foodTypeAt(int position) {
		if (position < 0 || position >= foodTypes.length)
			return EntryType.Undefined;
		return foodTypes[position];
	}

	@Override
	protected void returnValue(String value) {
		Intent data = new Intent();
		data.putExtra("EntryType", entryType.getCode());
		data.putExtra("Value", value);
		finishWithResultIntent(UiEvent.Ok_Pressed, data);
		finish();
	}

	private void showType() {
		TextView typeView = (TextView) findViewById(R.id.TypeView);
		typeView.setText(entryType.getLabel());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_edit_food_type);

		Intent intent = getIntent();
		EntryType type = EntryType.fromCode(intent.getIntExtra("EntryType", EntryType.Feeding_Food.getCode()));
		// Only feeding kinds can be chosen here; anything else starts as food.
		if (type.isFeeding())
			entryType = type;
		showType();

		findViewById(R.id.TypeView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ValueSelectionActivity.start(EditFoodTypeActivity.this, 7, RequestCode.FoodType);
			}
		});

		final EditText valueView = (EditText) findViewById(R.id.ValueView);
		String value = intent.getStringExtra("Value");
		if (value != null)
			valueView.setText(value);

		bindSuggestions(entryType, SearchableListAdapter.MODE_DEFAULT, valueView);

		findViewById(R.id.Button_OK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnValue(valueView.getText().toString().trim());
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
			EntryType type = foodTypeAt(data.getIntExtra("Value", -1));
			if (type == EntryType.Undefined)
				return;
			entryType = type;
			showType();
			// The offered names follow the kind; the filter runs again on the current text.
			adapter.setSource(entryType);
			adapter.getFilter().filter(((EditText) findViewById(R.id.ValueView)).getText().toString());
		}
	}

	@Override
	public boolean isFullscreen() {
		return true;
	}
}
