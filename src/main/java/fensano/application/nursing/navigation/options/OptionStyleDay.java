/*
 * Screen for picking the day theme's button style and icon style from image thumbnails, with the
 * primary color options handled by the base class. initLayout inflates the day page, runs the base
 * setup and marks the day tab as active. refreshOptions sizes the thumbnails to the column width
 * and binds each one to its preference value.
 */
package fensano.application.nursing.navigation.options;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import fensano.application.nursing.R;

import app.activity.BaseActivity;
import app.base.RequestCode;
import app.settings.BaseColorOptionsActivity;
import app.settings.SettingsManager;
import app.ui.icons.ThemeMode;
import app.util2.UiUtils;

public class OptionStyleDay extends BaseColorOptionsActivity {
   /**
    * Started with RequestCode.Undefined, so the theme hub's onActivityResult sees this activity's
    * tab results when it finishes.
    */
   public static void launch(BaseActivity context) {
      Intent intent = new Intent(context, OptionStyleDay.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      context.startActivityForResultCode(intent, RequestCode.Undefined);
   }

   @Override protected ThemeMode getThemeMode() {
      return ThemeMode.Day;
   }

   /*
     * Initializes the preferences.
     */
   @Override
   protected void initLayout(FrameLayout contentLayout, TextView pageTitle) {
      // -> set activity specific layout items
      addLayoutItemById(contentLayout, pageTitle, R.layout.page_option_theme_day, R.string.label_option_theme);
      // The page layout is added before the base class setup, and the tab row is drawn after it
      // with only the day tab marked.
      super.initLayout(contentLayout, pageTitle);
      OptionStyleStart.showThemeMenu(this, true, false, false);
   }

   /**
    * Binds the button-style and icon-style thumbnails to the "ButtonStyle_Day" and "IconStyle_Day"
    * settings. Each call gets the stored value and the style constant that thumbnail represents.
    */
   @Override
   protected void refreshOptions() {
      String preferenceName;
      int selected, selectedDefault, width, height;

      // 4 pictures for each skin..
      width = (int) (columnWidth / 4.0) - UiUtils.dpToPx(20.0);
      // Keeps a 183:81 aspect ratio. With the width at 180, the height is 180 / 183 × 81 = 79.67,
      // which truncates to 79 px.
      height = (int) (((double)width) / UiUtils.dpToPx(183.0) * UiUtils.dpToPx(81.0));

      preferenceName = "ButtonStyle_Day";
      selected = SettingsManager.getInstance().getInt(preferenceName); selectedDefault = SettingsManager.defaultStyle;
      bindImageOption(R.id.Image_Button_Solid_Color, R.id.Button_Solid_Color, R.drawable.theme_buttons_solid_color, width, height, preferenceName, selected, selectedDefault, false);
      bindImageOption(R.id.Image_Button_Solid_Gray, R.id.Button_Solid_Gray, R.drawable.theme_buttons_solid_gray, width, height, preferenceName, selected, SettingsManager.uncoloredStyle, false);
      bindImageOption(R.id.Image_Button_Border_Color, R.id.Button_Border_Color, R.drawable.theme_buttons_border_color, width, height, preferenceName, selected, SettingsManager.styleTwo, false);
      bindImageOption(R.id.Image_Button_Border_Gray, R.id.Button_Border_Gray, R.drawable.theme_buttons_border_gray, width, height, preferenceName, selected, SettingsManager.styleThree, false);

      // ----------------------------------------------------------------------------------------------------------------
      preferenceName = "IconStyle_Day";
      selected = SettingsManager.getInstance().getInt(preferenceName); selectedDefault = SettingsManager.defaultStyle;
      // Icon thumbnails are square, six to a row, again less 20 dp each.
      width = (int) (columnWidth / 6.0) - UiUtils.dpToPx(20.0);
      height = width;

      bindImageOption(R.id.Image_Icon_Solid_Color, R.id.Icon_Solid_Color, R.drawable.theme_icons_solid_color, width, height, preferenceName, selected, selectedDefault, false);
      bindImageOption(R.id.Image_Icon_Solid_Gray, R.id.Icon_Solid_Gray, R.drawable.theme_icons_solid_gray, width, height, preferenceName, selected, SettingsManager.uncoloredStyle, false);
      bindImageOption(R.id.Image_Icon_Border_Color, R.id.Icon_Border_Color, R.drawable.theme_icons_border_color, width, height, preferenceName, selected, SettingsManager.styleTwo, false);
      bindImageOption(R.id.Image_Icon_Border_Gray, R.id.Icon_Border_Gray, R.drawable.theme_icons_border_gray, width, height, preferenceName, selected, SettingsManager.styleThree, false);

      // ---------------------------- Colors -----------------------------------------------------------------
      refreshPrimaryColor();
   }
}
