/*
 * Uses the same overview page as the general overview, but is always bound to a single temperature
 * adapter that every session callback just invalidates. The adapter is attached to the list once
 * in onCreate and registered only between onResume and onPause, while the activity also listens to
 * SessionManager.
 */
package fensano.application.nursing.activities.overviewactivity;

import android.os.Bundle;
import android.widget.ExpandableListView;

import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener;
import fensano.application.nursing.SessionManager;

import app.base.ButtonBaseActivity;

import app.entry.EntryCategory;
import app.entry.NoteEntry;

import app.overview.TemperatureOverviewAdapter;

public class OverviewActivityTemperature extends ButtonBaseActivity implements SessionListener {
	private TemperatureOverviewAdapter temperatureAdapter = null;
	
	public OverviewActivityTemperature() {
		temperatureAdapter = new TemperatureOverviewAdapter(this);
	}
	
	@Override
	protected int getPageId() {
		return R.layout.page_overview;
	}
	
	/**
	 * The adapter is bound here and not in onResume because it never changes for this screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    ExpandableListView listView = (ExpandableListView)findViewById(R.id.OverviewListView);  
	    listView.setAdapter(temperatureAdapter);
	}
	

	@Override
	protected void onPause() {
		SessionManager.getInstance().removeSessionListener(this);		 		
    	temperatureAdapter.unregister();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		SessionManager.getInstance().addSessionListener(this);
    	// It is invalidated on every resume because it was unregistered while paused.
    	temperatureAdapter.invalidate();
    	temperatureAdapter.register();
	}

	@Override
	public void onDataChanged(Long id, EntryCategory category) {
    	temperatureAdapter.invalidate();
	}
	/**
	 * A new session type does not switch adapters here; the temperature list is only invalidated.
	 */
	@Override
	public void onSessionChanged(SessionType newType) {
    	temperatureAdapter.invalidate();
	}
	@Override
	public void onRefresh() {
    	temperatureAdapter.invalidate();
	}
	@Override
	public void onProfileChanged(NoteEntry newProfile) {
    	temperatureAdapter.invalidate();
	}
	@Override
	public void onReset() {
    	temperatureAdapter.invalidate();
	}
	
	
}
