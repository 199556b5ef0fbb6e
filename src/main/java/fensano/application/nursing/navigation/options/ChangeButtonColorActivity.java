/*
 * Lists eleven entry types, each as a row with a swatch of its stored color, and lets the user
 * change any of them. Tapping a row opens ColorPickerDialog with that color and the type's code.
 * When an Ok_Pressed result comes back, onActivityResult saves the new color under the type's key,
 * refreshes the theme and cached state, notifies listeners and rebuilds every row. When started as
 * top level, the activity also gets launch flags and shows the theme menu buttons.
 */
package fensano.application.nursing.navigation.options;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.base.RequestCode;
import app.base.UiEvent;
import app.entry.EntryType;
import app.nursing.chart.DateBitmapCache;
import app.settings.SettingsManager;
import app.ui.ThemeColors;
import app.ui.icons.RecordIconFactory;
import app.ui.icons.ThemeManager;
import app.util2.AppLogger;
import app.util2.UiUtils;
import app.util2.TrackingEvent;
import fensano.application.nursing.R;
import fensano.application.nursing.layout.ColorPickerDialog;

/**
 * Activity to change all button colors
 */
public class ChangeButtonColorActivity extends OptionsBaseActivity
{
    /**********************************************************************************************
     *  Function: addColorButton
     */
    private void addColorButton(ViewGroup parent, int labelResource, final EntryType type)
    {
        // The same getTypeKey mapping is used to save the color in onActivityResult, so reading
        // and writing always use one key per type.
        final String key = UiUtils.getTypeKey(type);
        // Color.parseColor throws IllegalArgumentException if the stored string is not in a color
        // format it accepts, such as "#RRGGBB".
        final int color = Color.parseColor(SettingsManager.getInstance().getString(key));
        View mainView = ThemeManager.getInstance().inflateLayout(R.layout.part_button_color, parent, false);
        ImageView imageView = (ImageView) mainView.findViewById(R.id.ImageView);
        RecordIconFactory.setSingleLabel(false, imageView,"", color);
        TextView textView = (TextView) mainView.findViewById(R.id.TextView);
        textView.setText(labelResource);
        // The row is inflated without attaching it, then added here explicitly.
        parent.addView(mainView);

        // The listener captures the color read when the row was built. Because refreshColorButtons
        // rebuilds all rows after every change, the picker still opens with the current color.
        mainView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The type's code goes out as the reference. onActivityResult converts the
                // returned Ref extra back with EntryType.fromCode, so that extra must be such a
                // code.
                ColorPickerDialog.start(ChangeButtonColorActivity.this, color, type.getCode(), RequestCode.ChangeColor);
            }
        });
    }

    /**********************************************************************************************
     *  Function: start
     */
    public static void start(BaseActivity activity, boolean startAsTopLevel)
    {
        Intent intent = new Intent(activity, ChangeButtonColorActivity.class);
        // For a top-level start, the transition animation is suppressed and an existing instance
        // is brought to the front instead of a new one being stacked.
        if ( startAsTopLevel)
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        // initLayout reads this extra to decide whether to show the theme menu.
        intent.putExtra("ShowViewButtons", startAsTopLevel);
        activity.startActivityForResultCode(intent, RequestCode.Undefined);
    }

    /**********************************************************************************************
     *  Function: refreshColorButtons
     */
    private void refreshColorButtons()
    {
        ViewGroup colorPanelLayout = (LinearLayout) findViewById(R.id.ColorPanel);
        // Clearing first keeps repeated refreshes from stacking duplicate rows.
        colorPanelLayout.removeAllViews();
        // The call order here sets the order of the rows on screen.
        addColorButton(colorPanelLayout, R.string.label_legend_nursing_left, EntryType.Nursing_Left);
        addColorButton(colorPanelLayout, R.string.label_legend_nursing_right, EntryType.Nursing_Right);
        addColorButton(colorPanelLayout, R.string.label_food, EntryType.Feeding_Food);
        addColorButton(colorPanelLayout, R.string.label_mothermilk, EntryType.Feeding_Mothermilk);
        addColorButton(colorPanelLayout, R.string.label_water, EntryType.Feeding_Water);
        addColorButton(colorPanelLayout, R.string.label_formula, EntryType.Feeding_Formula);
        addColorButton(colorPanelLayout, R.string.label_legend_pumping_left, EntryType.Pumping_Left);
        addColorButton(colorPanelLayout, R.string.label_legend_pumping_right, EntryType.Pumping_Right);
        addColorButton(colorPanelLayout, R.string.label_legend_pumping_both, EntryType.Pumping_Both);
        addColorButton(colorPanelLayout, R.string.label_sleeping, EntryType.Sleeping);
        addColorButton(colorPanelLayout, R.string.label_crying, EntryType.Crying);
    }

    /**********************************************************************************************
     *  Function: setupPage
     */
    @Override
    protected void initLayout(FrameLayout contentLayout, TextView titleTextView)
    {
        // The page layout must be added first, because it contains the ColorPanel that
        // refreshColorButtons looks up.
        addLayoutItemById(contentLayout, titleTextView, R.layout.page_option_theme_color, R.string.label_options_theme_color);
        refreshColorButtons();
        Intent intent = getIntent();
        // The extra defaults to false, so the theme menu appears only on a top-level start.
        if ( intent.getBooleanExtra("ShowViewButtons", false) )
        {
            OptionStyleStart.showThemeMenu(ChangeButtonColorActivity.this, false, false, true);
        }
    }

    /**********************************************************************************************
     *  Function: onActivityResult
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is tested here. Which entry changed is taken from the Ref extra
        // alone.
        if ( resultCode == UiEvent.Ok_Pressed.ordinal() )
        {
            // A missing Ref defaults to -1, and the check below skips it without saving anything.
            int ref = data.getIntExtra("Ref", -1);
            int newColor = data.getIntExtra("NewColor", -1);
            if ( ref>=0 )
            {
                EntryType type = EntryType.fromCode(ref);
                // The color is saved first, then the theme colors are reloaded, the date bitmap
                // cache is reset and listeners are notified. The rows are rebuilt last, so each
                // swatch rereads its color from SettingsManager.
                ThemeColors.getInstance().saveColor(UiUtils.getTypeKey(type), newColor);
                AppLogger.logWithSeverity(TrackingEvent.Options, "Color:"+type+" = "+newColor);
                ThemeColors.getInstance().reload();
                DateBitmapCache.getInstance().reset(0, true);
                SettingsManager.getInstance().notifyListeners();
                refreshColorButtons();
            }
        }
    }
}
