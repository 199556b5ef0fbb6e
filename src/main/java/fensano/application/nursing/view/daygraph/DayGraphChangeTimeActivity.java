/*
 * Lets the user pick the time range: choosing an option stores it in DayGraphSettings and closes
 * the screen. The caller sees this under the ChangeTime request code, which makes DayGraphActivity
 * update the start date and refresh. Which ranges are offered depends on the current value mode.
 */
package fensano.application.nursing.view.daygraph;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import app.activity.BaseActivity;
import app.base.DbActivity;
import app.base.RequestCode;

import fensano.application.nursing.R;

public class DayGraphChangeTimeActivity extends DbActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_daygraph_change_time);
        DayGraphSettings.TimeRange oldRange = DayGraphSettings.getInstance().getRangeSpan();
        DayGraphSettings.ValueMode mode = DayGraphSettings.getInstance().getValueMode();
        // All, 24 hours and Today are offered only in HourAverage mode; one month, one week and
        // three days are always offered.
        setupOption(R.id.radioButtonAll, DayGraphSettings.TimeRange.All, oldRange, mode == DayGraphSettings.ValueMode.HourAverage);
        setupOption(R.id.radioButton1Month, DayGraphSettings.TimeRange.Month_1, oldRange, true);
        setupOption(R.id.radioButton1Week, DayGraphSettings.TimeRange.Week_1, oldRange, true);
        setupOption(R.id.radioButton3Days, DayGraphSettings.TimeRange.Day_3, oldRange, true);
        setupOption(R.id.radioButton1Day, DayGraphSettings.TimeRange.Hour_24, oldRange, mode == DayGraphSettings.ValueMode.HourAverage);
        setupOption(R.id.radioButtonToday, DayGraphSettings.TimeRange.Today, oldRange, mode == DayGraphSettings.ValueMode.HourAverage);
    }

    /**
     * Hidden options return before a listener is attached, so they can never change the range.
     */
    private void setupOption(int buttonId, final DayGraphSettings.TimeRange option, DayGraphSettings.TimeRange currentOption, boolean visible) {
        RadioButton radioButtonTime = (RadioButton) findViewById(buttonId);
        if (!visible) {
            radioButtonTime.setVisibility(View.GONE);
            return;
        }
        // The check state is set before the listener is attached, so marking the current range
        // does not save it and finish the screen.
        radioButtonTime.setChecked(option == currentOption);
        radioButtonTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking the previous option also fires this callback; it is ignored so that
                // only the newly checked range is saved.
                if (!isChecked) {
                    return;
                }
                DayGraphSettings.getInstance().setRangeSpan(option);
                finish();
            }
        });
        radioButtonTime.setVisibility(View.VISIBLE);
    }

    /**
     * The ChangeTime code is what makes DayGraphActivity recompute the start date when this screen
     * closes.
     */
    public static void launch(BaseActivity parent) {
        Intent intent = new Intent(parent, DayGraphChangeTimeActivity.class);
        parent.startActivityForResultCode(intent, RequestCode.ChangeTime);
    }

    @Override
    public boolean isFullscreen() {
        return true;
    }
}
