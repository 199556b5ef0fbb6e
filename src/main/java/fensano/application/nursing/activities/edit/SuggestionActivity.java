/*
 * Subclasses call bindSuggestions after their layout, which must hold R.id.ListView, is set. It
 * creates the shared adapter and filters it on the field's current text and again after each edit.
 * A tap on an item goes to the subclass's returnValue, the same method their OK buttons call.
 */
package fensano.application.nursing.activities.edit;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import app.base.DbActivity;
import app.entry.EntryType;
import app.list.OnItemsFilteredListener;
import app.list.SearchableListAdapter;

import fensano.application.nursing.R;

/**
 * A text field with the stored values that match what is typed listed under it; a tap on one
 * returns it.
 */
abstract class SuggestionActivity extends DbActivity {
	/**
	 * Stays null until bindSuggestions runs; EditFoodTypeActivity later swaps its source and
	 * filters again.
	 */
	protected SearchableListAdapter adapter = null;

	protected abstract void returnValue(String value);

	protected void bindSuggestions(EntryType type, int mode, final EditText valueView) {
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
		// The first filter runs on the preset text, so the list matches it before any typing; the
		// filter callback hides the list when nothing matches.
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
	}
}
