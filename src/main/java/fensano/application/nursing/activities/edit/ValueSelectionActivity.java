/*
 * Full-screen picker that lists options chosen by the Type extra and returns the pick with
 * Ok_Pressed under the Value key. Type 0 lists the current profile's event types and returns the
 * chosen type's id. Types 1 to 8 show two, three or four fixed labels through setOptions and
 * return the tapped position.
 */
package fensano.application.nursing.activities.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.activity.BaseActivity;
import app.base.DbActivity;
import app.base.RequestCode;
import app.base.UiEvent;
import app.data2.EventDatabase;
import app.entry.EventType2;
import app.entry.EventType;

import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;

import java.util.ArrayList;
import java.util.List;

public class ValueSelectionActivity extends DbActivity
{
	/**
	 * Copies the labels in the order given, so position 0 is the first label.
	 */
	private void setOptions(ListView listView, String... options)
	{
		List<String> values = new ArrayList<String>();
		for(String option : options)
		{
			values.add(option);
		}
		// Each label is shown with the listitem_text layout.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(listView.getContext(), R.layout.listitem_text, values);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
		    @Override
		    public void onItemClick(AdapterView<?> parent, final View view, int position, final long id)
		    {
		    	// the result is the position of the chosen option
		    	Intent data = new Intent();
		    	data.putExtra("Value", position);
		    	// Hands the result back, then closes the screen.
		    	finishWithResultIntent(UiEvent.Ok_Pressed, data);
		    	finish();
		    }
		});
	}
	
	/**
	 * type selects the list shown; the pick comes back to the caller under requestCode.
	 */
	public static void start(BaseActivity contextActivity, int type, RequestCode requestCode)
	{
		Intent intent = new Intent(contextActivity, ValueSelectionActivity.class);
		intent.putExtra("Type", type);
		contextActivity.startActivityForResultCode(intent, requestCode);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.value_selection);
        ListView listView = (ListView)findViewById(R.id.ListView);
        // A missing Type extra reads as 0 and shows the event-type list.
        final int type = getIntent().getIntExtra("Type", 0);
        if(type == 0)
        {
        	// Only event types of the current profile are listed.
        	List<EventType2> eventTypes = EventDatabase.getInstance().getEventTypes(SessionManager.getInstance().getCurrentProfileId());
    		final ArrayAdapter<EventType2> adapter = new ArrayAdapter<EventType2>(listView.getContext(), R.layout.listitem_text, eventTypes);
    		listView.setAdapter(adapter);
        	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
    		{
    		    @Override
    		    public void onItemClick(AdapterView<?> parent, final View view, int position, final long id)
    		    {
    		    	EventType2 type = (EventType2)adapter.getItem(position);
    		    	Intent data = new Intent();
    		    	// Here the id of the chosen event type is returned, not its position.
    		    	data.putExtra("Value", type.getId());
    		    	finishWithResultIntent(UiEvent.Ok_Pressed, data);
    		    	finish();
    		    	
    		    }
    		});
        }
        else if(type == 1)
        {
        	setOptions(listView, getResources().getString(R.string.label_event_type_0), getResources().getString(R.string.label_event_type_1));
        }
        else if(type == 2)
        {
        	setOptions(listView, getResources().getString(R.string.label_volume_metric), getResources().getString(R.string.label_volume_imperial));
        }
        else if(type == 4)
        {
        	setOptions(listView, getResources().getString(R.string.label_weight_metric), getResources().getString(R.string.label_weight_imperial));
        }
        else if(type == 8)
        {
        	// Example: tapping Celsius returns 0, Fahrenheit 1.
        	setOptions(listView, getResources().getString(R.string.label_celsius), getResources().getString(R.string.label_fahrenheit));
        }
        else if(type == 3)
        {
        	setOptions(listView, getResources().getString(R.string.label_length_metric), getResources().getString(R.string.label_length_imperial));
        }
        else if(type == 5)
        {
        	// Three options, so the result is 0, 1 or 2.
        	setOptions(listView, getResources().getString(R.string.label_notification_status_lockscreen), getResources().getString(R.string.label_notification_status), getResources().getString(R.string.label_options_never));
        }
        else if(type == 6)
        {
        	// These labels come from EventType.Category rather than string resources; positions
        	// run 0 to 2.
        	setOptions(listView, EventType.Category.getLabel(EventType.Category.FoodNursing), EventType.Category.getLabel(EventType.Category.Nursing), EventType.Category.getLabel(EventType.Category.Food));
        }
        else if(type == 7)
        {
        	// Four options, returning 0 to 3 in the order listed.
        	setOptions(listView, getResources().getString(R.string.label_food), getResources().getString(R.string.label_mothermilk), getResources().getString(R.string.label_formula), getResources().getString(R.string.label_water));
        }
    }
    
    @Override
    public boolean isFullscreen()
	{
		return true;
	}
}
