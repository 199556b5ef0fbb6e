/*
 * Drives the temperature day page. It shows one button for the first temperature event type, and
 * each tap records a temperature event at the current time for the current profile. refresh
 * rebuilds that button from the Temperature handler's result after the superclass refresh has run.
 * A tap may open EventAmountDialog with the new entry's id so the value can be entered, and a long
 * tap opens the temperature editor for the type. Both actions need the Temperature feature license
 * and otherwise open the upgrade screen.
 */
package fensano.application.nursing.dayactivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.base.RequestCode;
import app.billing.BillingFeature;
import app.billing.LicenseManager;
import app.datahandler.DataManager;
import app.datahandler.EntryBundle;
import app.datahandler.FoodItemBundle;
import app.datahandler.TemperatureDataHandler;
import app.data2.TemperatureRepository;
import app.adapter.TemperatureListAdapter;
import app.entry.EntryCategory;
import app.entry.EventType2;
import app.ui.icons.RecordIconFactory;
import app.ui.icons.ThemeManager;
import app.data2.EventEntry;

import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.activities.edit.EditTemperatureActivity;
import fensano.application.nursing.billing.UpgradeTemperatureActivity;

import java.util.Date;
import java.util.List;

public class DayPageTemperature extends DayEventsActivity {

	/**
	 * Cast once in the constructor, so the Temperature handler must be a TemperatureDataHandler.
	 */
	private TemperatureDataHandler temperatureStore;

	public DayPageTemperature() {
		super(EntryCategory.Temperature);
		temperatureStore = (TemperatureDataHandler) DataManager.getInstance().getHandler(EntryCategory.Temperature);
	}

	@Override
	public void setupViews() {
		LinearLayout layout = (LinearLayout) host.findViewById(R.id.ControlArea);		
		// Unlike the sleeping and pumping pages, this page inflates its layout and attaches the
		// adapter on every call, with no standalone check.
		ThemeManager.getInstance().inflateLayout(R.layout.page_day_temperature, layout, true);
		ListView listView = (ListView) host.findViewById(R.id.Main_EntryListView);
		adapter = new TemperatureListAdapter(host);
		listView.setAdapter(adapter);
	}

	/**
	 * Refresh the complete UI.
	 */
	@Override
	protected void refresh() {
		super.refresh();
		LinearLayout buttonLayout = (LinearLayout) host.findViewById(R.id.ButtonLayout);
		// Without a button container in the current layout, refresh stops after the superclass
		// part.
		if (buttonLayout == null) return;
		View lastText = findViewById(R.id.LastActivityText);
		if (lastText != null) lastText.setVisibility(View.GONE);
		// The handler result is cast to FoodItemBundle, and the profile id here comes from
		// DataManager rather than SessionManager.
		FoodItemBundle foodItems = (FoodItemBundle) DataManager.getInstance().getHandler(page).getResult(DataManager.getInstance().getProfileId());
		buildButtons(buttonLayout, foodItems.getItems(), foodItems, RequestCode.AddTemperature);
	}

	@Override
	protected void buildButtons(LinearLayout layout, List<EventType2> items, EntryBundle result, RequestCode requestCode) {
		layout.removeAllViews();
		// An empty type list leaves the container empty; otherwise only the first type gets a
		// button.
		if (items.isEmpty()) return;
		final EventType2 eventType = items.get(0);
		// With a non-null root, View.inflate attaches the button layout and returns the root. So
		// view is the container itself, and the listeners below are set on it.
		View view = View.inflate(getApplicationContext(), R.layout.temperature_button, layout);
		styleButton(eventType, view.findViewById(R.id.MainLayout));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonClick(eventType);
			}
		});
		view.setOnLongClickListener(new View.OnLongClickListener() {					
			@Override
			public boolean onLongClick(View v) {
				onButtonLongClick(eventType);
				return true;
			}
		});
		ImageView iconView = (ImageView) view.findViewById(R.id.Color);
		RecordIconFactory.setSingleRecordIcon(true, iconView, eventType);
		TextView textView = (TextView) view.findViewById(R.id.Button);
		textView.setTextColor(view.getResources().getColor(R.color.TextColor_Primary_Dark));
		textView.setText(eventType.getName());	
	}
	
	@Override
	protected void onButtonClick(EventType2 eventType) {
		if (LicenseManager.getInstance().isAllowed(BillingFeature.Temperature)) {
			Date datetime = new Date();
			// A new event with id -1 and value 0.0 is inserted first, and the returned id lets the
			// dialog fill in the value afterwards.
			long id = TemperatureRepository.getInstance().insertEntry(new EventEntry(-1L, SessionManager.getInstance().getCurrentProfileId(), 
					datetime, eventType.getId(), 0.0), true);
			restyleButton(eventType);
			// Only types whose visibility is 1 ask for a value; other types keep the stored 0.0.
			if (eventType.getVisibility() == 1) {
				EventAmountDialog.startForResult(host, RequestCode.AddTemperature, id);
			}
		} else {
			UpgradeTemperatureActivity.start(host);
		}
	}
	
	@Override
	protected void onButtonLongClick(EventType2 eventType) {
		if (LicenseManager.getInstance().isAllowed(BillingFeature.Temperature)) {
			EditTemperatureActivity.launch(host, eventType.getId());
		} else {
			UpgradeTemperatureActivity.start(host);
		}
	}
}
