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
 * Text input dialog. Below the field, the texts the SearchableListAdapter offers for the mode are
 * listed and filtered while typing; a click on one returns it. The text returns in the "Value"
 * extra, together with the caller's key under EXTRA_ID.
 */
public class ChangeTextAttributeActivity extends SuggestionActivity {

	/**
	 * Extra that carries the caller's key (for example a comment id as a string) there and back.
	 */
	public static final String EXTRA_ID = "Id";


	/**
	 * Without a key; the result comes back under RequestCode.Undefined.
	 */
	public static void start(BaseActivity activity, EntryType type, String label, String value, int mode) {
		startWithKey(activity, type, label, value, mode, "", RequestCode.Undefined);
	}

	/**
	 * type selects the texts offered in the list (for MODE_SEARCH the comments of its category);
	 * key is returned unchanged under EXTRA_ID.
	 */
	public static void startWithKey(BaseActivity activity, EntryType type, String label, String value, int mode, String key, RequestCode requestCode) {
		Intent intent = new Intent(activity, ChangeTextAttributeActivity.class);
		intent.putExtra("EntryType", type.getCode());
		intent.putExtra("Label", label);
		intent.putExtra("Value", value);
		intent.putExtra("Mode", mode);
		intent.putExtra(EXTRA_ID, key);
		activity.startActivityForResultCode(intent, requestCode);
	}

	@Override
	protected void returnValue(String value) {
		Intent data = new Intent();
		data.putExtra("Value", value);
		data.putExtra(EXTRA_ID, getIntent().getStringExtra(EXTRA_ID));
		finishWithResultIntent(UiEvent.Ok_Pressed, data);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_change_text);

		Intent intent = getIntent();
		EntryType type = EntryType.fromCode(intent.getIntExtra("EntryType", EntryType.Undefined.getCode()));
		int mode = intent.getIntExtra("Mode", SearchableListAdapter.MODE_SELECTED);

		TextView labelView = (TextView) findViewById(R.id.LabelView);
		labelView.setText(intent.getStringExtra("Label"));

		final EditText valueView = (EditText) findViewById(R.id.ValueView);
		String value = intent.getStringExtra("Value");
		if (value != null)
			valueView.setText(value);

		bindSuggestions(type, mode, valueView);

		findViewById(R.id.Button_OK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnValue(valueView.getText().toString());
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
