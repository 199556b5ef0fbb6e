/*
 * Nursing and feeding sub-page. setupViews binds the start, feeding, stop and pause buttons and
 * arranges them by the nursing button style setting. refresh reads the Food handler's current
 * entry and result bundle and then shows exactly one of the running, paused or stopped layouts
 * with its titles and colours. Start buttons begin a timed session through the Food data handler,
 * and can first stop an active sleep. Feeding buttons either log a feeding at once through
 * FoodStore or open the entry editor.
 */
package fensano.application.nursing.dayactivity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.activities.edit.EditEntryActivity;

import java.util.Date;

import app.activity.BaseActivity;
import app.adapter.BaseListAdapter;
import app.adapter.FoodListAdapter;
import app.base.RequestCode;
import app.billing.LicenseManager;
import app.data.Entry;
import app.data.FoodEntry;
import app.data2.FoodStore;
import app.datahandler.CountBundle;
import app.datahandler.DataHandlerFood;
import app.datahandler.DataManager;
import app.datahandler.SleepingDataHandler;
import app.entry.EntryCategory;
import app.entry.EntryType;
import app.settings.SettingsManager;
import app.ui.icons.ThemeManager;
import app.util2.UiUtils;
import app.util2.TextFormatter;

public class DayPageFood extends DayPageActivity {
	/**
	 * The shared Food handler, cast to DataHandlerFood by both constructors; it starts sessions
	 * and supplies the current entry and counts.
	 */
	private DataHandlerFood feedingSession;
	
	public DayPageFood(BaseActivity host) {
		super(host, EntryCategory.Food);
		feedingSession = (DataHandlerFood)DataManager.getInstance().getHandler(EntryCategory.Food);
	}
	
	public DayPageFood() {
		super(EntryCategory.Food);
		feedingSession = (DataHandlerFood)DataManager.getInstance().getHandler(EntryCategory.Food);
	}
	
	@Override
	public void onRecordUpdated(Entry entry) {
		// A record update always refreshes cell 0.
		onCellUpdated(adapter, entry, 0);
	};
	
	@Override
	public void onCellUpdated(BaseListAdapter adapter, Entry updatedEntry, int cellIndex) {
		// The localized left and right labels are passed to updateDurationText for the given cell.
		String left = resources.getString(R.string.label_left);
		String right = resources.getString(R.string.label_right);
		updateDurationText(adapter, left, right, cellIndex);
	}
	
	/**
	 * Three cases. The zero style keeps only the first line (weight sum 2) and hides every feeding
	 * button. The default style uses weight sum 3 with the single add-feeding button. Any other
	 * style shows the second line with the four typed feeding buttons and hides the generic one.
	 */
	private void updateButtonLayout() {
		int buttonStyle = SettingsManager.getInstance().getInt("NursingButtonStyle");
		
		if(buttonStyle == SettingsManager.nursingButtonStyleZero) {
			((LinearLayout)host.findViewById(R.id.StoppedLayout_FirstLine)).setWeightSum(2);
			host.findViewById(R.id.StoppedLayout_SecondLine).setVisibility(View.GONE);
			
			host.findViewById(R.id.Food_Button_addFeeding).setVisibility(View.GONE);
			host.findViewById(R.id.Food_Mothermilk).setVisibility(View.GONE);
			host.findViewById(R.id.Food_Bottle).setVisibility(View.GONE);
			host.findViewById(R.id.Food_Food).setVisibility(View.GONE);
			host.findViewById(R.id.Food_Water).setVisibility(View.GONE);
		}
		else if(buttonStyle == SettingsManager.nursingButtonStyleDefault) {
			((LinearLayout)host.findViewById(R.id.StoppedLayout_FirstLine)).setWeightSum(3);
			host.findViewById(R.id.StoppedLayout_SecondLine).setVisibility(View.GONE);

			host.findViewById(R.id.Food_Button_addFeeding).setVisibility(View.VISIBLE);
			host.findViewById(R.id.Food_Mothermilk).setVisibility(View.GONE);
			host.findViewById(R.id.Food_Bottle).setVisibility(View.GONE);
			host.findViewById(R.id.Food_Food).setVisibility(View.GONE);
			host.findViewById(R.id.Food_Water).setVisibility(View.GONE);
		}
		else {
			((LinearLayout)host.findViewById(R.id.StoppedLayout_FirstLine)).setWeightSum(3);
			host.findViewById(R.id.StoppedLayout_SecondLine).setVisibility(View.VISIBLE);

			host.findViewById(R.id.Food_Button_addFeeding).setVisibility(View.GONE);
			host.findViewById(R.id.Food_Mothermilk).setVisibility(View.VISIBLE);
			host.findViewById(R.id.Food_Bottle).setVisibility(View.VISIBLE);
			host.findViewById(R.id.Food_Food).setVisibility(View.VISIBLE);
			host.findViewById(R.id.Food_Water).setVisibility(View.VISIBLE);
		}
	}
	
