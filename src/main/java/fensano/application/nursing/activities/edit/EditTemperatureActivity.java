/*
 * Edits a single temperature reading, stored as an event in the temperature stores, with comments
 * linked to it. launch checks the temperature feature license and passes the event id used to look
 * up the type of a new reading. As launched from here no EntryId is sent, so initLayout builds a
 * new reading at the current time with value 0.0. onTabClicked redraws the date, the value and the
 * comment list and rebinds Save. Save parses the shown value, converts it to the base unit, stores
 * the event, syncs comments against the stored id and closes. Date, value and comment results
 * return through onActivityResult and end in a redraw.
 */
package fensano.application.nursing.activities.edit;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.base.RequestCode;
import app.base.UiEvent;
import app.billing.BillingFeature;
import app.billing.LicenseManager;
import app.billing.UpgradeActivity;
import app.data2.EventEntry;
import app.data2.TemperatureCompositeStore;
import app.data2.TemperatureRepository;
import app.entry.CompositeEntry;
import app.entry.Entry;
import app.entry.EntryType;
import app.entry.Identity;
import app.entry.TemperatureEntry;
import app.entry.MedicationEntry;
import app.entry.TimedEntry;
import app.list.SearchableListAdapter;
import app.ui.icons.ButtonStyles;
import app.ui.icons.ThemeManager;
import app.util2.DateHelper;
import app.util2.TextFormatter;
import app.util2.UnitSettings;

import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.actions.DeleteEntriesActivity;

import java.util.Date;

public class EditTemperatureActivity extends EditActivityBase
{
	public static void launch(BaseActivity activity, long tempEventId)
	{
		if(LicenseManager.getInstance().isAllowed(BillingFeature.Temperature))
		{
			Intent intent = new Intent(activity, EditTemperatureActivity.class);
			intent.putExtra("EventId", tempEventId);
	    	activity.startActivityForResultCode(intent, RequestCode.Undefined);
		}
		else
		{
			UpgradeActivity.startUpgradeFor(activity, EntryType.Temperature);
		}
	}
	
	@Override
	protected void initLayout(FrameLayout frame, TextView headline)
	{
    	// Unlike EditEntryActivity, the stores are fixed here rather than picked by category.
    	entryRepository = TemperatureRepository.getInstance();
    	groupRepository = TemperatureCompositeStore.getInstance();
    	ThemeManager.getInstance().inflateLayout(R.layout.page_edit_temperature, frame, true);
        long entryId = getIntent().getLongExtra("EntryId", -1);
        final long tempEventId = getIntent().getLongExtra("EventId", -1);
        entryType = EntryType.Temperature;
        if(entryId < 0)
        {
        	headline.setText(R.string.label_add);
        	// The event type is looked up by the EventId extra; the reading starts now for the
        	// current profile.
        	entry = new TemperatureEntry(-1, (MedicationEntry)((TemperatureRepository)entryRepository).getEventTypeById(tempEventId), 
        							SessionManager.getInstance().getCurrentProfileId(), new Date(), 0.0);
        	entryGroup = new CompositeEntry(-1, SessionManager.getInstance().getCurrentProfileId(), EntryType.CompositeTemperature);
        	entryGroup.addChild(entry);
        }
        else
        {
        	headline.setText(R.string.label_edit);
            entry = (TemperatureEntry)entryRepository.getEntry(entryId, entryType);
            // A stored reading's amount is the id its group is loaded by.
            entryGroup = groupRepository.loadComposite(entry.getAmount());
            comments = groupRepository.getLinkedComments(entryGroup.getId());
        }
        setupCommentButton();
        
        if(entryId >=0)
        {
	        addActionBarButton(R.drawable.ic_action_delete, new View.OnClickListener() 
			{
				@Override
				public void onClick(View view) {
					DeleteEntriesActivity.startForComposite(EditTemperatureActivity.this, entryGroup.getId(), entryGroup.getType().getCategory(), RequestCode.Delete);
				}
			});
        }
        
        // The base onTabClicked sets this label again on each redraw.
        View commentLabel = findViewById(R.id.LabelComments);
        if(comments.isEmpty())
        {
        	commentLabel.setVisibility(View.GONE);
        }
        else
        {
        	commentLabel.setVisibility(View.VISIBLE);
        }
        
		TextView dateBtn = (TextView)findViewById(R.id.EditStartDate);
		dateBtn.setOnClickListener(new View.OnClickListener() 
		{
		    public void onClick(View view)
		    {
		    	ChangeTimeActivity.start(EditTemperatureActivity.this, 0, ((TemperatureEntry)entry).getStartTime().getTime(), true, true, RequestCode.EditDate);
		    }
		});
		TextView startBtn = (TextView)findViewById(R.id.EditTemperature);
		startBtn.setOnClickListener(new View.OnClickListener() 
		{
		    public void onClick(View view)
		    {
		    	// The current value is offered in display units with one decimal.
		    	ChangeTextAttributeActivity.start(EditTemperatureActivity.this, EntryType.Temperature, getResources().getString(R.string.event_fever), TextFormatter.getOneDecimalFormat().format(UnitSettings.getInstance().toDisplayTemperatureNullable(((TemperatureEntry)entry).getValue())), SearchableListAdapter.MODE_SELECTED);
		    }
		});
		onTabClicked(entry);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than OK is ignored and nothing is redrawn.
		if(resultCode != UiEvent.Ok_Pressed.ordinal()) return;
		if(requestCode == RequestCode.Delete.ordinal())
		{
			finish();
		}
		if(requestCode == RequestCode.EditDate.ordinal())
		{
			// A missing time extra reads as 0.
			long time = data.getLongExtra("Time", 0);
			((TemperatureEntry)entry).setTime(new Date(time));
		}
		else if(requestCode == RequestCode.Undefined.ordinal())
		{
			// result of the temperature input dialog
			try 
			{
				// Text that does not parse leaves the value as it was; a parsed value is converted
				// from display to base units.
				double value = Double.parseDouble(data.getStringExtra("Value"));
				((TemperatureEntry)entry).setValue(UnitSettings.getInstance().toBaseTemperature(value));
			}
			catch (Exception e) {
			}
		}
		onTabClicked(entry);
	}
	
