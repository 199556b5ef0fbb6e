/*
 * Drives the pumping day page. Start buttons for left, right and both sides begin a pumping
 * session for the current profile, and stop buttons open PumpingAmountDialog, which ends the
 * session and asks for the amounts. refresh reads the running PumpingEntry and, for each side that
 * runs, shows its stop button in place of its start button, then writes the day's counts and
 * amounts into the start button titles. onCellUpdated rewrites the top list row with live per-side
 * and total elapsed times. setupViews must run first, since it binds the buttons and assigns the
 * list view and adapter that refresh reaches through onRecordUpdated.
 */
package fensano.application.nursing.dayactivity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.adapter.BaseListAdapter;
import app.adapter.PumpingListAdapter;
import app.base.RequestCode;
import app.billing.BillingFeature;
import app.billing.LicenseManager;
import app.data.PumpingEntry;
import app.datahandler.DataManager;
import app.datahandler.PumpingBundle;
import app.datahandler.PumpingDataHandler;
import app.data2.PumpingRepository;
import app.entry.Entry;
import app.entry.EntryCategory;
import app.entry.EntryType;
import app.entry.RunningEntry;
import app.ui.icons.ThemeManager;
import app.util2.DateHelper;
import app.util2.UiUtils;
import app.util2.TextFormatter;
import app.util2.TimerTextHelper;

import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.activities.edit.EditEntryActivity;
import fensano.application.nursing.billing.UpgradePumpingActivity;

import java.util.Date;

public class DayPagePumping extends DayPageActivity {

	/**
	 * Cast once in each constructor; refresh reads the per-profile day totals from it.
	 */
	private PumpingDataHandler pumpingStore;
	
	/**
	 * Hides a button only if the current layout contains it; a missing id is skipped instead of
	 * failing.
	 */
	private void hideView2(int resId) {
		TextView view = (TextView) host.findViewById(resId);
		if (view != null) view.setVisibility(View.GONE);
	}