	private void bindStartButton(int id, final EntryType entryType, View.OnLongClickListener additionalListener) {
		TextView leftButton = (TextView) host.findViewById(id);
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When the StopSleepingIfNursing setting is on, a running sleep for the profile is
				// stopped before the nursing session starts.
				if(SettingsManager.getInstance().getBoolean("StopSleepingIfNursing")) {
					SleepingDataHandler sleep = (SleepingDataHandler)DataManager.getInstance().getHandler(EntryCategory.Sleeping);
					sleep.stopIfActive(SessionManager.getInstance().getCurrentProfileId());
				}
				feedingSession.start(new Date(), entryType, SessionManager.getInstance().getCurrentProfileId());
			}
		});
		
		// Only the stopped-layout start buttons get a long-press; the pause-layout ones pass null.
		if(additionalListener != null) 
			leftButton.setOnLongClickListener(additionalListener);
	}
	
	private void bindFeedingButton(int id, final EntryType entryType, final boolean paused) {
		View button = host.findViewById(id);
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logging at once needs the default-entry setting and a license check, and that
				// check always uses Feeding_Food whatever entryType is. Otherwise the editor opens
				// and gets the paused flag.
				if(SettingsManager.getInstance().getBoolean(SettingsManager.feedingDefaultEntryKey) && 
						LicenseManager.getInstance().isEnabledFor(EntryType.Feeding_Food)) {
					FoodStore.getInstance().addFeedingNow(SessionManager.getInstance().getCurrentProfileId(), entryType);
				}
				else {
					EditEntryActivity.startEntry(host, entryType, EntryType.CompositeFood, SessionManager.getInstance().getCurrentProfileId(), paused);
				}
			}
		});
	}
	
	@Override
	public void setupViews() {
		LinearLayout inflatedControlArea = (LinearLayout) host.findViewById(R.id.ControlArea); 
		
		if(standalone)
			ThemeManager.getInstance().inflateLayout(R.layout.page_day_food, inflatedControlArea, true);

		listView = (ListView) host.findViewById(R.id.Main_EntryListView); 
		
		FoodListAdapter inflatedAdapter = new FoodListAdapter(host);
		adapter = inflatedAdapter;
		
		if(standalone)
			listView.setAdapter(inflatedAdapter);

		bindStartButton(R.id.Food_StartLeftButton, EntryType.Nursing_Left, new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				EditEntryActivity.startEntryForResult(host, EntryType.Nursing_Left, EntryType.CompositeFood, SessionManager.getInstance().getCurrentProfileId(), RequestCode.Edit, false);
				// Returning true consumes the long click, so the normal click does not also start
				// a session.
				return true;
			}
		});
		
		bindStartButton(R.id.Food_StartRightButton, EntryType.Nursing_Right, new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				EditEntryActivity.startEntryForResult(host, EntryType.Nursing_Right, EntryType.CompositeFood, SessionManager.getInstance().getCurrentProfileId(), RequestCode.Edit, false);
				return true;
			}
		});
		
		bindStartButton(R.id.Food_StartLeftButtonPause, EntryType.Nursing_Left, null);
		bindStartButton(R.id.Food_StartRightButtonPause, EntryType.Nursing_Right, null);
		
		bindFeedingButton(R.id.Food_Button_addFeeding, EntryType.Feeding_Food, false);
		// The add-feeding button in the pause layout opens the editor with paused set to true.
		bindFeedingButton(R.id.Food_FeedingButtonPause, EntryType.Feeding_Food, true);
		bindFeedingButton(R.id.Food_Mothermilk, EntryType.Feeding_Mothermilk, false);
		bindFeedingButton(R.id.Food_Bottle,EntryType.Feeding_Formula, false);
		bindFeedingButton(R.id.Food_Food, EntryType.Feeding_Food, false);
		bindFeedingButton(R.id.Food_Water, EntryType.Feeding_Water,false);
		
		bindActivityButton(EntryCategory.Food, R.id.Food_StopButton, false);
		bindActivityButton(EntryCategory.Food, R.id.Food_PauseButton, true);

		bindActivityButton(EntryCategory.Food, R.id.Food_StopButtonPause, false);

		// The button layout is applied after binding and again at the end of refresh, so a changed
		// style is picked up without running setupViews again.
		updateButtonLayout();
		hideLastActivityViews();
	}

	/**
	 * Shows exactly one of the running, paused and stopped layouts, based on the current entry.
	 * getFlags() must hold at least two values: left at 0, right at 1.
	 */
	@Override
	protected void refresh() {
		long id = SessionManager.getInstance().getCurrentProfileId();
		CountBundle nursingBundle = feedingSession.getResult(id);
		FoodEntry feedingEntry = (FoodEntry)feedingSession.getEntry(id);
		app.entry.Entry endEntry = nursingBundle.getLastEntry();
			
		// String id for the left title. The right title uses R.string.label_right directly.
		int radixId = R.string.label_left;
		
		if(feedingEntry != null && !feedingEntry.isPaused()) {
			setVisibilities(R.id.RunningLayout, R.id.StoppedLayout, R.id.PauseLayout, 
					View.VISIBLE, View.GONE, View.GONE);
			
			// A running session updates its duration cell through onRecordUpdated, which always
			// uses cell 0.
			onRecordUpdated(feedingEntry);
		}
		else if(feedingEntry != null && feedingEntry.isPaused()) {
			setVisibilities(R.id.RunningLayout, R.id.StoppedLayout, R.id.PauseLayout, 
				View.GONE, View.GONE, View.VISIBLE);
			
			displayActivity(endEntry);

			// Titles on the pause-layout buttons take the left and right counts, -1.0, and flag 0
			// for left and flag 1 for right.
			TextFormatter.setTitleText(host, radixId, nursingBundle.getLeftCount(), -1.0, R.id.Food_StartLeftButtonPause, nursingBundle.getFlags()[0]);
			TextFormatter.setTitleText(host, R.string.label_right, nursingBundle.getRightCount(), -1.0, R.id.Food_StartRightButtonPause, nursingBundle.getFlags()[1]);
		}
		else if(feedingEntry == null) {
			setVisibilities(R.id.RunningLayout, R.id.StoppedLayout, R.id.PauseLayout, 
				View.GONE, View.VISIBLE, View.GONE);
			
			displayNextEvent(endEntry);
			
			// The stopped layout gets the same titles on its own start buttons, after the next
			// event is shown from the bundle's last entry.
			TextFormatter.setTitleText(host, radixId, nursingBundle.getLeftCount(), -1.0, R.id.Food_StartLeftButton, nursingBundle.getFlags()[0]);
			TextFormatter.setTitleText(host, R.string.label_right, nursingBundle.getRightCount(), -1.0, R.id.Food_StartRightButton, nursingBundle.getFlags()[1]);
		}		
		
		// Text colours are set on every button in all three states, including buttons that are
		// currently hidden.
		UiUtils.setTypeTextColor(host, R.id.Food_Button_addFeeding, EntryType.Feeding_Food);
		UiUtils.setTypeTextColor(host, R.id.Food_StartLeftButton, EntryType.Nursing_Left);
		UiUtils.setTypeTextColor(host, R.id.Food_StartRightButton, EntryType.Nursing_Right);
		UiUtils.setTypeTextColor(host, R.id.Food_Mothermilk, EntryType.Feeding_Mothermilk);
		UiUtils.setTypeTextColor(host, R.id.Food_Water, EntryType.Feeding_Water);
		UiUtils.setTypeTextColor(host, R.id.Food_Food, EntryType.Feeding_Food);
		UiUtils.setTypeTextColor(host, R.id.Food_Bottle, EntryType.Feeding_Formula);
		
		UiUtils.setTypeTextColor(host, R.id.Food_FeedingButtonPause, EntryType.Feeding_Food);
		UiUtils.setTypeTextColor(host, R.id.Food_StartLeftButtonPause, EntryType.Nursing_Left);
		UiUtils.setTypeTextColor(host, R.id.Food_StartRightButtonPause, EntryType.Nursing_Right);
		UiUtils.setTypeTextColor(host, R.id.Food_StopButtonPause, EntryType.Undefined);
		UiUtils.setTypeTextColor(host, R.id.Food_StopButton, EntryType.Undefined);
		UiUtils.setTypeTextColor(host, R.id.Food_PauseButton, EntryType.Undefined);
		
		updateButtonLayout();
	}
}
