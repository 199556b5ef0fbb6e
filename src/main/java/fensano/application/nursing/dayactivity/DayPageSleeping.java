/*
 * Drives the sleeping day page, where sleeping and crying sessions are started, paused and stopped
 * for the current profile. Start buttons come in two sets, a main set and a set whose ids end in
 * Pause, and both sets start sessions through the Sleeping data handler. refresh chooses the
 * running, paused or stopped layout from the profile's current entry and writes the day's sleep
 * and crying counts onto the start buttons of the chosen state. Live durations in the top list row
 * are drawn by the superclass's updateDurationText.
 */
package fensano.application.nursing.dayactivity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.adapter.BaseListAdapter;
import app.adapter.SleepListAdapter;
import app.base.RequestCode;
import app.billing.BillingFeature;
import app.billing.LicenseManager;
import app.billing.UpgradeActivity;
import app.data.Entry;
import app.datahandler.DataHandlerFood;
import app.datahandler.DataManager;
import app.datahandler.SleepingDataHandler;
import app.data2.SleepingRepository;
import app.entry.EntryCategory;
import app.entry.EntryType;
import app.entry.SleepingEntry;
import app.settings.SettingsManager;
import app.ui.icons.ThemeManager;
import app.util2.UiUtils;
import app.util2.TextFormatter;

import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.activities.edit.EditEntryActivity;

import java.util.Date;

public class DayPageSleeping extends DayPageActivity {

	/**
	 * Cast once in each constructor; refresh reads the day's sleep and crying counts from it.
	 */
	private SleepingDataHandler sleepingStore;

