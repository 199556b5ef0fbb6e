/*
 * Base screen for editing a time-ranged entry inside its composite group, with one subclass per
 * entry category. The static starters open the subclass picked by category: new entries pass a
 * license check and carry type, subtype and profile, while edits carry the entry id. initLayout
 * loads the stored group and its selected child, or builds a new one-child group, then wires the
 * comment, delete and save buttons. onTabClicked makes a child current and redraws the tab strip
 * and its start and end times. Picked times return through onActivityResult to setStartDate or
 * setEndDate. Save validates every child, calls saveEntry, syncs comments against the returned
 * group id and closes.
 */
package fensano.application.nursing.activities.edit;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.base.RequestCode;
import app.base.UiEvent;
import app.billing.LicenseManager;
import app.billing.UpgradeActivity;
import app.data.DatabaseRegistry;
import app.data2.EntryDatabaseBase;
import app.datahandler.DataManager;
import app.entry.CompositeEntry;
import app.entry.Entry;
import app.entry.EntryCategory;
import app.entry.EntryType;
import app.entry.FeedingEntry;
import app.entry.ValidationResult;
import app.ui.ThemeColors;
import app.ui.icons.ThemeManager;
import app.util2.DateHelper;
import app.util2.UiUtils;

import fensano.application.nursing.R;
import fensano.application.nursing.actions.DeleteEntriesActivity;
import fensano.application.nursing.measurement.EditMeasurementActivity;
import fensano.library.utilities.dialog.CustomAlertDialog;

import java.util.Date;

public abstract class EditEntryActivity extends EditActivityBase
{
	public static void startEntry(Context context, EntryType entryType, EntryType subType, long profileId, boolean isNew)
	{
		if(LicenseManager.getInstance().isEnabledFor(entryType))
		{
			Intent intent = EditEntryActivity.getEditIntent(context, entryType.getCategory());
	    	// The new-task flag lets this start from a Context that is not an activity.
	    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	// No EntryId is sent, so initLayout sees -1 and builds a new entry; the isNew flag
	    	// travels under the IsPause key.
	    	intent.putExtra("EntryType", entryType.getCode());
	    	intent.putExtra("EntryTypeComp", subType.getCode());
	    	intent.putExtra("IsPause", isNew);
	    	intent.putExtra("ProfileId", profileId);
			context.startActivity(intent);
		}
		else
		{
			UpgradeActivity.startUpgradeActivity(context, entryType);
		}
	}
	
	public static void startEntryForResult(BaseActivity context, EntryType entryType, EntryType subType, long profileId, RequestCode requestCode, boolean isNew)
	{
		if(LicenseManager.getInstance().isEnabledFor(entryType))
		{
	    	Intent intent = EditEntryActivity.getEditIntent(context, entryType.getCategory());
	    	intent.putExtra("EntryType", entryType.getCode());
	    	intent.putExtra("EntryTypeComp", subType.getCode());
	    	intent.putExtra("IsPause", isNew);
	    	intent.putExtra("ProfileId", profileId);
			context.startActivityForResultCode(intent, requestCode);
		}
		else
		{
			UpgradeActivity.startUpgradeFor(context, entryType);
		}
	}
	
	public static void startEdit(BaseActivity context, Entry entry)
	{
    	EditEntryActivity.startEditForResult(context, entry.getId(), entry.getType(), entry.getProfileRef(), RequestCode.Edit);
	}
	
	/**
	 * Unlike the starters above, editing does no license check; the EntryId extra sends initLayout
	 * down the load path.
	 */
	public static void startEditForResult(BaseActivity context, long entryId, EntryType type, long profileId, RequestCode requestCode)
	{
    	Intent intent = EditEntryActivity.getEditIntent(context, type.getCategory());
    	intent.putExtra("EntryId", entryId);
    	intent.putExtra("EntryType", type.getCode());
    	intent.putExtra("ProfileId", profileId);
		context.startActivityForResultCode(intent, requestCode);
	}
	
	/**
	 * Picks the edit screen for a category; for any category not listed here it returns null.
	 */
	static Intent getEditIntent(Context context, EntryCategory category)
	{
		if(category == EntryCategory.Food)
			return new Intent(context, EditFoodActivity.class);
		if(category == EntryCategory.Pumping)
			return new Intent(context, EditPumpingActivity.class);
		if(category == EntryCategory.Sleeping)
			return new Intent(context, EditSleepingActivity.class);
		if(category == EntryCategory.Event)
			return new Intent(context, EditEventActivity.class);
		if(category == EntryCategory.Measurement)
			return new Intent(context, EditMeasurementActivity.class);
		if(category == EntryCategory.Temperature)
			return new Intent(context, EditTemperatureActivity.class);
		return null;
	}
	
