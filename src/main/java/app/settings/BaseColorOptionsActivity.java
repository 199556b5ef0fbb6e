/*
 * Base for option screens that choose colors or images for a day or night theme. A layout listener
 * on the main panel recomputes the column width and calls the subclass's refreshOptions only when
 * that width changes. The bind helpers paint one option as selected or not and, on tap, write the
 * setting, log it and refresh. A primary-color button opens the color picker, and onActivityResult
 * rebuilds that button when a picker returns, saving an accent result under a key chosen by
 * getThemeMode.
 */
package app.settings;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.navigation.options.OptionSelectColorBackground;
import fensano.application.nursing.navigation.options.OptionsBaseActivity;

import app.base.RequestCode;
import app.base.UiEvent;
import app.ui.ThemeColors;
import app.ui.icons.RecordIconFactory;
import app.ui.icons.ThemeManager;
import app.ui.icons.ThemeMode;
import app.util2.AppLogger;
import app.util2.UiUtils;
import app.util2.TrackingEvent;

public abstract class BaseColorOptionsActivity extends OptionsBaseActivity {
    @Override
    protected void initLayout(FrameLayout rootLayout, TextView btnCancel) {
        findViewById(R.id.Panel_Main).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Usable width is the panel width minus 20dp; for example, a 400px panel at
                // density 2 gives 400 - 40 = 360.
                columnWidth = (right - left) - UiUtils.dpToPx(20);
                // Refreshing is skipped when the width equals the last refreshed one, so only real
                // width changes rebuild the options.
                if (previousWidth == columnWidth)
                    return;
                previousWidth = columnWidth;

                refreshOptions();
            }
        });
    }

    /**
     * Highlights the view bgId with the secondary color when intValue equals testValue, and makes
     * it transparent otherwise. ipId and testId serve as the scaled bitmap's width and height in
     * pixels, and the image is set only when both are positive. A tap stores testValue under
     * settingName, passing !negate as the third argument, logs it and calls refreshOptions so the
     * highlight moves.
     */
    protected void bindImageOption(int iconId, int bgId, int resId, final int ipId, final int testId,
                                   final String settingName, final int intValue, final int testValue, final boolean negate) {

        final Resources res = getResources();

        if (ipId > 0 && testId > 0) {
            Bitmap mondayBmp = BitmapFactory.decodeResource(res, resId);
            // Passing false turns filtering off, so scaled pixels are picked rather than blended.
            mondayBmp = Bitmap.createScaledBitmap(mondayBmp, ipId, testId, false);
            ((ImageView) findViewById(iconId)).setImageBitmap(mondayBmp);
        }

        final View mondayCircle = (View) findViewById(bgId);
        if (intValue == testValue)
            mondayCircle.setBackgroundColor(ThemeColors.getInstance().getSecondaryColor());
        else
            mondayCircle.setBackgroundColor(mondayCircle.getResources().getColor(R.color.Background_Transparent));

        mondayCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsManager.getInstance().setInt(settingName, testValue, !negate);
                AppLogger.logWithSeverity(TrackingEvent.Options, settingName + ":" + testValue);

                refreshOptions();
            }
        });
    }

    /**
     * Works like bindImageOption but for a boolean setting, and a tap always passes true as the
     * third argument of setBoolean.
     */
    protected void bindBooleanOption(int iconId, int bgId, int resId, final int ipId, final int testId,
                                     final String settingName, final boolean intValue, final boolean testValue) {

        final Resources res = getResources();

        if (ipId > 0 && testId > 0) {
            Bitmap mondayBmp = BitmapFactory.decodeResource(res, resId);
            mondayBmp = Bitmap.createScaledBitmap(mondayBmp, ipId, testId, false);
            ((ImageView) findViewById(iconId)).setImageBitmap(mondayBmp);
        }

        final View mondayCircle = (View) findViewById(bgId);
        if (intValue == testValue)
            mondayCircle.setBackgroundColor(ThemeColors.getInstance().getSecondaryColor());
        else
            mondayCircle.setBackgroundColor(mondayCircle.getResources().getColor(R.color.Background_Transparent));

        mondayCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsManager.getInstance().setBoolean(settingName, testValue, true);
                AppLogger.logWithSeverity(TrackingEvent.Options, settingName + ":" + testValue);

                refreshOptions();
            }
        });
    }

    protected abstract void refreshOptions();
    protected abstract ThemeMode getThemeMode();

    /**
     * Starts at -1, which the first real width normally differs from, so the first layout pass
     * triggers a refresh.
     */
    private int previousWidth = -1; //last width for which the options were refreshed
    /**
     * Holds the panel width minus 20dp, set by the layout listener for subclasses to size their
     * options.
     */
    protected int columnWidth = 0;

    /**
     * Reads the color keys that match the theme mode; for a mode other than Day or Night, both
     * colors stay 0. Draws a two-color icon at size 42 and, on tap, opens the color picker for
     * this mode.
     */
    private void addPrimaryColorButton (ViewGroup options) {
        int primary = 0, accent = 0;
        if (getThemeMode() == ThemeMode.Day) {
            primary = ThemeColors.getInstance().parseSetting(SettingsManager.primaryColorKey);
            accent = ThemeColors.getInstance().parseSetting(SettingsManager.accentColorKey);

        } else if (getThemeMode() == ThemeMode.Night) {
            primary = ThemeColors.getInstance().parseSetting(SettingsManager.primaryColorNightKey);
            accent = ThemeColors.getInstance().parseSetting(SettingsManager.accentColorNightKey);
        }
        View primClrBtn = ThemeManager.getInstance().inflateLayout(R.layout.part_button_color, options, false);
        ((TextView) primClrBtn.findViewById(R.id.TextView)).setText(R.string.label_primaryColor);
        ImageView imgPrimClr = primClrBtn.findViewById(R.id.ImageView);
        RecordIconFactory.setTwoColorIcon(imgPrimClr, primary, accent, 42);
        options.addView(primClrBtn);

        primClrBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OptionSelectColorBackground.launch(BaseColorOptionsActivity.this, getThemeMode(), RequestCode.ChangePrimaryColor);
            }
        });
    }

    /**
     * The container is cleared before the button is added again, so repeated calls leave exactly
     * one button.
     */
    protected void refreshPrimaryColor() {
        LinearLayout layoutDiaryMode = findViewById(R.id.PrimaryColor);
        layoutDiaryMode.removeAllViews();
        addPrimaryColorButton(layoutDiaryMode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The primary-color request rebuilds the button whatever the result code, and no extra is
        // read here.
        if (requestCode == RequestCode.ChangePrimaryColor.ordinal()) {
            refreshPrimaryColor();
        } else if (requestCode == RequestCode.ChangeAccentColor.ordinal()) {
            if (resultCode == UiEvent.Ok_Pressed.ordinal()) {
                // Falls back to -1 when the extra is missing; the color is saved as secondary for
                // Day and as highlight for Night, then the button is redrawn.
                int color = data.getIntExtra("NewColor", -1);
                if (getThemeMode() == ThemeMode.Day) {
                    ThemeColors.getInstance().saveSecondaryColor(color);
                } else if (getThemeMode() == ThemeMode.Night) {
                    ThemeColors.getInstance().saveHighlightColor(color);
                }
                refreshPrimaryColor();
            }
        }
    }
}
