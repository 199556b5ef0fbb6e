/*
 * Builds one combined day screen that holds the food, pumping, sleeping and event sub-pages in a
 * single control area, each included or left out according to boolean settings. setupViews reads
 * those settings, inflates the horizontal or vertical container, adds a button layout for each
 * enabled category, and then creates and sets up the matching sub-page with this activity as its
 * host. refresh reloads the list adapter and then calls each enabled sub-page, and
 * onUpdatingChanged passes running-entry changes to the food, pumping and sleeping pages. refresh
 * calls every page whose show flag is set, so it relies on setupViews having run with the same
 * flags.
 */
package fensano.application.nursing.dayactivity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;

import app.adapter.BaseListAdapter;
import app.adapter.DayViewAdapter;
import app.data.Entry;
import app.datahandler.DataHandlerBase;
import app.datahandler.DataManager;
import app.entry.EntryCategory;
import app.settings.SettingsManager;
import app.ui.icons.ThemeManager;
import app.util2.UiUtils;

public class DayPageAll extends DayPageActivity {
	private DayPageFood foodPage = null;
	private DayPagePumping pumpingPage = null;
	private DayPageSleeping sleepingPage = null;
	private DayPageEvent eventPage = null;
	
	private boolean showNursing = true;
	private boolean showPumping = true;
	private boolean showSleeping = true;
	private boolean showEvent = true;
	
	/**
	 * Alternates the grid column index between 0 and 1, and gives only a view placed in column 1 a
	 * 2 dp top padding while keeping its other padding. Example: an index of 0 leaves the padding
	 * alone and returns 1; an index of 1 sets the padding and returns 0.
	 */
	private int togglePadding(View view, int columnIndex) {
		if(columnIndex == 1) {
			view.setPadding(view.getPaddingLeft(),
				UiUtils.dpToPx(2.0), view.getPaddingRight(), view.getPaddingBottom());
		}
		
		return (columnIndex + 1) % 2;
	}
	
	/**
	 * Chooses which display call a sub-page gets from its category's current entry, and returns
	 * early if this page has no adapter yet or the sub-page is disabled (null).
	 */
	private void refreshSubPage(DayPageActivity page, EntryCategory category, boolean updating) {
		DayViewAdapter pumpingAdapter = (DayViewAdapter)adapter;
		if(pumpingAdapter == null || page == null)
			return;
		
		DataHandlerBase pumpingHandler = DataManager.getInstance().getHandler(category);
		long profileId = SessionManager.getInstance().getCurrentProfileId();
		Entry pumpingEntry = pumpingHandler.getEntry(profileId);
		
		// With no entry while updating, the sub-page shows its next event. With no entry while not
		// updating, none of the branches runs.
		if(updating && pumpingEntry == null) {					
			page.displayNextEvent(pumpingHandler.getResult(profileId).getEndEntry());
		}
		else if(pumpingEntry != null && pumpingEntry.isPaused()) {
			page.displayActivity(pumpingHandler.getResult(profileId).getEndEntry());
		}
		else if(pumpingEntry != null && !pumpingEntry.isPaused()) {
			int pageIndex = pumpingAdapter.getPositionOf(category);
			// The cell update is skipped when the adapter reports position -1 for the category.
			if(pageIndex != -1)
				page.onCellUpdated(adapter, pumpingEntry, pageIndex);
		}
	}

	public DayPageAll() {
		super(EntryCategory.Undefined);
	}

