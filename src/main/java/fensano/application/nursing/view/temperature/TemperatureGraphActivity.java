/*
 * Shows the temperature history as a list of day charts backed by TemperatureDayAdapter. Every
 * base-activity callback here (data change, refresh, profile change, reset) ends in
 * adapter.refresh, so the whole list reloads whatever changed.
 */
package fensano.application.nursing.view.temperature;

import android.os.Bundle;
import android.widget.ListView;

import fensano.application.nursing.R;

import app.base.ButtonBaseActivity;

import app.entry.EntryCategory;
import app.entry.NoteEntry;

import app.temperature.TemperatureDayAdapter;

public class TemperatureGraphActivity extends ButtonBaseActivity {

	private TemperatureDayAdapter adapter = new TemperatureDayAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = (ListView) findViewById(R.id.ListView);
		listView.setAdapter(adapter);
		refresh();
	}

	public void refresh() {
		adapter.refresh();
	}

	@Override
	public void onDataChanged(Long profileId, EntryCategory mainType) {
		refresh();
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void onProfileChanged(NoteEntry noteEntry) {
		refresh();
	}

	@Override
	public void onReset() {
		refresh();
	}

	@Override
	protected int getPageId() {
		// Layout of the page containing the R.id.ListView looked up in onCreate.
		return R.layout.page_temperature_graph;
	}

}
