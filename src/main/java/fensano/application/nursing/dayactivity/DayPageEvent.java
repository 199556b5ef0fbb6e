/*
 * Event sub-page that shows one button per event type. A tap logs an event at the current time,
 * and a long press opens the type's editor; both actions depend on the Event license feature and
 * otherwise open the upgrade screen. setupViews creates the event list adapter, and refresh
 * reloads it, rebuilds the buttons from the handler's FoodBundle and labels each button with its
 * type's count. The addButton override records every button's text view during buildButtons, so
 * refresh can label them once the build is done.
 */
package fensano.application.nursing.dayactivity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.activities.edit.EditEventActivity;
import fensano.application.nursing.billing.UpgradeEventActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.activity.BaseActivity;
import app.activity.EventNotifier;
import app.adapter.EventListAdapter;
import app.base.RequestCode;
import app.billing.BillingFeature;
import app.billing.LicenseManager;
import app.data2.EventDatabase;
import app.data2.EventEntry;
import app.datahandler.DataManager;
import app.datahandler.FoodBundle;
import app.entry.EntryCategory;
import app.entry.EventType2;
import app.ui.icons.ThemeManager;
import app.util2.TextFormatter;

public class DayPageEvent extends DayEventsActivity {
	/**
	 * Maps each event type to the label of its button. refresh clears it and addButton fills it
	 * again.
	 */
	private Map<EventType2, TextView> labelViews = new HashMap<EventType2, TextView>();
	private EventNotifier eventTimer = EventNotifier.getInstance();
	
	public DayPageEvent(BaseActivity host) {
		super(host, EntryCategory.Event);
	}
	
	public DayPageEvent() {
		super(EntryCategory.Event);
	}
	
	@Override
	public void setupViews() {		
		LinearLayout inflatedControlArea = (LinearLayout) host.findViewById(R.id.ControlArea); 
		
		if(standalone)
			ThemeManager.getInstance().inflateLayout(R.layout.page_day_event, inflatedControlArea, true);
		
		ListView oldList = (ListView)host.findViewById(R.id.Main_EntryListView);
		EventListAdapter inflatedAdapter = new EventListAdapter(host);
		adapter = inflatedAdapter;
		
		if(standalone)
			oldList.setAdapter(inflatedAdapter);

		hideLastActivityViews();
	}
	
	@Override
	protected void refresh() {
		super.refresh();
		adapter.reload();
		
		FoodBundle bundle = (FoodBundle)DataManager.getInstance().getHandler(page).getResult(DataManager.getInstance().getProfileId());
		// Cleared before the rebuild, so types that no longer have a button keep no stale label
		// views.
		labelViews.clear();
		
		LinearLayout layout = (LinearLayout)host.findViewById(R.id.EventButtonLayout); 
		// When the event button layout is not in the current view tree, refresh stops after
		// reloading the adapter.
		if(layout == null)
			return;
		
		buildButtons(layout, bundle.getItems(), bundle, RequestCode.AddEvent);
		Map<EventType2, Integer> counts = bundle.getCounts();		
		// Only types that got a button through addButton are labelled, each with a title built
		// from the bundle's count map.
		for(EventType2 type : labelViews.keySet()) {
			labelViews.get(type).setText(TextFormatter.buildEventCountTitle(counts, type, host.getResources()));
		}
	}
	
	@Override
	protected View addButton(EventType2 type, ViewGroup columnLayout, int layoutId, int butttonId, int textId, RequestCode code) {
		View view = super.addButton(type, columnLayout, layoutId, butttonId, textId, code);
		TextView textView = (TextView) view.findViewById(textId);
		labelViews.put(type, textView);
		return view;
	}

	@Override
	protected void onButtonClick(EventType2 type) {			
		if(LicenseManager.getInstance().isAllowed(BillingFeature.Event)) {
			Date now = new Date();
			// The entry is inserted with id -1 and amount 0.0, and the returned id is used below
			// to open the amount dialog for this same entry.
			long entryId = EventDatabase.getInstance().insertEntry(new EventEntry(-1L, SessionManager.getInstance().getCurrentProfileId(), now, type.getId(), 0.0), true);
			eventTimer.setEventChecked(type, now);
			restyleButton(type);
			
			// Types with visibility 1 also ask for an amount after the event has been logged.
			if(type.getVisibility() == 1) {
				EventAmountDialog.startForResult(host, RequestCode.AddEvent, entryId);
			}
		}
		else {
			UpgradeEventActivity.start(host);
		}
	}

	@Override
	protected void onButtonLongClick(EventType2 type2) {
		if(LicenseManager.getInstance().isAllowed(BillingFeature.Event)) {
			EditEventActivity.start(host, type2.getId());
		}
		else {
			UpgradeEventActivity.start(host);
		}
	}
}
