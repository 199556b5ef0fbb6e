/*
 * Offers three theme choices: automatic, day and night. Each one writes a theme constant into the
 * "Theme" setting through setIntAndNotify, which also notifies listeners, and then closes the
 * page. Picking an entry is the only action; nothing comes back to the opener.
 */
package fensano.application.nursing.navigation.options;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.base.RequestCode;
import app.settings.SettingsManager;
import fensano.application.nursing.R;

/**
 * Activity for selecting a nightmode
 */
public class NightModeSelectionActivity extends OptionsBaseActivity
{
    /**********************************************************************************************
     *  Function: start
     */
    public static void start(BaseActivity activity)
    {
        Intent intent = new Intent(activity, NightModeSelectionActivity.class);
        activity.startActivityForResultCode(intent, RequestCode.Undefined);
    }

    /**********************************************************************************************
     *  Function: setupPage
     */
    @Override
    protected void initLayout(FrameLayout contentLayout, TextView titleTextView)
    {
        View root = addLayoutItemById(contentLayout, titleTextView, R.layout.menu_panel, R.string.label_night_mode);
        LinearLayout menuLayout = (LinearLayout) root.findViewById(R.id.MenuLayout);
        addMenuItemById(menuLayout, R.string.label_night_mode_auto, new View.OnClickListener() { @Override public void onClick(View v) {
            // Automatic mode stores SettingsManager.defaultTheme.
            SettingsManager.getInstance().setIntAndNotify("Theme", SettingsManager.defaultTheme);
            NightModeSelectionActivity.this.finish();  }   });
        addMenuItemById(menuLayout, R.string.label_day, new View.OnClickListener() { @Override public void onClick(View v) {
            // Day stores thirdTheme and night stores secondTheme. Keep this pairing when
            // changing either constant.
            SettingsManager.getInstance().setIntAndNotify("Theme", SettingsManager.thirdTheme);
            NightModeSelectionActivity.this.finish();  }   });
        addMenuItemById(menuLayout, R.string.label_night_mode_night, new View.OnClickListener() { @Override public void onClick(View v) {
            // Night stores secondTheme, the counterpart of day's thirdTheme.
            SettingsManager.getInstance().setIntAndNotify("Theme", SettingsManager.secondTheme);
            NightModeSelectionActivity.this.finish();  }   });
    }
}
