/*
 * Lets the user enter a time span as hours and minutes and returns it to the caller as a single
 * number of minutes. The incoming "Minutes" extra is split into the two input fields. OK adds the
 * fields back together and finishes with Ok_Pressed and a "Minutes" extra, while Cancel finishes
 * with Cancel_Pressed and no data. The soft keyboard is shown on open, with focus on the hours
 * field.
 */
package fensano.application.nursing.navigation.options;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.base.DbActivity;
import app.base.RequestCode;
import app.base.UiEvent;
import fensano.application.nursing.R;

/**
 * Activity for changing the calculation interval
 */
public class ChangeDurationActivity extends DbActivity
{
    @Override
    public boolean isFullscreen()  { return true; }


    /**
     * The caller's request code is passed through, so the total comes back in the caller's
     * onActivityResult under that code.
     */
    public static void start(BaseActivity context, int minutes, RequestCode requestCode)
    {
        Intent intent1 = new Intent(context, ChangeDurationActivity.class);
        intent1.putExtra("Minutes", minutes);
        context.startActivityForResultCode(intent1, requestCode);
    }

    /**********************************************************************************************
     *  Function: onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_change_duration);

        final Resources resources = getResources();
        Intent intent = getIntent();

        // set label
        TextView labelView = (TextView) findViewById(R.id.LabelView);
        labelView.setText(resources.getString(R.string.label_options_interval));

        // set value
        int min = intent.getIntExtra("Minutes", 0);
        // Integer division splits the total; for example, 135 gives 2 hours and 15 minutes. A
        // missing extra defaults to 0, which leaves both fields empty.
        int hours = (min / 60);
        int minutes = (min - hours * 60);
        final EditText valueView1 = (EditText) findViewById(R.id.ValueView1);
        // Zero is shown as an empty field rather than "0", so 60 shows 1 hour and a blank minutes
        // field.
        if (hours > 0)  valueView1.setText("" + hours);
        else            valueView1.setText("");
        final TextView valueView2 = (EditText) findViewById(R.id.ValueView2);
        if (minutes > 0) valueView2.setText("" + minutes);
        else             valueView2.setText("");
        TextView valueViewLabel1 = (TextView) findViewById(R.id.LabelValueView1);
        valueViewLabel1.setText(resources.getString(R.string.label_options_hour));
        TextView valueViewLabel2 = (TextView) findViewById(R.id.LabelValueView2);
        valueViewLabel2.setText(resources.getString(R.string.label_options_min));

        // set ok handler
        View okButton = findViewById(R.id.Button_OK);
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The fields are looked up again here; they are the same views that were filled
                // above.
                EditText editText1 = (EditText) findViewById(R.id.ValueView1);
                EditText editText2 = (EditText) findViewById(R.id.ValueView2);

                int min = 0;
                Intent data = new Intent();
                String value = editText1.getText().toString();
                // An empty field counts as 0. Integer.parseInt throws NumberFormatException for
                // text that is not a number or too large for an int.
                if ( !value.isEmpty() )
                    min += 60 * Integer.parseInt(value);
                value = editText2.getText().toString();
                // There is no range check, so minutes above 59 are simply added; for example, 1
                // hour and 90 minutes gives 150.
                if ( !value.isEmpty() )
                    min += Integer.parseInt(value);

                data.putExtra("Minutes", min);
                finishWithResultIntent(UiEvent.Ok_Pressed, data);
                finish();
            }
        });

        // set cancel handler
        findViewById(R.id.Button_Cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finishWithResultIntent(UiEvent.Cancel_Pressed, null);
                finish();
            }
        });

        // show Keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // SHOW_FORCED raises the keyboard immediately, together with the visible soft-input mode
        // set just above.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(valueView1, InputMethodManager.SHOW_FORCED);
        valueView1.requestFocus();
    }
}
