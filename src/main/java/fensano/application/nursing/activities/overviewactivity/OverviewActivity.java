/*
 * Shows summaries in one expandable list whose adapter follows the session type held by
 * SessionManager. setViewMode picks one of five prebuilt adapters. The lifecycle methods and
 * session callbacks keep only the current adapter registered: onPause stops listening and
 * unregisters it, and onResume selects it again from the manager's type, registers it and
 * invalidates it. Every data, profile, refresh or reset notice only invalidates the current
 * adapter.
 */
package fensano.application.nursing.activities.overviewactivity;

import android.widget.ExpandableListView;

import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener;
import fensano.application.nursing.SessionManager;

import app.base.ButtonBaseActivity;

import app.entry.EntryCategory;
import app.entry.NoteEntry;

import app.overview.EventSummationAdapter;
import app.overview.NursingSummationAdapter;
import app.overview.OverviewAdapter;
import app.overview.PumpingSummationAdapter;
import app.overview.SleepingSummationAdapter;
import app.overview.SummationAdapter;

public class OverviewActivity extends ButtonBaseActivity implements SessionListener {
	private NursingSummationAdapter nursingAdapter = null;
	private SleepingSummationAdapter sleepingAdapter = null;
	private PumpingSummationAdapter pumpingAdapter = null;
	private OverviewAdapter allAdapter = null;
	private EventSummationAdapter eventAdapter = null;
	private SummationAdapter currentAdapter = null;
	
	/**
	 * All five adapters are created once per activity instance, so switching modes reuses them
	 * instead of rebuilding them.
	 */
	public OverviewActivity() {
		nursingAdapter = new NursingSummationAdapter(this);
		sleepingAdapter = new SleepingSummationAdapter(this);
		pumpingAdapter = new PumpingSummationAdapter(this);
		allAdapter = new OverviewAdapter(this);
		eventAdapter = new EventSummationAdapter(this);
	}
  
	/**
	 * A type that matches none of the five branches leaves adapter null, and if another adapter
	 * was showing, the list's adapter is then set to null.
	 */
	public void setViewMode(SessionType type) {
		SummationAdapter adapter = null;

    	if (type == SessionType.Nursing)
    		adapter = nursingAdapter;
    	else if (type == SessionType.Sleeping)
    		adapter = sleepingAdapter;
    	else if (type == SessionType.Pumping)
    		adapter = pumpingAdapter;
    	else if (type == SessionType.All)
    		adapter = allAdapter;
    	else if (type == SessionType.Event)
    		adapter = eventAdapter;
		
		
		// The list is rebound only on an actual change, so calling this again with the same type,
		// as onResume does, leaves the list untouched.
		if (adapter != currentAdapter) {
			currentAdapter = adapter;

      	  ExpandableListView listView = (ExpandableListView)findViewById(R.id.OverviewListView);  
      	  listView.setAdapter(currentAdapter);
		}
		
	}
	
	@Override
	protected int getPageId() {
		return R.layout.page_overview;
	}
	
	@Override
	public void onDataChanged(Long id, EntryCategory category) {
		if (currentAdapter != null)
			currentAdapter.invalidate();
	}
	/**
	 * The old adapter is unregistered before the switch and the new one registered after it, so at
	 * most one adapter stays registered; with an unchanged type, the same adapter is unregistered
	 * and registered again.
	 */
	@Override
	public void onSessionChanged(SessionType newType) {
		if (currentAdapter != null)
			currentAdapter.unregister();
		setViewMode(newType);
		if (currentAdapter != null)
			currentAdapter.register();
	}
	@Override
	public void onRefresh(){
		if (currentAdapter != null)
			currentAdapter.invalidate();
	}
	@Override
	public void onProfileChanged(NoteEntry newProfile){
		if (currentAdapter != null)
			currentAdapter.invalidate();
	}
  @Override
  public void onReset(){
    if (currentAdapter != null)
      currentAdapter.invalidate();
  }
	
	
	@Override
	protected void onPause() {
		SessionManager.getInstance().removeSessionListener(this);		 		
		if (currentAdapter != null)
			currentAdapter.unregister();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Listening starts only after super.onResume, the mirror of onPause, which stops listening
		// before super.onPause.
		super.onResume();		
		SessionManager.getInstance().addSessionListener(this);
		setViewMode(SessionManager.getInstance().getSessionType());
		if (currentAdapter != null) {
			currentAdapter.register();
			currentAdapter.invalidate();
		}
	}
	
}
