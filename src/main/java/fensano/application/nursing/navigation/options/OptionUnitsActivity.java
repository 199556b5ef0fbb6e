/*
 * Units options page listing five measurements, each with its current unit label. Tapping a row
 * opens ValueSelectionActivity with a mode number and a request code. An OK result with data
 * stores the returned "Value" as metric or imperial, or Celsius or Fahrenheit, and then rebuilds
 * the rows. The panel found through contentLayout is refilled each time.
 */
package fensano.application.nursing.navigation.options;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.edit.ValueSelectionActivity;

import app.activity.BaseActivity;
import app.base.RequestCode;
import app.base.UiEvent;
import app.settings.SettingsManager;
import app.util2.AppLogger;
import app.util2.TrackingEvent;
import app.util2.UnitSettings;

public class OptionUnitsActivity extends OptionsBaseActivity
{
    /**
     * Set in initLayout. populateRows reads PanelLayout through it, so populateRows must not run
     * before initLayout.
     */
    private FrameLayout contentLayout = null;

    /**
     * Mode 1 selects unitImperial and any other mode selects unitMetric. The log prints "Metric"
     * when unit equals 0 and "US" otherwise. The value is saved with the flag true.
     */
    private void saveUnit(String key, int mode) {
        int unit = SettingsManager.unitMetric;

        if (mode == 1)
            unit = SettingsManager.unitImperial;

        AppLogger.logWithSeverity(TrackingEvent.Options, "Change " + key + " to " + (unit == 0 ? "Metric" : "US"));

        SettingsManager.getInstance().setInt(key, unit, true);
    }

    /**
     * Mode 1 selects Fahrenheit; any other mode, including 0, selects Celsius.
     */
    private void saveTemperatureUnit(int mode) {
        int unit = SettingsManager.temperatureCelsius;

        if (mode == 1)
            unit = SettingsManager.temperatureFahrenheit;

        AppLogger.logWithSeverity(TrackingEvent.Options, "Change TemperatureUnit to " + (unit == SettingsManager.temperatureCelsius ? "Celsius" : "Fahrenheit"));

        SettingsManager.getInstance().setInt("TemperatureUnit", unit, true);
    }

    public static void start(BaseActivity activity)
    {
        Intent activityIntend = new Intent(activity, OptionUnitsActivity.class);

        activity.startActivityForResultCode(activityIntend, RequestCode.Undefined);
    }

    private void populateRows() {
        LinearLayout panelLayout = (LinearLayout) contentLayout.findViewById(R.id.PanelLayout);

        panelLayout.removeAllViews();

        // The fourth argument is the mode handed to ValueSelectionActivity: 2 for volume, 4 for
        // weight, 3 for both length and head, and 8 for temperature.
        addUnitRow(panelLayout, R.string.label_volume, UnitSettings.getInstance().getVolumeLabel(), 2, RequestCode.EditVolume);
        addUnitRow(panelLayout, R.string.label_weight, UnitSettings.getInstance().getWeightLabel(), 4, RequestCode.EditWeight);
        addUnitRow(panelLayout, R.string.label_length, UnitSettings.getInstance().getLengthLabel(), 3, RequestCode.EditLength);
        addUnitRow(panelLayout, R.string.label_head, UnitSettings.getInstance().getHeadLabel(), 3, RequestCode.EditHead);
        addUnitRow(panelLayout, R.string.label_temperature, UnitSettings.getInstance().getTemperatureLabel(), 8, RequestCode.EditTemperature);
    }

    @Override
    protected void initLayout(FrameLayout layout, TextView titleView)
    {
        contentLayout = layout;

        addLayoutItemById(layout, titleView, R.layout.settings_panel, R.string.label_options_units);

        populateRows();
    }

    @Override
    protected void onActivityResult(int requestCodeValue, int resultCode, Intent data)
    {
        super.onActivityResult(requestCodeValue, resultCode, data);

        // Cancelled results, and results without data, leave every setting unchanged. A missing
        // "Value" extra defaults to 0, which is stored as metric or Celsius. For example, the
        // weight row returning Value 1 stores unitImperial under "WeightUnit".
        if ((resultCode == UiEvent.Ok_Pressed.ordinal()) && (data != null)) {
            int titleValue = data.getIntExtra("Value", 0);

            // Request codes come back as enum ordinals. The ordinals are distinct, so at most one
            // of these separate checks matches.
            if (requestCodeValue == RequestCode.EditVolume.ordinal())
                saveUnit("VolumeUnit", titleValue);

            if (requestCodeValue == RequestCode.EditWeight.ordinal())
                saveUnit("WeightUnit", titleValue);

            if (requestCodeValue == RequestCode.EditLength.ordinal())
                saveUnit("LengthUnit", titleValue);

            if (requestCodeValue == RequestCode.EditHead.ordinal())
                saveUnit("HeadUnit", titleValue);

            if (requestCodeValue == RequestCode.EditTemperature.ordinal())
                saveTemperatureUnit(titleValue);

            // Rebuilds the rows so each label is read again from UnitSettings after the save.
            populateRows();
        }
    }

    /**
     * Adds a label and value row that opens the selection page with this row's mode and request
     * code.
     */
    private void addUnitRow(LinearLayout panelLayout, int labelId, String valueText, final int titleMode, final RequestCode requestCodeValue) {
        addPairItem(panelLayout, labelId, valueText, new View.OnClickListener() {
            public void onClick(View view) {
                ValueSelectionActivity.start(OptionUnitsActivity.this, titleMode, requestCodeValue);
            }
        });
    }
}