	/**
	 * A click starts a session of the given type now when Sleeping is licensed. If the
	 * StopNursingIfSleeping setting is on, food is stopped for the profile first. Unlicensed users
	 * get the upgrade screen instead. A null long listener leaves long click unbound.
	 */
	private void bindSleepButton(int buttonId, final EntryType type, View.OnLongClickListener longListener) {
		TextView view = (TextView) host.findViewById(buttonId);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (LicenseManager.getInstance().isAllowed(BillingFeature.Sleeping)) {
					if (SettingsManager.getInstance().getBoolean("StopNursingIfSleeping")) {
						((DataHandlerFood)DataManager.getInstance().getHandler(EntryCategory.Food)).stopFood(SessionManager.getInstance().getCurrentProfileId());
					}
					long profile = SessionManager.getInstance().getCurrentProfileId();
					DataManager.getInstance().getHandler(EntryCategory.Sleeping).start(new Date(), type, profile);			
				} else {
					UpgradeActivity.startUpgradeFor(host, EntryType.Sleeping);
				}
			}
		});
		if (longListener != null) view.setOnLongClickListener(longListener);
	}

	public DayPageSleeping(BaseActivity host) {
		super(host, EntryCategory.Sleeping);
		// The Sleeping handler must be a SleepingDataHandler, otherwise this throws
		// ClassCastException.
		sleepingStore = (SleepingDataHandler) DataManager.getInstance().getHandler(EntryCategory.Sleeping);
	}

	public DayPageSleeping() {
		super(EntryCategory.Sleeping);
		sleepingStore = (SleepingDataHandler) DataManager.getInstance().getHandler(EntryCategory.Sleeping);
	}

	@Override
	public void setupViews() {
		LinearLayout layout = (LinearLayout) host.findViewById(R.id.ControlArea);		
		// Layout inflation and adapter attachment happen only in standalone mode.
		if (standalone) ThemeManager.getInstance().inflateLayout(R.layout.page_day_sleeping, layout, true);
		listView = (ListView) host.findViewById(R.id.Main_EntryListView);
		adapter = new SleepListAdapter(host);
		if (standalone) listView.setAdapter(adapter);
		
		bindSleepButton(R.id.StartSleepingButton, EntryType.Sleeping, new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				EditEntryActivity.startEntryForResult(host, EntryType.Sleeping, EntryType.CompositeSleeping, 
						SessionManager.getInstance().getCurrentProfileId(), RequestCode.Edit, false);
				return true;
			}
		});
		bindSleepButton(R.id.StartCryingButton, EntryType.Crying, new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				EditEntryActivity.startEntryForResult(host, EntryType.Crying, EntryType.CompositeSleeping, 
						SessionManager.getInstance().getCurrentProfileId(), RequestCode.Edit, false);
				return true;
			}
		});
		// The Pause copies start the same types but have no long-click editor.
		bindSleepButton(R.id.StartSleepingButtonPause, EntryType.Sleeping, null);
		bindSleepButton(R.id.StartCryingButtonPause, EntryType.Crying, null);

		// Stop and pause buttons are wired by the superclass, and only the pause button passes
		// true.
		bindActivityButton(EntryCategory.Sleeping, R.id.Sleeping_StopButton, false);
		bindActivityButton(EntryCategory.Sleeping, R.id.Sleeping_StopButtonPause, false);
		bindActivityButton(EntryCategory.Sleeping, R.id.Sleeping_PauseButton, true);
		
		hideLastActivityViews();
	}

	/**
	 * Refresh the complete UI.
	 */
	@Override
	protected void refresh() {
		Entry entry = DataManager.getInstance().getHandler(EntryCategory.Sleeping).getEntry(SessionManager.getInstance().getCurrentProfileId());		
		// Target button ids for the count titles. They stay -1 while a session runs; the paused
		// and stopped states each pick their own pair of start buttons.
		int sleepButtonId = -1, cryingButtonId = -1;
		// A non-null entry is either running or paused, and null means nothing runs, so exactly
		// one branch applies.
		if (entry != null && !entry.isPaused()) {
			setVisibilities(R.id.SleepingRunningLayout, R.id.SleepingStoppedLayout, R.id.SleepingPauseLayout, View.VISIBLE, View.GONE, View.GONE);
			onRecordUpdated(entry);
		} else if (entry != null && entry.isPaused()) {
			setVisibilities(R.id.SleepingRunningLayout, R.id.SleepingStoppedLayout, R.id.SleepingPauseLayout, View.GONE, View.GONE, View.VISIBLE);
			// While paused, the result's end entry is shown as the activity, so it must be a
			// SleepingEntry.
			displayActivity((SleepingEntry) DataManager.getInstance().getHandler(page).getResult(SessionManager.getInstance().getCurrentProfileId()).getEndEntry());
			sleepButtonId = R.id.StartSleepingButtonPause;
			cryingButtonId = R.id.StartCryingButtonPause;
		} else if (entry == null) {
			setVisibilities(R.id.SleepingRunningLayout, R.id.SleepingStoppedLayout, R.id.SleepingPauseLayout, View.GONE, View.VISIBLE, View.GONE);
			// With nothing running, the last stored entry drives the next-event display.
			SleepingEntry lastEntry = (SleepingEntry) SleepingRepository.getInstance().findCurrent(SessionManager.getInstance().getCurrentProfileId());
			displayNextEvent(lastEntry);
			sleepButtonId = R.id.StartSleepingButton;
			cryingButtonId = R.id.StartCryingButton;
		}
		UiUtils.setTypeTextColor(host, R.id.StartSleepingButton, EntryType.Sleeping);
		UiUtils.setTypeTextColor(host, R.id.StartCryingButton, EntryType.Crying);
		UiUtils.setTypeTextColor(host, R.id.StartSleepingButtonPause, EntryType.Sleeping);
		UiUtils.setTypeTextColor(host, R.id.StartCryingButtonPause, EntryType.Crying);
		UiUtils.setTypeTextColor(host, R.id.Sleeping_StopButtonPause, EntryType.Undefined);
		UiUtils.setTypeTextColor(host, R.id.Sleeping_StopButton, EntryType.Undefined);
		UiUtils.setTypeTextColor(host, R.id.Sleeping_PauseButton, EntryType.Undefined);
		long profileId = SessionManager.getInstance().getCurrentProfileId();
		// Counts go onto the start buttons chosen above, with -1.0 passed as the amount.
		TextFormatter.setTitleText(host, R.string.label_sleeping, sleepingStore.getResult(profileId).getSleepCount(), -1.0, sleepButtonId, false);
		TextFormatter.setTitleText(host, R.string.label_crying, sleepingStore.getResult(profileId).getCryingCount(), -1.0, cryingButtonId, false);
	}

	@Override
	public void onRecordUpdated(Entry record) {
		onCellUpdated(adapter, record, 0);
	}

	@Override
	public void onCellUpdated(BaseListAdapter adapter, Entry entry, int position) {
		// Hands the row redraw to the superclass's updateDurationText, using the sleeping and
		// crying labels.
		super.updateDurationText(adapter, resources.getString(R.string.label_sleeping), resources.getString(R.string.label_crying), position);
	}
}