	/**
	 * Builds the unsaved entry that a new group starts with.
	 */
	abstract protected Entry createEntry(long profileId);
	
	/**
	 * Persists the group's children and returns the group id, which saveAndSyncComments hands to
	 * syncComments.
	 */
	abstract protected long saveEntry();
	
	abstract protected void setStartDate(Date date);
	
	abstract protected void setEndDate(Date date);
	
	private void updateEntryButtons(long selectedId)
	{
		LinearLayout layout = (LinearLayout)findViewById(R.id.ViewButtonsLayout);
		// tabs are only shown when the group holds more than one entry
		if(entryGroup.getChildren().size() > 1)
		{
			View viewLayout = (View)findViewById(R.id.ViewLayout);
			viewLayout.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.MenuLayout).getLayoutParams();
			// Sets the menu bar to 47 dp, converted to pixels for the screen, to make room for the
			// tab row.
			layoutParams.height = (int)UiUtils.dpToPx(47);
			layout.removeAllViews();
			DateHelper helper = DateHelper.getInstance();
			for(Entry childEntry : entryGroup.getChildren())
			{
				String buttonText = helper.formatTime(childEntry.getStartTime()) + "\n" + helper.formatTime(childEntry.getEndTime());
				View view = addTab(layout, buttonText, childEntry);
				// Only the tab whose entry id equals selectedId is shown as selected.
				boolean isSelected = (childEntry.getId() == selectedId);
				setTabSelected(view, isSelected);
			}
		}
	}
	
	@Override
	protected void initLayout(FrameLayout frame, TextView headline)
	{
    	ThemeManager.getInstance().inflateLayout(R.layout.page_edit_entry, frame, true);
    	View titleView = (View)frame.findViewById(R.id.TextTitleView);
    	titleView.setBackgroundColor(ThemeColors.getInstance().getPrimaryColor());
    	// A missing extra falls back to Undefined.
    	int entryTypeAsInt = getIntent().getIntExtra("EntryType", EntryType.Undefined.getCode());
    	entryType = EntryType.fromCode(entryTypeAsInt);
    	// Both stores are chosen by the type's category.
    	entryRepository = DatabaseRegistry.getInstance().getRecordDatabase(entryType.getCategory());
        groupRepository = DatabaseRegistry.getInstance().getBaseDatabase(entryType.getCategory());
        long entryId = getIntent().getLongExtra("EntryId", -1);
        if(entryId >= 0)
        {
        	headline.setText(R.string.label_edit);
        	// For composite types the id names the group itself and its first child becomes
        	// current. Otherwise the id names a child, and that child's amount is the id the group
        	// is loaded by.
        	if(entryType.isComposite())
        	{
        		entryGroup = groupRepository.loadComposite(entryId);
        		entry = entryGroup.getChildren().get(0);
        	}
        	else
        	{
        		entry =  entryRepository.getEntry(entryId, entryType);
        		entryGroup = groupRepository.loadComposite(entry.getAmount());
        	}
        	// Swaps in the group's own copy of the child with the requested id, so edits change
        	// the object the group will save; if none matches, the entry chosen above stays.
        	for(Entry staticEntry : entryGroup.getChildren())
        	{
        		if(staticEntry.getId() == entryId)
        		{
        			entry = staticEntry;
        			break;
        		}
        	}
            // Replaces the empty list with the comments already linked to the group.
            comments = groupRepository.getLinkedComments(entryGroup.getId());
        }
        
        if(entryId < 0)
        {
        	headline.setText(R.string.label_add);
        	int compEntryTypeAsInt = getIntent().getIntExtra("EntryTypeComp", EntryType.Undefined.getCode());
        	EntryType compType = EntryType.fromCode(compEntryTypeAsInt);
        	long profileId = getIntent().getLongExtra("ProfileId", -1);
        	entry = createEntry(profileId);
        	// The -1 id marks the group as unsaved; its type comes from the EntryTypeComp extra.
        	entryGroup = new CompositeEntry(-1, profileId, compType);
        	entryGroup.addChild(entry);
        }
        setupCommentButton();
        
        // Delete is offered only for stored entries and removes the whole group.
        if(entryId >=0)
        {
	        addActionBarButton(R.drawable.ic_action_delete, new View.OnClickListener() 
			{
				@Override
				public void onClick(View view) {
					DeleteEntriesActivity.startForComposite(EditEntryActivity.this, entryGroup.getId(), entryGroup.getType().getCategory(), RequestCode.Delete);
				}
			});
        }
        
    	// Draws the tabs with the first child marked, then onTabClicked makes the chosen entry
    	// current and marks its tab instead.
    	updateEntryButtons(entryGroup.getChildren().get(0).getId());
		onTabClicked(entry);
		setupSaveButton();
    }
	
	protected void setupSaveButton()
	{
		View buttonsPanel = findViewById(R.id.ButtonsView_edit);
		// Swaps the new-entry button row for the edit row.
		findViewById(R.id.ButtonsView_new).setVisibility(View.GONE);
		buttonsPanel.setVisibility(View.VISIBLE);
		findViewById(R.id.Button_Save).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Stops at the first child that fails validation and shows its message; nothing is
				// saved in that case.
				for(Entry e : entryGroup.getChildren())
				{
					ValidationResult validation = e.validate();
					if(!validation.isValid())
					{
						CustomAlertDialog.showErrorResource(EditEntryActivity.this, validation.getMessageRes());
						return;
					}
				}
				saveAndSyncComments();
				finish();
			}
		});
	}
	
	protected long saveAndSyncComments()
	{
		// Saving comes first because a new group has no id until saveEntry stores it, and comments
		// are linked to that id.
		long id = saveEntry();
		syncComments(id);
		return id;
	}
	
	/**
	 * Starts the timer at the entry's start time, or at now when the start lies in the future. It
	 * acts only for EntryDatabaseBase repositories.
	 */
	protected void clampStartToNow()
	{
		if(entryRepository instanceof EntryDatabaseBase)
    	{
    		Date now = new Date();
    		Date startTime = entry.getStartTime();
    		// Example: a start of 10:30 with the clock at 10:00 starts the timer at 10:00.
    		if(startTime.after(now))
    		{
    			startTime = now;
    		}
    		// The timer handler is the one registered for the entry's category.
    		DataManager.getInstance().getHandler(entryType.getCategory()).start(startTime, entryType, entry.getProfileRef());
    	}
	}
	
	/**
	 * Starting needs a license for the entry's type. Otherwise the upgrade screen opens.
	 */
	protected void stopTimer()
	{
		if(LicenseManager.getInstance().isEnabledFor(this.entry.getType()))
		{
			clampStartToNow();
		
		}
		else
		{
			UpgradeActivity.startUpgradeFor(this, this.entry.getType());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// The base class handles comment results first.
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == RequestCode.Delete.ordinal() && resultCode == UiEvent.Ok_Pressed.ordinal())
		{
			finish();
		}
		
		if(requestCode == RequestCode.EditDate.ordinal() && resultCode == UiEvent.Ok_Pressed.ordinal())
		{
			// A missing time or type extra reads as -1, and the result is then ignored without a
			// redraw.
			long time = data.getLongExtra("Time", -1);
			// The type is read as an int extra and widened to long.
			long type = data.getIntExtra("Type", -1);
			if(time == -1 || type == -1)
				return;
			Date date = new Date(time);
			// type 0 is the start time, any other the end time
			if(type == 0)
				setStartDate(date);
			else
				setEndDate(date);
			onTabClicked(entry);
		}
	}
	
	@Override
	protected void onTabClicked(final Entry entry)
	{
		// Becomes the current entry, so later date results and saves act on this child.
		this.entry = entry;
		this.updateEntryButtons(entry.getId());
		TextView startBtn = (TextView)findViewById(R.id.EditStartDate);
		final DateHelper helper = DateHelper.getInstance();
		startBtn.setText(helper.formatDateTime(entry.getStartTime()));
		startBtn.setOnClickListener(new View.OnClickListener() 
		{
		    public void onClick(View view)
		    {
		    	// 0 marks the start time, matching the type check in onActivityResult.
		    	ChangeTimeActivity.start(EditEntryActivity.this, 0, entry.getStartTime().getTime(), true, true, RequestCode.EditDate);
		    }
		});
		TextView endBtn = (TextView)findViewById(R.id.EditEndDate);
		endBtn.setText(helper.formatDateTime(entry.getEndTime()));
		endBtn.setOnClickListener(new View.OnClickListener() 
		{
		    public void onClick(View view)
		    {
		    	Date time = entry.getEndTime();
		    	boolean autoEndTime = false;
		    	// a feeding without an end time offers the current time
		    	if(entry instanceof FeedingEntry && ((FeedingEntry)entry).getRawEndTime() == null)
		    	{
		    		autoEndTime = true;
		    	}
		    	if(autoEndTime) time = new Date();
		    	// 1 marks the end time, so the result goes to setEndDate.
		    	ChangeTimeActivity.start(EditEntryActivity.this, 1, time.getTime(), true, true, RequestCode.EditDate);
		    }
		});
		// The base class then redraws the comment panel.
		super.onTabClicked(entry);
	}
}
