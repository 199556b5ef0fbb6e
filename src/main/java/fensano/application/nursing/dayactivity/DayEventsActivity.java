/*
 * Builds the event-button grid for a day page and routes button presses to the subclass.
 * buildButtons lays the given event types out two per row, and addButton wires each button's click
 * and long click to onButtonClick and onButtonLongClick and records the button in buttonViews.
 * restyleButton uses that map to restyle one button later, and refresh empties it, so restyling
 * does nothing until buildButtons runs again. The timer-text callbacks inherited from
 * DayPageActivity are overridden here with empty bodies.
 */
package fensano.application.nursing.dayactivity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.adapter.BaseListAdapter;
import app.base.RequestCode;
import app.datahandler.EntryBundle;
import app.entry.Entry;
import app.entry.EntryCategory;
import app.entry.EventType2;
import app.ui.ThemeColors;
import app.ui.icons.RecordIconFactory;
import app.ui.icons.ThemeManager;
import app.util2.UiUtils;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.edit.EditEventsActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DayEventsActivity extends DayPageActivity
{
	/**
	 * Maps each event type to the container view of its button. If a type appears twice in the
	 * list, only its last button is kept.
	 */
	private Map<EventType2, View> buttonViews = new HashMap<>();


	protected DayEventsActivity(EntryCategory page)
	{
		super(page);
	}
	public DayEventsActivity(BaseActivity host, EntryCategory page)
	{
		super(host, page);
	}

	private void refreshButtonStates()
	{
		for(EventType2 type2 : buttonViews.keySet())
			restyleButton(type2);
	}
	@Override
	protected void refresh()
	{
		// Drops the button references only; the views stay in the layout until the next
		// buildButtons call clears the container.
		buttonViews.clear();
	}
	protected void buildButtons(LinearLayout container, List<EventType2> records, EntryBundle bundle, RequestCode addEvent)
	{
		container.removeAllViews();
		// Fills rows two at a time. With five types the loop builds three rows, and the last row
		// fills only its first slot, so the second slot is left as the layout defines it.
		int i = 0;
		while(i < records.size())
		{
			GridLayout rowLayout = (GridLayout)ThemeManager.getInstance().inflateLayout(R.layout.button_event_container, container, false);

			addButton(records.get(i), rowLayout, R.id.ButtonContainer_1, R.id.Color_1, R.id.Button_1, addEvent);
			i++;
			if(i < records.size())
			{
				addButton(records.get(i), rowLayout, R.id.ButtonContainer_2, R.id.Color_2, R.id.Button_2, addEvent);
				i++;
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.leftMargin = UiUtils.dpToPx(3);
			params.rightMargin = UiUtils.dpToPx(3);

			container.addView(rowLayout, params);
		}
		// The button that opens the event editor is added only when the caller passes
		// RequestCode.AddEvent.
		if(addEvent == RequestCode.AddEvent)
		{
			TextView editButton = (TextView)ThemeManager.getInstance().inflateLayout(R.layout.button_default, container, false);
			UiUtils.setThemedBackground(editButton, resources, R.color.Color_Function_Button, false, false);
			editButton.setText(R.string.label_edit_event);
			editButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					EditEventsActivity.start(host, RequestCode.Undefined);
				}
			});
			container.addView(editButton);
		}
		// After all rows exist, the list is reloaded and every button just registered is styled
		// again through restyleButton.
		adapter.reload();
		refreshButtonStates();
	}
	/**
	 * Finds the slot's container by containerId, registers it under type2 and attaches the
	 * handlers. colorId and textId are looked up inside that container, so they must be its
	 * children. Returns the container view.
	 */
	protected View addButton(EventType2 type2, ViewGroup rowLayout, int containerId, int colorId, int textId, RequestCode addEvent)
	{
		View buttonView = rowLayout.findViewById(containerId);
		buttonViews.put(type2, buttonView);

		styleButton(type2, buttonView);

		buttonView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				onButtonClick(type2);
			}
		});
		buttonView.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View arg0)
			{
				onButtonLongClick(type2);
				// Returning true consumes the long press, so no ordinary click is delivered after
				// it.
				return true;
			}
		});

		ImageView color = buttonView.findViewById(colorId);
		RecordIconFactory.setSingleRecordIcon(true, color, type2);

		TextView text = buttonView.findViewById(textId);
		text.setTextColor(buttonView.getResources().getColor(R.color.TextColor_Primary_Dark));
		text.setText(type2.getName());
		return buttonView;
	}
	/**
	 * Does nothing for a type with no registered button, for example after refresh has cleared the
	 * map.
	 */
	protected void restyleButton(EventType2 type2)
	{
		View buttonView = buttonViews.get(type2);
		if(buttonView == null)
			return;
		styleButton(type2, buttonView);
	}
	protected abstract void onButtonClick(EventType2 type2);
	protected abstract void onButtonLongClick(EventType2 type2);
	/**
	 * Hidden event types get a tint in the theme's secondary colour; all others get the normal
	 * function-button background.
	 */
	protected void styleButton(EventType2 type2, View buttonView)
	{
		if(type2.isHidden())
			UiUtils.applyThemeTint(buttonView, resources, ThemeColors.getInstance().getSecondaryColor(), true, true, true);
		else
			UiUtils.setThemedBackground(buttonView, resources, R.color.Color_Function_Button, false, false);
	}

	/**
	 * These empty overrides make this page ignore record and cell updates. The empty
	 * onUpdatingChanged below also replaces DayPageActivity's timer-text handling.
	 */
	@Override public void onRecordUpdated(app.data.Entry record) { }
	@Override public void onCellUpdated(BaseListAdapter adapter, app.data.Entry record, int i) { }

	@Override
	public void onUpdatingChanged(boolean updating)
	{
	}

	@Override
	public void displayActivity(Entry result)
	{
	}

	@Override
	public void displayNextEvent(Entry result)
	{
	}
}
