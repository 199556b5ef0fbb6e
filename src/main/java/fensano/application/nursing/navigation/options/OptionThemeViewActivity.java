/*
 * Builds the display options page: pairs of preview images that set boolean preferences,
 * checkboxes that show or hide each tracker, a nursing button style group, an age format group and
 * one refresh interval row per timed tracker. refreshOptions sizes the previews from half the
 * column width and rebuilds the checkbox and interval panels, clearing them first. Each radio or
 * checkbox listener writes its value to SettingsManager as soon as the user changes it. When the
 * window is detached, the page reloads timer intervals, reschedules the update alarm and resets
 * all widgets, so the saved values are picked up there.
 */
package fensano.application.nursing.navigation.options;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import fensano.application.nursing.R;

import app.activity.BaseActivity;
import app.base.RequestCode;
import app.pumping.widget.WidgetManager;
import app.settings.BaseColorOptionsActivity;
import app.ui.icons.ThemeMode;
import app.settings.SettingsManager;
import app.ui.icons.ThemeManager;
import app.update.UpdateScheduler;
import app.util2.AppLogger;
import app.util2.UiUtils;
import app.util2.TimerTextHelper;
import app.util2.TrackingEvent;

public class OptionThemeViewActivity extends BaseColorOptionsActivity
{
    /**
     * Inflates the style group without attaching it (attachToRoot false) and then adds it by hand.
     * The button whose constant equals the stored "NursingButtonStyle" is checked. If the stored
     * value matches none of the three constants, no button starts checked.
     */
    private void addNursingStyleGroup(LinearLayout layout)
    {
        RadioGroup group = (RadioGroup) ThemeManager.getInstance().inflateLayout(R.layout.part_options_nursing, layout, false);

        layout.addView(group);

        int style = SettingsManager.getInstance().getInt("NursingButtonStyle");

        bindStyleButton(group, R.id.Nursing_Only, SettingsManager.nursingButtonStyleZero, style);
        bindStyleButton(group, R.id.Nursing_Feeding_Combined, SettingsManager.nursingButtonStyleDefault, style);
        bindStyleButton(group, R.id.Nursing_Feeding_All, SettingsManager.nursingButtonStyleTwoLines, style);
    }

