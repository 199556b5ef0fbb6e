package fensano.application.nursing.activities.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.base.DbActivity;
import app.base.RequestCode;
import app.base.UiEvent;
import app.entry.EntryType;
import app.list.OnItemsFilteredListener;
import app.list.SearchableListAdapter;

import fensano.application.nursing.R;

/**
 * Text input dialog. Below the field, the texts the SearchableListAdapter offers for the mode are
 * listed and filtered while typing; a click on one returns it. The text returns in the "Value"
 * extra, together with the caller's key under EXTRA_ID.
 */
public class ChangeTextAttributeActivity extends DbActivity {

	/**
	 * Extra that carries the caller's key (for example a comment id as a string) there and back.
	 */
	public static final String EXTRA_ID = "Id";

	private SearchableListAdapter adapter = null;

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

	private void returnValue(String value) {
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

		final ListView listView = (ListView) findViewById(R.id.ListView);
		adapter = new SearchableListAdapter(this, type, mode, valueView.getText().toString(), new OnItemsFilteredListener() {
			@Override
			public void onFiltered(String[] filteredList) {
				// The list only takes space while it has something to offer.
				listView.setVisibility(filteredList.length > 0 ? View.VISIBLE : View.GONE);
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				returnValue(adapter.getItem(position));
			}
		});
		adapter.getFilter().filter(valueView.getText().toString());

		valueView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				adapter.getFilter().filter(s.toString());
			}
		});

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