	@Override
	protected void onTabClicked(final Entry entry)
	{
		TextView startBtn = (TextView)findViewById(R.id.EditStartDate);
		final DateHelper helper = DateHelper.getInstance();
		startBtn.setText(helper.formatDateTime(((TimedEntry)entry).getStartTime()));
		final TextView tempText = (TextView)findViewById(R.id.EditTemperature);
		// Shows the stored base value converted to display units, with one decimal.
		tempText.setText(TextFormatter.getOneDecimalFormat().format(UnitSettings.getInstance().toDisplayTemperatureNullable(((TemperatureEntry)entry).getValue())));
	    final ViewGroup layout = (ViewGroup)findViewById(R.id.CommentPanel);
	    // Cleared first so each redraw lists every comment once.
	    layout.removeAllViews();
		for(final Identity comment : comments)
		{
			View item = ThemeManager.getInstance().inflateLayout(R.layout.part_comment, layout, false);
			TextView commentText = (TextView)item.findViewById(R.id.CommentText);
			commentText.setText(comment.getKey());
			commentText.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					// The comment's id goes as a string so the edit result can find it.
					ChangeTextAttributeActivity.startWithKey(EditTemperatureActivity.this, EntryType.Temperature, getResources().getString(R.string.label_comment), comment.getKey(), SearchableListAdapter.MODE_SEARCH, comment.getId() +"", RequestCode.EditComment);
				}
			});
			View discardButton = item.findViewById(R.id.DeleteButton);
			ButtonStyles.setImageBackground(discardButton, R.attr.icon_action_discard, true);
			discardButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					// Only the in-memory list changes until Save runs syncComments.
					comments.remove(comment);
					onTabClicked(entry);
				}
			});
			layout.addView(item);
		}
		View saveBtn = findViewById(R.id.Button_Save);
		// Rebound on every redraw so Save acts on the entry passed in.
		saveBtn.setOnClickListener(new View.OnClickListener() 
		{
		    public void onClick(View view)
		    {
		    	try 
				{
		    		TextView v = (TextView)findViewById(R.id.EditTemperature);
		    		// Reads the value from the field; if it does not parse, the catch keeps the
		    		// earlier value.
		    		double val = Double.parseDouble(v.getText().toString());
		    		val = UnitSettings.getInstance().toBaseTemperature(val);
		    		((TemperatureEntry)entry).setValue(val);
		    	}
				catch (Exception e) 
		    	{
		    	}
			    TemperatureEntry temp = (TemperatureEntry)entry;
			    // The event carries the reading's id, the current profile, its time, its type id
			    // and the base-unit value.
			    EventEntry event = new EventEntry(temp.getId(), SessionManager.getInstance().getCurrentProfileId(), temp.getStartTime(), temp.getType2().getId(), temp.getValue());
			    long id = entryRepository.insertEntry(event, true);
				// Comments are linked to the group, which for a reading is its stored row.
				syncComments(id);
			    EditTemperatureActivity.this.finish();
		    }
		});
		// The base class also rebuilds the comment panel and the comment label.
		super.onTabClicked(entry);
	}
}