	@Override
	public void setupViews() {
		showNursing = SettingsManager.getInstance().getBoolean("ShowNursing");
		showPumping = SettingsManager.getInstance().getBoolean("ShowPumping");
		showSleeping = SettingsManager.getInstance().getBoolean("ShowSleeping");
		showEvent = SettingsManager.getInstance().getBoolean("ShowEvent");
		
		boolean vertical = SettingsManager.getInstance().getBoolean("Key_All_Vertical");
		
		LinearLayout inflatedControlArea = (LinearLayout) findViewById(R.id.ControlArea); 
		// Clearing the area first lets setupViews run again from onResume or onRefresh without
		// stacking a second copy of the layout.
		inflatedControlArea.removeAllViews();
		
		int layoutId = vertical ? R.layout.page_day_all_vertical : R.layout.page_day_all;
		ThemeManager.getInstance().inflateLayout(layoutId, inflatedControlArea, true);
		hideLastActivityViews();
		
		// A new adapter is created on each setup, but it is only attached to the list when this
		// page runs standalone.
		adapter = new DayViewAdapter(this);
        listView = (ListView) findViewById(R.id.Main_EntryListView); 
        if(standalone)
        	listView.setAdapter(adapter);
        
		ViewGroup layout = (ViewGroup)findViewById(R.id.ButtonGridLayout);
		// The grid is emptied for the same reason as the control area, so each rebuild starts from
		// column 0.
		layout.removeAllViews();
		
		ViewGroup twoLinesLayout = (ViewGroup)findViewById(R.id.FoodTwoLinesButtonLayout);
		
		// Tracks the grid column of the next button. The two-line nursing button goes into its own
		// layout and does not move this index.
		int columnIndex = 0;
		
		if(showNursing) {
			View buttonView = null;
			
			// The two-line style puts the food button into the separate two-line layout and shows
			// it. Any other style places the button in the grid and hides that layout.
			if(SettingsManager.getInstance().getInt("NursingButtonStyle") == SettingsManager.nursingButtonStyleTwoLines) {
				buttonView = ThemeManager.getInstance().inflateLayout(R.layout.page_day_food, twoLinesLayout, false);
				if(!vertical)
					buttonView.getLayoutParams().width = UiUtils.dpToPx(280.0);
				twoLinesLayout.addView(buttonView);				
				twoLinesLayout.setVisibility(View.VISIBLE);
			}
			else {
				buttonView = ThemeManager.getInstance().inflateLayout(R.layout.page_day_food, layout, false);
				if(!vertical)
					buttonView.getLayoutParams().width = UiUtils.dpToPx(280.0);
				columnIndex = togglePadding(buttonView, columnIndex);
				layout.addView(buttonView);
				twoLinesLayout.setVisibility(View.GONE);
			}
			// Each sub-page is created only after its layout has been added, because its
			// setupViews looks up its buttons by id through the host.
			foodPage = new DayPageFood(this);
			// Each sub-page gets its own last-activity text view id, 2, 3 or 4, so the pages do
			// not write into one shared view.
			foodPage.setLastActivityViewId(R.id.LastActivityText2);
			foodPage.setupViews();
		}
		else {
			foodPage = null;
			twoLinesLayout.setVisibility(View.GONE);
		}
		
		if(showPumping) {
			View buttonView = ThemeManager.getInstance().inflateLayout(R.layout.page_day_pumping, layout, false); 
			if(!vertical)
				buttonView.getLayoutParams().width = UiUtils.dpToPx(280.0);
			columnIndex = togglePadding(buttonView, columnIndex);
			layout.addView(buttonView);
			pumpingPage = new DayPagePumping(this);
			pumpingPage.setLastActivityViewId(R.id.LastActivityText3);
			pumpingPage.setupViews();
		} else {		
			pumpingPage = null;
		}
		
		if(showSleeping) {
			View buttonView = ThemeManager.getInstance().inflateLayout(R.layout.page_day_sleeping, layout, false);
			if(!vertical)
				buttonView.getLayoutParams().width = UiUtils.dpToPx(280.0);
			columnIndex = togglePadding(buttonView, columnIndex);
			layout.addView(buttonView);
			sleepingPage = new DayPageSleeping(this);
			sleepingPage.setLastActivityViewId(R.id.LastActivityText4);
			sleepingPage.setupViews();
		}
		else {
			sleepingPage = null;
		}
		
		// The event page has no grid button. Its fixed layout is only shown or hidden.
		View eventLayout = findViewById(R.id.EventButtonLayout);
		if(showEvent) {
			eventLayout.setVisibility(View.VISIBLE);
			eventPage = new DayPageEvent(this);
			eventPage.setupViews();
		}
		else {
			eventPage = null;
			eventLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void refresh() {
		adapter.reload();
		// Each page is called only when its flag is set, which matches the pages created in
		// setupViews.
		if(showNursing)
			foodPage.refresh();
		if(showPumping)
			pumpingPage.refresh();
		if(showSleeping)
			sleepingPage.refresh();
		if(showEvent)
			eventPage.refresh();
	}
	
	@Override
	public void onRefresh() {
		// The views are rebuilt before the data refresh, so refresh works on pages built from the
		// current settings.
		setupViews();
		refresh();
	}
	
	/**
	 * The combined page displays nothing itself; display is done by the sub-pages through
	 * refreshSubPage.
	 */
	@Override
	public void displayNextEvent(app.entry.Entry updatedEntry) {};
	
	@Override
	public void displayActivity(app.entry.Entry activity) {};
	
	@Override
	public void onRecordUpdated(Entry entry) {};
	
	@Override
	public void onCellUpdated(BaseListAdapter adapter, Entry entry, int cellIndex) {};
	
	@Override
	public void onUpdatingChanged(boolean updating) {
		// Only the food, pumping and sleeping pages are forwarded here; the event page gets no
		// call.
		refreshSubPage(foodPage, EntryCategory.Food, updating);	
		refreshSubPage(pumpingPage, EntryCategory.Pumping, updating);	
		refreshSubPage(sleepingPage, EntryCategory.Sleeping, updating);		
	}
	
	@Override
	protected void onResume() {
		showNursing = SettingsManager.getInstance().getBoolean("ShowNursing");
		showPumping = SettingsManager.getInstance().getBoolean("ShowPumping");
		showSleeping = SettingsManager.getInstance().getBoolean("ShowSleeping");
		showEvent = SettingsManager.getInstance().getBoolean("ShowEvent");
		
		// The views are rebuilt before super.onResume, so the base class resumes with pages that
		// match the current settings.
		setupViews();
		super.onResume();
	};
}
