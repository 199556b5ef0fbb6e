/*
 * Activity that lets the user edit a colour with ColorPickerView and returns the result. start
 * passes the initial colour and a caller-chosen ref. OK returns the picker's colour as "NewColor"
 * together with the same ref, and Cancel just finishes. Channel edits launched from the picker
 * come back through onActivityResult, which splices the new channel value into the current colour.
 */
package fensano.application.nursing.layout;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import app.activity.BaseActivity;
import app.base.RequestCode;
import app.base.UiEvent;
import app.ui.ThemeColors;

import fensano.application.nursing.R;

public class ColorPickerDialog extends BaseActivity
{
	/**
	 * Uses the ordinal of the given RequestCode as the request code, which the caller matches when
	 * the result arrives.
	 */
	public static void start(Activity source, int color, int ref, RequestCode addingExpense)
	{
		Intent intent = new Intent(source, ColorPickerDialog.class);
		intent.putExtra("Color", color);
		intent.putExtra("Ref", ref);
		source.startActivityForResult(intent, addingExpense.ordinal());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData)
	{
		super.onActivityResult(requestCode, resultCode, resultData);
		if(resultData == null)
			return;

		ColorPickerView colorPicker = findViewById(R.id.ColorPickerView);
		ThemeColors.getInstance();
		String color = ThemeColors.toHex(colorPicker.getColor());
		// The value arrives as a double and is truncated to an int before hex conversion. A
		// one-digit result is padded, so 10 becomes "a" and then "0a".
		String newHexColor = Integer.toHexString((int)resultData.getDoubleExtra("Value", 0));
		if(newHexColor.length() < 2)
			newHexColor = "0" + newHexColor;

		// The string is treated as "#RRGGBB", and the chosen channel's two characters are
		// replaced. For example, "#102030" with a new green of "0a" becomes "#100a30".
		if(requestCode == RequestCode.ChangeRed.ordinal())
			color = "#" + newHexColor + color.substring(3, 7);
		if(requestCode == RequestCode.ChangeGreen.ordinal())
			color = "#" + color.substring(1, 3) + newHexColor + color.substring(5, 7);
		if(requestCode == RequestCode.ChangeBlue.ordinal())
			color = "#" + color.substring(1, 5) + newHexColor;

		colorPicker.setColor(Color.parseColor(color));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_color_picker);

		// If the extras are missing, ref defaults to -1 and the colour to 0.
		final int ref = getIntent().getIntExtra("Ref", -1);
		int color = getIntent().getIntExtra("Color", 0);
		final ColorPickerView picker = findViewById(R.id.ColorPickerView);
		picker.setActivity(this);
		picker.setOldColor(color);

		findViewById(R.id.Button_Cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		findViewById(R.id.Button_OK).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.putExtra("NewColor", picker.getColor());
				intent.putExtra("Ref", ref);
				finishWithResultIntent(UiEvent.Ok_Pressed, intent);
				finish();
			}
		});
	}
	@Override
	public boolean isFullscreen()
	{
		return true;
	}
}
