/*
 * Lets the user pick a set of per-entry-type button colors and shows a recolored sample screen as
 * a preview. initColorOptions builds the reference colors of the sample image and the selectable
 * palettes; buildColorPanel turns each palette into a clickable swatch plus a custom-color button.
 * A swatch click saves its colors through ThemeColors, makes it the selected set, redraws the
 * preview and highlights the swatch. selectedColors is shared by every step: it is loaded from
 * settings, replaced by clicks, reloaded after a child activity returns, and written back when the
 * window detaches.
 */
package fensano.application.nursing.navigation.options;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;

import app.activity.BaseActivity;
import app.base.RequestCode;
import app.entry.EntryCategory;
import app.entry.EntryType;
import app.settings.ImageRecolor;
import app.settings.NursingCounter;
import app.settings.SettingsManager;
import app.ui.ThemeColors;
import app.ui.icons.ButtonStyles;
import app.ui.icons.RecordIconFactory;
import app.ui.icons.ThemeManager;
import app.util2.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Process for selection of colors:
 *        1. Inputs for color:
 *              - PreviewView
 *              - ColorPanel (views)
 *              - selectedColors
 *              - baseColors (Background)
 *              - shadowColors (Border of buttons)
 *
 *        2. on ColorView Clicked:
 *          -> set colors from clicked view in ThemeColors
 *          -> set selected colors with clicked colors
 *          -> update preview
 *          -> highlight selection
 *
 *         To match a color in imageview, we need the exact zoom level of the picture.
 *
 */

public class OptionStyleButtons extends OptionsBaseActivity {
   /**
    * Colors the sample drawable has inside each category region; preview pixels that equal one of
    * these exactly are replaced.
    */
   private NursingCounter baseColors = null;
   /**
    * Colors the sample drawable has inside each button region; these are matched separately from
    * the category region colors.
    */
   private NursingCounter shadowColors = null;
   /**
    * The color set shown in the preview and highlighted in the panel. A swatch click sets it to
    * the palette object itself, so highlightSelection's matches test compares that palette with
    * itself.
    */
   private NursingCounter selectedColors = null;
   /**
    * Selectable palettes in swatch order; index i here matches index i in colorViews.
    */
   private List<NursingCounter> colorOptions = null;
   /**
    * Swatch views only, in the same order as colorOptions; the custom-color button is never added
    * here.
    */
   private List<View> colorViews = new ArrayList<>();

