/*
 * Hosts a ThemeColorController for the day or night theme chosen by the caller. launch passes the
 * mode's ordinal in the Mode extra; initLayout reads it back, defaulting to Day, picks the
 * matching title and has the controller set up its views, and onActivityResult hands every result
 * to the controller.
 */
package fensano.application.nursing.navigation.options;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import fensano.application.nursing.R;

import app.activity.BaseActivity;
import app.base.RequestCode;
import app.settings.ThemeColorController;
import app.ui.icons.ThemeMode;

public class OptionSelectColorBackground extends OptionsBaseActivity {

    private ThemeColorController colorPicker = null;

    public static void launch(BaseActivity activity, ThemeMode mode, RequestCode requestCode) {
        Intent intent = new Intent(activity, OptionSelectColorBackground.class);
        // Sent as an ordinal and turned back into the enum by ThemeMode.fromOrdinal in initLayout.
        intent.putExtra("Mode", mode.ordinal());
        activity.startActivityForResultCode(intent, requestCode);
    }

    @Override
    protected void initLayout(FrameLayout parent, TextView title) {
        int modeValue = ThemeMode.Day.ordinal();
        modeValue = getIntent().getIntExtra("Mode", modeValue);
        ThemeMode themeMode = ThemeMode.fromOrdinal(modeValue);
        colorPicker = new ThemeColorController(this, themeMode);

        // Keep initViews after addLayoutItemById so the page layout exists before the picker sets up its
        // views.
        addLayoutItemById(parent, title, R.layout.page_option_select_color, themeMode == ThemeMode.Day ? R.string.label_options_theme_day_setting : R.string.label_options_theme_night_setting);
        colorPicker.initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the controller, which decides from requestCode whether it concerns
        // it.
        colorPicker.handleActivityResult(requestCode, resultCode, data);
    }
}
