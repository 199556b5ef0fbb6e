/*
 * Screen for picking the night theme's button style and icon style, offering two options for each.
 * It reuses the day thumbnails but binds them to the night preferences. initLayout marks the night
 * tab as active and adds a menu entry that opens the night mode selection screen.
 */
package fensano.application.nursing.navigation.options;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensano.application.nursing.R;

import app.activity.BaseActivity;
import app.base.RequestCode;
import app.settings.BaseColorOptionsActivity;
import app.settings.SettingsManager;
import app.ui.icons.ThemeMode;
import app.util2.UiUtils;

public class OptionStyleNight extends BaseColorOptionsActivity {
    /**
     * Uses the same launch flags and request code as the other theme screens, so the hub receives
     * this activity's tab results.
     */
    public static void launch(BaseActivity context) {
        Intent intent = new Intent(context, OptionStyleNight.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivityForResultCode(intent, RequestCode.Undefined);
    }

    @Override protected ThemeMode getThemeMode() {
        return ThemeMode.Night;
    }

    @Override
    protected void initLayout(FrameLayout contentLayout, TextView pageTitle) {
        // -> set activity specific layout items
        addLayoutItemById(contentLayout, pageTitle, R.layout.page_option_theme_night, R.string.label_option_theme);
        super.initLayout(contentLayout, pageTitle);
        OptionStyleStart.showThemeMenu(this, false, true, false);
        // Adds a night mode entry to NightModePanel that opens NightModeSelectionActivity on top
        // of this screen.
        addMenuItemById((LinearLayout) findViewById(R.id.NightModePanel), R.string.label_night_mode, new View.OnClickListener() {
            @Override public void onClick(View v) { NightModeSelectionActivity.start(OptionStyleNight.this); } });
    }

    /**
     * Binds two button-style and two icon-style thumbnails to "ButtonStyle_Night" and
     * "IconStyle_Night". Each offers the default style and the uncolored style.
     */
    @Override
    protected void refreshOptions() {
        String preferenceName;
        int selected, selectedDefault, width, height;

        // 2 Skins to choose, 2 picture each
        width = (int) (columnWidth / 4.0) - UiUtils.dpToPx(20.0);
        height = (int) (((double)width) / UiUtils.dpToPx(183.0) * UiUtils.dpToPx(81.0));

        preferenceName = "ButtonStyle_Night";
        selected = SettingsManager.getInstance().getInt(preferenceName); selectedDefault = SettingsManager.defaultStyle;
        bindImageOption(R.id.Image_Button_Solid_Color_Night, R.id.Button_Solid_Color_Night, R.drawable.theme_buttons_solid_color, width, height, preferenceName, selected, selectedDefault, false);
        bindImageOption(R.id.Image_Button_Solid_Gray_Night, R.id.Button_Solid_Gray_Night, R.drawable.theme_buttons_solid_gray, width, height, preferenceName, selected, SettingsManager.uncoloredStyle, false);

        // ----------------------------------------------------------------------------------------------------------------
        preferenceName = "IconStyle_Night";
        selected = SettingsManager.getInstance().getInt(preferenceName); selectedDefault = SettingsManager.defaultStyle;
        width = (int) (columnWidth / 6.0) - UiUtils.dpToPx(20.0);
        height = width;

        bindImageOption(R.id.Image_Icon_Solid_Color_Night, R.id.Icon_Solid_Color_Night, R.drawable.theme_icons_solid_color, width, height, preferenceName, selected, selectedDefault, false);
        bindImageOption(R.id.Image_Icon_Solid_Gray_Night, R.id.Icon_Solid_Gray_Night, R.drawable.theme_icons_solid_gray, width, height, preferenceName, selected, SettingsManager.uncoloredStyle, false);

        // ---------------------------- Colors -----------------------------------------------------------------
        refreshPrimaryColor();
    }

}