    /**
     * Adds one row for a tracker's refresh interval, labelled by labelId and backed by the
     * preference key. A stored defaultUpdateInterval checks seconds, sleepUpdateInterval checks
     * minutes, and any other stored value checks never.
     */
    private void addTimeUpdateRow(LinearLayout layout, int labelId, final String key)
    {
        View view = ThemeManager.getInstance().inflateLayout(R.layout.part_update_time_interval, layout, false);

        final RadioButton radioSec = view.findViewById(R.id.Radio_Sec);
        final RadioButton radioMin = view.findViewById(R.id.Radio_Min);
        RadioButton radioNever = view.findViewById(R.id.Radio_Never);

        int interval = SettingsManager.getInstance().getInt(key);

        // The stored state is applied before the listener is attached below, so restoring it does
        // not save or log anything.
        if (interval == SettingsManager.defaultUpdateInterval)
            radioSec.setChecked(true);
        else if (interval == SettingsManager.sleepUpdateInterval)
            radioMin.setChecked(true);
        else
            radioNever.setChecked(true);

        TextView textView = view.findViewById(R.id.NameView);

        textView.setText(view.getResources().getText(labelId));

        RadioGroup radioGroup = view.findViewById(R.id.RadioGroup);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            // The stored value comes from the two buttons, not from checkedId. Anything that is
            // neither seconds nor minutes is saved as updateIntervalTwo.
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                int value = SettingsManager.updateIntervalTwo;

                if (radioSec.isChecked())
                    value = SettingsManager.defaultUpdateInterval;
                else if (radioMin.isChecked())
                    value = SettingsManager.sleepUpdateInterval;

                SettingsManager.getInstance().setInt(key, value, false);

                // Logs, for example, "UpdateIntervalPumping to " followed by the saved number.
                AppLogger.logWithSeverity(TrackingEvent.Options, key + " to " + value);
            }
        });

        layout.addView(view);
    }

    /**
     * Checks the button only when its style equals the current one. The listener sits on each
     * button rather than on the group, and it ignores the unchecking call. As a result, one change
     * saves only the newly checked style, once. setChecked runs before the listener is set, so the
     * initial state is not written back.
     */
    private void bindStyleButton(RadioGroup group, int buttonId, final int buttonStyle, int currentStyle)
    {
        RadioButton button = group.findViewById(buttonId);

        button.setChecked(buttonStyle == currentStyle);
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    SettingsManager.getInstance().setInt("NursingButtonStyle", buttonStyle, false);

                    AppLogger.logWithSeverity(TrackingEvent.Options, "NursingButtonStyle = " + buttonStyle);
                }
            }
        });
    }

    public static void start(BaseActivity activity)
    {
        Intent windowIntend = new Intent(activity, OptionThemeViewActivity.class);

        // Opens the page for a result under RequestCode.Undefined.
        activity.startActivityForResultCode(windowIntend, RequestCode.Undefined);
    }

    @Override
    protected void initLayout(FrameLayout layout, TextView titleView)
    {
        addLayoutItemById(layout, titleView, R.layout.page_option_theme_view, R.string.label_options_view);
        super.initLayout(layout, titleView);
    }

    @Override
    protected void refreshOptions()
    {
        // Each preview gets half the column width minus a 20 dp margin. For example, with a
        // columnWidth of 1000 px and 2 px per dp, imageWidth = 500 - 40 = 460.
        double width = ((double) this.columnWidth) / 2.0;

        int imageWidth = ((int) width) - UiUtils.dpToPx(20.0);
        int layoutWidth;

        // Scales the 216 by 40 dp preview to imageWidth. With 460 px and 2 px per dp, the height
        // is 460.0 / 432 * 80 ≈ 85.18, truncated to 85 px.
        layoutWidth = UiUtils.dpToPx(216.0);

        // Preview height keeps the aspect ratio of the preview image
        int previewWidth = (int) ((double) imageWidth / layoutWidth * UiUtils.dpToPx(40.0));

        // Both options share the "UseButtons" key and the same current value. They differ only in
        // the last argument: true for the buttons preview and false for the dropdown.
        boolean use_buttons = SettingsManager.getInstance().getBoolean("UseButtons");

        ViewGroup panelMain = findViewById(R.id.Panel_Main);

        bindBooleanOption(R.id.Image_AddOn_Buttons, R.id.AddOn_Buttons, R.drawable.theme_addons_buttons, imageWidth, previewWidth, "UseButtons", use_buttons, true);
        bindBooleanOption(R.id.Image_AddOn_Dropdown, R.id.AddOn_Dropdown, R.drawable.theme_addons_dropdown, imageWidth, previewWidth, "UseButtons", use_buttons, false);

        // Uses 593 by 364 dp proportions for the time input previews. With the same numbers, 460.0
        // / 1186 * 728 ≈ 282.4, so 282 px.
        layoutWidth = UiUtils.dpToPx(593.0);
        previewWidth = (int) ((double) imageWidth / layoutWidth * UiUtils.dpToPx(364.0));

        boolean use_timeButtons = SettingsManager.getInstance().getBoolean("Key_UseCustomDateChangeFormat");

        bindBooleanOption(R.id.Image_Buttons, R.id.Layout_Buttons, R.drawable.icon_preview_use_time_buttons, imageWidth, previewWidth, "Key_UseCustomDateChangeFormat", use_timeButtons, true);
        bindBooleanOption(R.id.Image_Spinners, R.id.Layout_Spinners, R.drawable.icon_preview_use_time_spinners, imageWidth, previewWidth, "Key_UseCustomDateChangeFormat", use_timeButtons, false);

        // The horizontal preview is bound to false and the vertical one to true. Each gets its own
        // height from a 200 dp width: 62 dp and 95 dp. At 460 px and 2 px per dp, these give 143
        // px and 218 px.
        boolean all_vertical = SettingsManager.getInstance().getBoolean("Key_All_Vertical");

        ViewGroup panelAllBox = (ViewGroup) findViewById(R.id.Panel_AllBox);

        layoutWidth = UiUtils.dpToPx(200.0);
        previewWidth = (int) ((double) imageWidth / layoutWidth * UiUtils.dpToPx(62.0));

        bindBooleanOption(R.id.Image_All_Horizontal, R.id.All_Horizontal, R.drawable.theme_all_horizontal, imageWidth, previewWidth, "Key_All_Vertical", all_vertical, false);

        layoutWidth = UiUtils.dpToPx(200.0);
        previewWidth = (int) ((double) imageWidth / layoutWidth * UiUtils.dpToPx(95.0));

        bindBooleanOption(R.id.Image_All_Vertical, R.id.All_Vertical, R.drawable.theme_all_vertical, imageWidth, previewWidth, "Key_All_Vertical", all_vertical, true);

        LinearLayout panelLayout = (LinearLayout) findViewById(R.id.PanelLayout);

        // Cleared on every refresh so that repeated refreshes don't stack duplicate checkbox rows.
        panelLayout.removeAllViews();

        // The checkboxes pass save = true through to SettingsManager.setBoolean. The nursing style
        // group is placed directly under the breastfeeding checkbox.
        addCheckbox(panelLayout, "ShowNursing", true, R.string.label_breastfeeding);
        addNursingStyleGroup(panelLayout);

        addCheckbox(panelLayout, "ShowPumping", true, R.string.label_pumping);
        addCheckbox(panelLayout, "ShowSleeping", true, R.string.label_addon_sleeping);
        addCheckbox(panelLayout, "ShowEvent", true, R.string.label_addon_event);
        addCheckbox(panelLayout, "ShowMeasurement", true, R.string.label_addon_measurement);
        addCheckbox(panelLayout, "ShowTemperature", true, R.string.event_fever);

        final RadioButton radioDays = findViewById(R.id.Radio_Days);
        final RadioButton radioWeeks = findViewById(R.id.Radio_Weeks);
        final RadioButton radioMonth = findViewById(R.id.Radio_Month);
        final RadioButton radioYear = findViewById(R.id.Radio_Year);
        RadioGroup radioGroup = findViewById(R.id.RadioGroup);

        int ageFormat = SettingsManager.getInstance().getInt("Key_AgeFormat");

        // Four constants map to four buttons. An unmatched stored value leaves none checked. The
        // listener is attached afterwards, so this does not save anything.
        if (ageFormat == SettingsManager.ageFormatZero)
            radioDays.setChecked(true);
        else if (ageFormat == SettingsManager.ageFormatOne)
            radioWeeks.setChecked(true);
        else if (ageFormat == SettingsManager.ageFormatDefault)
            radioMonth.setChecked(true);
        else if (ageFormat == SettingsManager.ageFormatThree)
            radioYear.setChecked(true);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // The months button needs no branch: it maps to ageFormatDefault, the starting
                // value. This value is also what gets saved if none of the other three buttons is
                // checked.
                int type = SettingsManager.ageFormatDefault;

                if (radioDays.isChecked())
                    type = SettingsManager.ageFormatZero;
                else if (radioWeeks.isChecked())
                    type = SettingsManager.ageFormatOne;
                else if (radioYear.isChecked())
                    type = SettingsManager.ageFormatThree;

                SettingsManager.getInstance().setInt("Key_AgeFormat", type, false);
            }
        });

        LinearLayout panelTimeUpdate = (LinearLayout) findViewById(R.id.Panel_Time_Update);

        // Cleared for the same reason as PanelLayout. It is then refilled with the nursing,
        // pumping and sleeping interval rows.
        panelTimeUpdate.removeAllViews();

        addTimeUpdateRow(panelTimeUpdate, R.string.label_breastfeeding, "UpdateIntervalFood");
        addTimeUpdateRow(panelTimeUpdate, R.string.label_pumping, "UpdateIntervalPumping");
        addTimeUpdateRow(panelTimeUpdate, R.string.label_addon_sleeping, "UpdateIntervalSleeping");
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        // Runs after super. It reloads the intervals, reschedules the alarm and resets every
        // widget, applying what this page stored.
        TimerTextHelper.getInstance().loadIntervals();
        UpdateScheduler.getInstance().scheduleAlarm();
        WidgetManager.getInstance().resetAllWidgets();
    }

    @Override
    protected ThemeMode getThemeMode()
    {
        return ThemeMode.None;
    }
}
