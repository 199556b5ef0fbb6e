/*
 * Lets the user switch between per-day values and hour averages: choosing one stores it in
 * DayGraphSettings and closes the screen, and the caller then refreshes.
 */
package fensano.application.nursing.view.daygraph;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import app.activity.BaseActivity;
import app.base.DbActivity;
import app.base.RequestCode;

import fensano.application.nursing.R;

public class DayGraphChangeTypeActivity extends DbActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_daygraph_change_type);
        DayGraphSettings.ValueMode valueMode = DayGraphSettings.getInstance().getValueMode();
        setupOption(R.id.RadioButtonValue, DayGraphSettings.ValueMode.DayValue, valueMode);
        setupOption(R.id.RadioButtonAverage, DayGraphSettings.ValueMode.HourAverage, valueMode);
    }

    private void setupOption(int buttonId, final DayGraphSettings.ValueMode option, DayGraphSettings.ValueMode currentValueMode) {
        RadioButton radioButton = (RadioButton) findViewById(buttonId);
        // Checked before the listener is attached, so marking the current mode does not save it
        // and close the screen; the unchecked callback is ignored below.
        radioButton.setChecked(option == currentValueMode);
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!isChecked) {
                    return;
                }
                DayGraphSettings.getInstance().setValueMode(option);
                finish();
            }
        });
    }

    /**
     * This uses the ChangeTime request code, so DayGraphActivity runs updateStartDate and then
     * refreshViews when the screen closes.
     */
    public static void launch(BaseActivity parent) {
        Intent intent = new Intent(parent, DayGraphChangeTypeActivity.class);
        parent.startActivityForResultCode(intent, RequestCode.ChangeTime);
    }

    @Override
    public boolean isFullscreen() {
        return true;
    }
}