   /**
    * REORDER_TO_FRONT brings a running instance forward instead of stacking a second one, and
    * NO_ANIMATION suppresses the transition.
    */
   public static void launch(BaseActivity context) {
      Intent intent = new Intent(context, OptionStyleButtons.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      context.startActivityForResultCode(intent, RequestCode.Undefined);
   }

   /**
    * Creates the reference colors and the palettes on the first buildColorPanel call. The types
    * set in the two reference counters are the ones the preview looks up.
    */
   private void initColorOptions() {
      // Base Edges
      baseColors = new NursingCounter();
      baseColors.setCount(EntryType.Nursing_Left, Color.parseColor("#333333"));
      baseColors.setCount(EntryType.Nursing_Right, Color.parseColor("#3C3C3C"));
      baseColors.setCount(EntryType.Feeding_Food, Color.parseColor("#444444"));
      baseColors.setCount(EntryType.Sleeping, Color.parseColor("#707070"));
      baseColors.setCount(EntryType.Crying, Color.parseColor("#787878"));
      baseColors.setCount(EntryType.Pumping_Left, Color.parseColor("#565656"));
      baseColors.setCount(EntryType.Pumping_Right, Color.parseColor("#5E5E5E"));
      baseColors.setCount(EntryType.Pumping_Both, Color.parseColor("#ff000000"));

      baseColors.setCount(EntryType.Feeding_Mothermilk, Color.parseColor("#ff330000"));
      baseColors.setCount(EntryType.Feeding_Water, Color.parseColor("#ff330000"));
      baseColors.setCount(EntryType.Feeding_Formula, Color.parseColor("#ff330000"));


      shadowColors = new NursingCounter();
      shadowColors.setCount(EntryType.Nursing_Left, Color.parseColor("#313131"));
      shadowColors.setCount(EntryType.Nursing_Right, Color.parseColor("#3A3A3A"));
      shadowColors.setCount(EntryType.Feeding_Food, Color.parseColor("#434343"));
      shadowColors.setCount(EntryType.Sleeping, Color.parseColor("#6E6E6E"));
      shadowColors.setCount(EntryType.Crying, Color.parseColor("#777777"));
      shadowColors.setCount(EntryType.Pumping_Left, Color.parseColor("#565656"));
      shadowColors.setCount(EntryType.Pumping_Right, Color.parseColor("#5D5D5D"));
      shadowColors.setCount(EntryType.Pumping_Both, Color.parseColor("#656565"));

      shadowColors.setCount(EntryType.Feeding_Mothermilk, Color.parseColor("#ff330000"));
      shadowColors.setCount(EntryType.Feeding_Water, Color.parseColor("#ff330000"));
      shadowColors.setCount(EntryType.Feeding_Formula, Color.parseColor("#ff330000"));


      // Used colors
      colorOptions = new ArrayList<>();
      colorOptions.add(ThemeColors.createDefaults());

      NursingCounter goursdburg = new NursingCounter();
      goursdburg.setCount(EntryType.Nursing_Left, Color.parseColor("#ffdb4537"));
      goursdburg.setCount(EntryType.Nursing_Right, Color.parseColor("#ffffc107"));
      goursdburg.setCount(EntryType.Feeding_Food, Color.parseColor("#ffff9800"));
      goursdburg.setCount(EntryType.Feeding_Formula, Color.parseColor("#ffff9ff0"));
      goursdburg.setCount(EntryType.Feeding_Mothermilk, Color.parseColor("#ffffff00"));
      goursdburg.setCount(EntryType.Feeding_Water, Color.parseColor("#ffff98ff"));
      goursdburg.setCount(EntryType.Sleeping, Color.parseColor("#ff9c26b0"));
      goursdburg.setCount(EntryType.Crying, Color.parseColor("#ff4325a0"));
      goursdburg.setCount(EntryType.Pumping_Left, Color.parseColor("#ff4caf50"));
      goursdburg.setCount(EntryType.Pumping_Right, Color.parseColor("#ff8bc34a"));
      goursdburg.setCount(EntryType.Pumping_Both, Color.parseColor("#ff00bcd4"));
      colorOptions.add(goursdburg);
   }

   /**
    * Adds the swatch for colorOptions[index] to viewGroup and appends it to views, so the caller
    * must pass indices in ascending order to keep both lists aligned.
    */
   private void addColorOption(List<View> views, ViewGroup viewGroup, int index) {
      final NursingCounter option = colorOptions.get(index);
      View view = ThemeManager.getInstance().inflateLayout(R.layout.part_color_view, viewGroup, false);
      ImageView imageView = (ImageView) view.findViewById(R.id.IconView);
      RecordIconFactory.drawColorPie(false, imageView, "", option, 42);
      imageView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Writes every type's color from this palette to the saved theme settings, keyed by
            // the type's label, before the preview reads the theme.
            for (EntryType type : NursingCounter.getAllTypes()) {
               String key = NursingCounter.labelFor(type);
               ThemeColors.getInstance().saveColor(key, option.getCount(type));
            }
            selectedColors = option;
            updatePreview();
            highlightSelection();
         }
      });
      viewGroup.addView(view);

      views.add(view);
   }

   /**
    * Rebuilds the swatch row from scratch. Clearing both the view group and colorViews keeps the
    * index alignment when initLayout runs again.
    */
   private void buildColorPanel() {
      if (colorOptions == null) initColorOptions();
      ViewGroup viewGroup = (ViewGroup) findViewById(R.id.DefaulColorPanel);
      viewGroup.removeAllViews();
      colorViews.clear();

      for (int i = 0; i < colorOptions.size(); i++) {
         addColorOption(colorViews, viewGroup, i);
      }

      // Add custom Button
      View view = ThemeManager.getInstance().inflateLayout(R.layout.button_color, viewGroup, false);
      // Spaces in the label become line breaks, so a multi-word label stacks inside the button.
      String text = getApplicationContext().getString(R.string.label_custom_color).replace(" ", "\n");
      ((TextView) view).setText(text);
      viewGroup.addView(view);
      ButtonStyles.applyPressedBackground(view);
      view.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The custom picker returns through onActivityResult, which reloads the saved colors.
            ChangeButtonColorActivity.start(OptionStyleButtons.this, false);
         }
      });

      updatePreview();
   }

   /**
    * Builds the preview when memory allows. It scales the sample drawable, recolors the primary
    * and accent parts, and then swaps each type's reference colors for the selected ones.
    * Otherwise it falls back to a color pie. It does nothing until selectedColors is set.
    */
   private void updatePreview() {
      if (selectedColors == null) return;

      ImageView previewImage = (ImageView) findViewById(R.id.PreviewView);

      if (UiUtils.isMemoryAvailable()) {
         int width = UiUtils.dpToPx(200.0);
         // Integer arithmetic: 200 * 16 / 9 = 3200 / 9 = 355 dp, so the preview is 200 x 355 dp
         // before conversion.
         int height = UiUtils.dpToPx(200 * 16 / 9); // The original image ratio..

         if (width <= 0 || height <= 0) return;

         BitmapFactory.Options opt = new BitmapFactory.Options();
         opt.inDither = true; opt.inScaled = true;
         opt.inPreferredConfig = Bitmap.Config.ARGB_8888; opt.inPurgeable = true;
         Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.example_buttons_de, opt);
         // Filtering is off, so scaling adds no blended in-between colors, and the exact-equality
         // tests below can still find the reference pixels.
         bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);

         int[] pixels = new int[width * height];
         bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

         // first: recolor graphic pieces with Theme Colors
         int primColor = ThemeColors.getInstance().parseSetting(SettingsManager.primaryColorKey);
         int accColor = ThemeColors.getInstance().parseSetting(SettingsManager.accentColorKey);
         int whiteColor = Color.argb(255, 255, 255, 255);

         // Simple search
         int newGray = Color.argb(255, 155, 155, 155);
         int oldGray = Color.argb(255, 120, 120, 120);
         // Repaints the grey parts of the sample with the primary and accent colors before the
         // per-type pass.
         ImageRecolor.recolorWithBounds(pixels, width, height, primColor, newGray, accColor, oldGray);

         // Recolor Types
         for (EntryType type : NursingCounter.getAllTypes()) {
            // Food, Pumping and Sleeping types get a category strip. Every other type gets an
            // empty region, and its loops never run.
            PixelRegion region = getCategoryRegion(type);
            int newColor = selectedColors.getCount(type);
            int oldColor = baseColors.getCount(type);

            for (int y = region.top; y < region.bottom; y++) {
               for (int x = region.left; x < region.right; x++) {
                  int index = y * width + x;
                  // Only exact ARGB matches change. parseColor of a six-digit hex gives full
                  // alpha, so the sample pixels must be fully opaque to match.
                  if (pixels[index] == oldColor) pixels[index] = newColor;
               }
            }

            region = getButtonRegion(type);
            oldColor = shadowColors.getCount(type);

            // Inside a button region, a pixel equal to the shadow color takes the type's new color
            // and every other pixel becomes white. For Nursing_Right that covers 67–132 dp across
            // and 237–267 dp down.
            for (int y = region.top; y < region.bottom; y++) {
               for (int x = region.left; x < region.right; x++) {
                  int index = y * width + x;
                  if (pixels[index] == oldColor) pixels[index] = newColor;
                  else pixels[index] = whiteColor;
               }
            }
         }

         bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
         previewImage.setImageBitmap(bitmap);
         previewImage.forceLayout();
      }
      else {
         RecordIconFactory.drawColorPie(false, previewImage, "", selectedColors, 84);
      }
   }

   /**
    * Rebuilds selectedColors as a new object from the saved setting of every type. A fresh object
    * means it matches a swatch only through NursingCounter.matches, never by identity.
    */
   private void loadSelectedColors() {
      selectedColors = new NursingCounter();
      for(EntryType type: NursingCounter.getAllTypes()) {
         String key = NursingCounter.labelFor(type);
         selectedColors.setCount(type, ThemeColors.getInstance().parseSetting(key));
      }
   }

   /**
    * Rectangle in pixels whose constructor takes dp values, left and right first, then top and
    * bottom. Right and bottom are exclusive bounds in the preview loops.
    */
   private class PixelRegion {
      public int left = 0, top = 0, right = 0, bottom = 0;
      /**
       * The dp bounds used in this class reach at most 200 across and 328 down, so they stay
       * inside the 200 x 355 dp preview.
       */
      public PixelRegion(int fromLeft, int toRight, int fromUp, int downTo) {
         this.left = UiUtils.dpToPx(fromLeft);
         this.top = UiUtils.dpToPx(fromUp);
         this.right = UiUtils.dpToPx(toRight);
         this.bottom = UiUtils.dpToPx(downTo);
      }
   }

   // left, right, top, bottom
   private PixelRegion getCategoryRegion(EntryType type) {
      if (type.getCategory() == EntryCategory.Food) {
         return new PixelRegion(8, 32, 105, 130);
      }
      else if (type.getCategory() == EntryCategory.Pumping) {
         return new PixelRegion(8, 32, 155, 180);
      }
      else if (type.getCategory() == EntryCategory.Sleeping) {
         return new PixelRegion(8, 32, 200, 225);
      }
      else {
         return new PixelRegion(0, 0, 0, 0);
      }
   }

   // left, right, top, bottom
   private PixelRegion getButtonRegion(EntryType type) {
      if (type == EntryType.Nursing_Left)
         return new PixelRegion( 2, 67, 237, 267);
      else if (type == EntryType.Nursing_Right)
         return new PixelRegion(67, 132, 237, 267);
      else if (type == EntryType.Feeding_Food)
         return new PixelRegion(132, 200, 237, 267);

      else if (type == EntryType.Pumping_Left)
         return new PixelRegion( 2, 67, 267, 298);
      else if (type == EntryType.Pumping_Right)
         return new PixelRegion(67, 132, 267, 298);
      else if (type == EntryType.Pumping_Both)
         return new PixelRegion(132, 200, 267, 298);

      else if (type == EntryType.Sleeping)
         return new PixelRegion( 2, 100, 298, 328);
      else if (type == EntryType.Crying)
         return new PixelRegion(100, 200, 298, 328);

      else return new PixelRegion(0, 0, 0, 0);
   }

   @Override
   protected void initLayout(FrameLayout contentLayout, TextView pageTitle) {
      /// -> set activity specific layout items
      addLayoutItemById(contentLayout, pageTitle, R.layout.page_option_select_color_buttons, R.string.label_option_theme);

      // Settings are read only if no selection exists yet, so a selection kept in the field
      // survives another initLayout pass.
      if (selectedColors == null) loadSelectedColors();
      buildColorPanel();

      OptionStyleStart.showThemeMenu(this, false, false, true);

      // Must run after buildColorPanel, because it indexes colorViews by palette position.
      highlightSelection();
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // In any case we must update the theme color View
      loadSelectedColors();
      updatePreview();
      highlightSelection();
   }

   @Override public void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      // Save just recent new chosen color via option afterwards
      if (selectedColors != null) {
         for (EntryType type : NursingCounter.getAllTypes()) {
            String key = NursingCounter.labelFor(type);
            ThemeColors.getInstance().saveColor(key, selectedColors.getCount(type));
         }
         ThemeColors.getInstance().reload();
      }
   }

   /**
    * Gives the swatch whose palette matches selectedColors the selected-item background and every
    * other swatch the transparent background.
    */
   private void highlightSelection() {
      int transparentColor = MyApplication.getAppContext().getResources().getColor(R.color.Background_Transparent);
      int selectedColor = UiUtils.resolveThemeColor(R.attr.Color_Selected_Item, this);

      for(int i = 0; i < colorOptions.size(); i++) {
         NursingCounter option = colorOptions.get(i);
         ImageView imageView = (ImageView) colorViews.get(i).findViewById(R.id.IconView);
         View mainView = colorViews.get(i).findViewById(R.id.MainView);
         if (option.matches(selectedColors)) {
            mainView.setBackgroundColor(selectedColor);
         } else {
            mainView.setBackgroundColor(transparentColor);
         }
      }
   }
}
