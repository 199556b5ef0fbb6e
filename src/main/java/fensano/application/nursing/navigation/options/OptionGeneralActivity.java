/*
 * Builds the general options page. It adds a column of checkboxes bound to settings keys, one
 * toggle for the UseGoogleAnalytics key with extra handling, and a language row. The language row
 * shows the default language name and opens ChangeLanguageActivity when tapped.
 */
package fensano.application.nursing.navigation.options;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.activity.ActivityStack;
import app.activity.BaseActivity;
import app.base.LanguageManager;
import app.base.RequestCode;
import app.settings.SettingsManager;
import app.util2.AppLogger;
import app.util2.TrackingEvent;
import fensano.application.nursing.R;

/**
 * Activity holding all general options
 */
public class OptionGeneralActivity extends OptionsBaseActivity
{
    /**********************************************************************************************
     *  Function: start
     */
    public static void start(BaseActivity activity)
    {
        Intent intent = new Intent(activity, OptionGeneralActivity.class);
        activity.startActivityForResultCode(intent, RequestCode.Undefined);
    }

    /**********************************************************************************************
     *  Function: setupPage
     */
    @Override
    protected void initLayout(FrameLayout contentLayout, TextView titleTextView)
    {
        // The panel layout must be added before PanelLayout and LanguageView can be found below.
        addLayoutItemById(contentLayout, titleTextView, R.layout.settings_panel_general, R.string.label_options_general);
        LinearLayout panelLayout = (LinearLayout) contentLayout.findViewById(R.id.PanelLayout);
        // The call order sets the order of the rows on screen.
        addCheckbox(panelLayout, SettingsManager.showOnlyCurrentDayInDayViewKey  , true , R.string.label_options_currentDayOnly);
        addCheckbox(panelLayout, SettingsManager.startTimeAtEndKey                , true , R.string.label_options_calculationStart_nursing);
        addCheckbox(panelLayout, SettingsManager.startTimeAtEndPumpingKey         , true , R.string.label_options_calculationStart_pumping);
        addCheckbox(panelLayout, SettingsManager.feedingDefaultEntryKey           , true , R.string.label_options_default_feeding_entry);
        // This toggle gets its own listener instead of the plain checkbox binding used for the
        // other rows.
        addCheckboxItem(panelLayout, "UseGoogleAnalytics"             , true , R.string.label_options_useGoogleAnalytics                     , new CompoundButton.OnCheckedChangeListener()
        {   @Override public void onCheckedChanged(CompoundButton buttonView, boolean state)
        {
            // The change is logged before the new value is saved, then the setting is written and
            // the logs are cleared.
            AppLogger.logWithSeverity(TrackingEvent.Options, "UseGoogleAnalytics to "+state);
            SettingsManager.getInstance().setBoolean("UseGoogleAnalytics", state, false);
            AppLogger.clearLogs();
            // Only switching the toggle off finishes every activity; switching it on keeps the
            // page open.
            if ( !state ) ActivityStack.finishAllActivities();
        }});
        addCheckbox(panelLayout, "AllView"                        , false, R.string.label_options_allView);
        addCheckbox(panelLayout, "StopSleepingIfNursing"          , false, R.string.label_options_stopSleepingIfNursing);
        addCheckbox(panelLayout, "StopNursingIfSleeping"          , false, R.string.label_options_stopNursingIfSleeping);
        addCheckbox(panelLayout, SettingsManager.updateCompleteWidgetKey         , false, R.string.label_options_updateCompleteWidget);
        addCheckbox(panelLayout, "Key_HomeScreenWidgetOneLine"    , true , R.string.label_options_homescreenwidgetOneLine);
        addCheckbox(panelLayout, "EnableDebugLog"                 , false, R.string.label_write_debug_log);

        TextView languageView = (TextView) contentLayout.findViewById(R.id.LanguageView);
        // Shows the language name from LanguageManager.
        languageView.setText(LanguageManager.getInstance(SettingsManager.getInstance()).getDefaultLanguageName());
        // One listener is shared by the language text and the expand icon, so either one opens the
        // language list.
        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ChangeLanguageActivity.start(OptionGeneralActivity.this, RequestCode.Undefined);
            }
        };
        languageView.setOnClickListener(listener);
        contentLayout.findViewById(R.id.ExpandIcon).setOnClickListener(listener);
    }
}