	/**
	 * A click starts a session of the given side at the current time for the active profile when
	 * the Pumping feature is licensed, and otherwise opens the upgrade screen. The button must
	 * exist in the host layout, because the lookup result is used without a null check.
	 */
	private void bindStartButton(int resId, final EntryType type, boolean longClick) {
		TextView view = (TextView) host.findViewById(resId);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (LicenseManager.getInstance().isAllowed(BillingFeature.Pumping)) {
					long profile = SessionManager.getInstance().getCurrentProfileId();
					DataManager.getInstance().getHandler(EntryCategory.Pumping).start(new Date(), type, profile);			
				} else {
					UpgradePumpingActivity.start(host);
				}
			}
		});
		// Long click opens the composite pumping editor for this side. The last argument tells the
		// editor whether a session is already running for the profile.
		if (longClick) view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				app.data.Entry entry = DataManager.getInstance().getHandler(EntryCategory.Pumping).getEntry(SessionManager.getInstance().getCurrentProfileId());
				EditEntryActivity.startEntryForResult(host, type, EntryType.CompositePumping, SessionManager.getInstance().getCurrentProfileId(), RequestCode.Edit, entry != null);
				return true;
			}
		});
	}

	private void showView(int resId) {
		TextView view = (TextView) host.findViewById(resId);
		if (view != null) view.setVisibility(View.VISIBLE);
	}

	/**
	 * A side shows its stop button while its start time is set, and Stop Both appears only when
	 * both sides run. For example, with only the left side running, the page shows Stop Left,
	 * Start Right and Start Both.
	 */
	private void updateButtons(Entry lastEntry, app.data.Entry currentEntry) {
		if (!(currentEntry instanceof PumpingEntry)) return;
		PumpingEntry pumpingEntry = (PumpingEntry)currentEntry;
		// Redraws the live timer in the top list row before the buttons change.
		onRecordUpdated(pumpingEntry);
		if (pumpingEntry.getLeftStartTime() != null) {
			hideView2(R.id.Pumping_StartLeftButton);
			showView(R.id.Pumping_StopLeftButton);
		} else {
			showView(R.id.Pumping_StartLeftButton);
			hideView2(R.id.Pumping_StopLeftButton);
		}
		if (pumpingEntry.getRightStartTime() != null) {
			hideView2(R.id.Pumping_StartRightButton);
			showView(R.id.Pumping_StopRightButton);
		} else {
			showView(R.id.Pumping_StartRightButton);
			hideView2(R.id.Pumping_StopRightButton);
		}
		if (pumpingEntry.getLeftStartTime() != null && pumpingEntry.getRightStartTime() != null) {
			hideView2(R.id.Pumping_StartBothButton);
			showView(R.id.Pumping_StopBothButton);
		} else {
			showView(R.id.Pumping_StartBothButton);
			hideView2(R.id.Pumping_StopBothButton);
		}
	}
	
	/**
	 * Used when no session runs. The next-event display is updated from the last stored entry,
	 * then every start button is shown and every stop button is hidden.
	 */
	private void resetButtons(Entry lastEntry, app.data.Entry currentEntry) {
		displayNextEvent(lastEntry);
		showView(R.id.Pumping_StartLeftButton);
		showView(R.id.Pumping_StartRightButton);
		showView(R.id.Pumping_StartBothButton);
		hideView2(R.id.Pumping_StopLeftButton);
		hideView2(R.id.Pumping_StopRightButton);
		hideView2(R.id.Pumping_StopBothButton);
	}

	public DayPagePumping(BaseActivity host) {
		super(host, EntryCategory.Pumping);
		// The Pumping handler must be a PumpingDataHandler; any other type throws
		// ClassCastException here.
		pumpingStore = (PumpingDataHandler) DataManager.getInstance().getHandler(EntryCategory.Pumping);
	}

	public DayPagePumping() {
		super(EntryCategory.Pumping);
		pumpingStore = (PumpingDataHandler) DataManager.getInstance().getHandler(EntryCategory.Pumping);
	}

	@Override
	public void setupViews() {
		LinearLayout layout = (LinearLayout) host.findViewById(R.id.ControlArea);		
		// The page layout is inflated and the adapter attached only in standalone mode; otherwise
		// the list and buttons are expected to be in the host already.
		if (standalone) ThemeManager.getInstance().inflateLayout(R.layout.page_day_pumping, layout, true);
		listView = (ListView) host.findViewById(R.id.Main_EntryListView);
		adapter = new PumpingListAdapter(host);
		if (standalone) listView.setAdapter(adapter);

		bindStartButton(R.id.Pumping_StartLeftButton, EntryType.Pumping_Left, true);
		bindStartButton(R.id.Pumping_StartRightButton, EntryType.Pumping_Right, true);
		// Only the single-side buttons get a long-click editor.
		bindStartButton(R.id.Pumping_StartBothButton, EntryType.Pumping_Both, false);

		bindStopButton(R.id.Pumping_StopLeftButton, EntryType.Pumping_Left, R.string.label_pumping_stop_left);
		bindStopButton(R.id.Pumping_StopRightButton, EntryType.Pumping_Right, R.string.label_pumping_stop_right);
		bindStopButton(R.id.Pumping_StopBothButton, EntryType.Pumping_Both, R.string.label_pumping_stop_both);
		
		hideLastActivityViews();
	}

	/**
	 * Refresh the complete UI.
	 */
	@Override
	protected void refresh() {
		// The running entry is cast to PumpingEntry. Null means no session runs and selects
		// resetButtons.
		PumpingEntry currentEntry = (PumpingEntry) DataManager.getInstance().getHandler(EntryCategory.Pumping).getEntry(SessionManager.getInstance().getCurrentProfileId());		
		Entry lastEntry = PumpingRepository.getInstance().findCurrent(SessionManager.getInstance().getCurrentProfileId());
		if (currentEntry == null) {
			resetButtons(lastEntry, currentEntry);
		} else {
			updateButtons(lastEntry, currentEntry);
		}
		UiUtils.setTypeTextColor(host, R.id.Pumping_StartLeftButton, EntryType.Pumping_Left);
		UiUtils.setTypeTextColor(host, R.id.Pumping_StartRightButton, EntryType.Pumping_Right);
		UiUtils.setTypeTextColor(host, R.id.Pumping_StartBothButton, EntryType.Pumping_Both);
		UiUtils.setTypeTextColor(host, R.id.Pumping_StopLeftButton, EntryType.Undefined);
		UiUtils.setTypeTextColor(host, R.id.Pumping_StopRightButton, EntryType.Undefined);
		UiUtils.setTypeTextColor(host, R.id.Pumping_StopBothButton, EntryType.Undefined);
		
		// The Both button shows the sum of the two sides: with 2 left sessions totalling 120 and 1
		// right session of 80, it shows count 3 and amount 200.
		PumpingBundle bundle = pumpingStore.getResult(SessionManager.getInstance().getCurrentProfileId());
		TextFormatter.setTitleText(host, R.string.label_left, bundle.getLeftCount(), bundle.getLeftAmount(), R.id.Pumping_StartLeftButton, false);
		TextFormatter.setTitleText(host, R.string.label_right, bundle.getRightCount(), bundle.getRightAmount(), R.id.Pumping_StartRightButton, false);
		TextFormatter.setTitleText(host, R.string.label_pumping_start_both, bundle.getLeftCount() + bundle.getRightCount(),
				bundle.getLeftAmount() + bundle.getRightAmount(), R.id.Pumping_StartBothButton, false);
	}

	@Override
	public void displayActivity(Entry activity) {

	}
	
	/**
	 * Sets the stop label and opens PumpingAmountDialog for a result with AddPumping. The dialog
	 * stops the session in its own onCreate. The list then jumps to its first row, which is the
	 * row onCellUpdated draws into.
	 */
	protected void bindStopButton(int buttonId, final EntryType type, int titleTextId) {
		TextView view = (TextView) host.findViewById(buttonId);
		view.setText(titleTextId);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PumpingAmountDialog.startForResult(host, type, SessionManager.getInstance().getCurrentProfileId(), RequestCode.AddPumping);
				listView.setSelection(0);
			}
		});
	}

	@Override
	public void onRecordUpdated(app.data.Entry record) {
		// Running entries are drawn into list row 0 only.
		onCellUpdated(adapter, record, 0);
	}

	@Override
	public void onCellUpdated(BaseListAdapter adapter, app.data.Entry entry, int position) {
		// The entry must be a PumpingEntry; other types throw ClassCastException.
		PumpingEntry pumpingEntry = (PumpingEntry) entry;
		hideView(lastActivityViewId);
		if (adapter != null && adapter.getCount() > position) {
			// getChildAt indexes visible children, so the child index matches the adapter position
			// only while the list sits at its first row. While the list is scrolled, the row is
			// left untouched.
			if (listView.getFirstVisiblePosition() != 0) return;
			View view = listView.getChildAt(position);
			Object item = adapter.getItem(position);
			if (view != null && item instanceof RunningEntry) {
				TextView sumView = (TextView) view.findViewById(R.id.SumLeft);
				long totalSeconds = 0;
				long leftSeconds = 0;
				// Elapsed seconds run from the side's start time to now. For example, left started
				// 300 s ago and right 120 s ago give 300 and 120, and the Duration view shows a
				// total of 420.
				if (pumpingEntry.getLeftStartTime() != null) {
					leftSeconds = DateHelper.secondsDiff(pumpingEntry.getLeftStartTime(), new Date());
					totalSeconds += leftSeconds;
					sumView.setVisibility(View.VISIBLE);
					sumView.setText(resources.getString(R.string.label_left) + "\n" + TimerTextHelper.getInstance().formatElapsed(EntryType.Pumping_Left, leftSeconds, false));
				} else {
					// INVISIBLE keeps the layout space of a side that is not running, unlike GONE.
					sumView.setVisibility(View.INVISIBLE);
				}
				TextView sumView2 = (TextView) view.findViewById(R.id.SumRight);
				long rightSeconds = 0;
				if (pumpingEntry.getRightStartTime() != null) {
					rightSeconds = DateHelper.secondsDiff(pumpingEntry.getRightStartTime(), new Date());
					totalSeconds += rightSeconds;
					sumView2.setVisibility(View.VISIBLE);
					sumView2.setText(resources.getString(R.string.label_right) + "\n" + TimerTextHelper.getInstance().formatElapsed(EntryType.Pumping_Right, rightSeconds, false));
				} else {
					sumView2.setVisibility(View.INVISIBLE);
				}
				TextView sumView3 = (TextView) view.findViewById(R.id.Duration);
				sumView3.setText(TimerTextHelper.getInstance().formatElapsed(EntryType.Pumping_Both, totalSeconds, false));		
			}
		}
	}
}
