/*
 * Holds the app-wide day/night decision as a lazily created singleton that listens for settings
 * changes. nightMode is resolved from the "Theme" setting, with a value from the light sensor
 * stored in systemNight as the fallback, and the result is cached until a settings change forces a
 * new resolution. When that changes the mode, every activity is finished so that each is rebuilt.
 * applyTheme picks a style for each BaseActivity from its own flags plus the cached mode, and the
 * button and icon style getters read day or night keys from SettingsManager.
 */
package app.ui.icons;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fensano.application.nursing.R;

import app.settings.SettingsListener;
import app.settings.SettingsManager;
import app.activity.ActivityStack;
import app.activity.BaseActivity;

import app.util2.UiUtils;

public class ThemeManager implements SettingsListener {
    private static ThemeManager instance;
    /**
     * Last light-sensor verdict; it affects nightMode only when the Theme setting is neither
     * forced value and a refresh actually runs.
     */
    private boolean systemNight = false;
    private boolean nightMode = false;
    /**
     * Once true, refreshNightMode(false) returns early, so a new systemNight value does not reach
     * nightMode until a forced refresh clears it.
     */
    private boolean themeResolved = false;

    private ThemeManager(){

    }

    public static void addIcon(LinearLayout parent, int buttonDrawable, View.OnClickListener listener){
        ImageView newButton = (ImageView) getInstance().inflateLayout(R.layout.part_icon,parent,false);
        ButtonStyles.setSquareImageBackground(newButton,buttonDrawable,false,32);
        newButton.setOnClickListener(listener);
        // The icon is a 32dp square with 5dp on each side, matching the 32dp bitmap scaled in the
        // line above.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UiUtils.dpToPx(32), UiUtils.dpToPx(32));
        params.rightMargin = UiUtils.dpToPx(5);
        params.leftMargin = UiUtils.dpToPx(5);
        parent.addView(newButton, params);
    }

    /**
     * The first call also registers the instance with SettingsManager, which is how onSettingsChanged
     * gets called.
     */
    public static ThemeManager getInstance(){
        if(instance == null){
            instance = new ThemeManager();
            SettingsManager.getInstance().addListener(instance);
        }
        return instance;
    }

    private int getThemeResId(BaseActivity activity){
        // A back-enabled activity always gets the start style, whatever the mode or fullscreen
        // flag.
        if(activity.isBackEnabled()){
            return R.style.MyApplicationStart;
        }
        // The activity's layout mode Day or Night overrides the global mode, and any other mode
        // follows nightMode. This reads the field as it was last resolved, without a refresh.
        boolean darkMode = nightMode;
        ThemeMode themeType = activity.getLayoutMode();
        if(themeType == ThemeMode.Day){
            darkMode = false;
        } else if(themeType == ThemeMode.Night){
            darkMode = true;
        }
        boolean isFullscreen = activity.isFullscreen();
        if (darkMode) {
            if (isFullscreen) {
                return R.style.Dialog_Dark;
            }
            return R.style.MyApplication_Dark;
        } else {
            if (isFullscreen) {
                return R.style.Dialog_Light;
            }
            return R.style.MyApplication;
        }
    }
    public static void onLightLevelChanged(float lux){
        // Readings below 5 lux count as night, so 4.9 sets night and 5.0 sets day; either way only
        // systemNight is stored.
        if(lux < 5){
            getInstance().setSystemNight(true);
        } else {
            getInstance().setSystemNight(false);
        }
    }

    public int getButtonStyle() {
        if(nightMode){
            return SettingsManager.getInstance().getInt("ButtonStyle_Night");
        }
        return SettingsManager.getInstance().getInt("ButtonStyle_Day");
    }

    public int getIconStyle() {
        if(nightMode){
            return SettingsManager.getInstance().getInt("IconStyle_Night");
        }
        return SettingsManager.getInstance().getInt("IconStyle_Day");
    }

    public View inflateLayout(int layoutId, ViewGroup parent, boolean attachToRoot){
        // The inflater comes from parent's context, so parent must not be null.
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(layoutId, parent, attachToRoot);
    }

    public boolean refreshNightMode(boolean forceRedraw){
        if(themeResolved && !forceRedraw){
            return false;
        }
        themeResolved = true;
        boolean oldNightMode = nightMode;

        int themeBehaviour = SettingsManager.getInstance().getInt("Theme");
        // thirdTheme forces day, secondTheme forces night, and any other value follows the
        // light sensor.
        if (themeBehaviour == SettingsManager.thirdTheme) {
            nightMode = false;
        } else if (themeBehaviour == SettingsManager.secondTheme) {
            nightMode = true;
        } else {
            nightMode = systemNight;
        }
        // True only when the resolved mode differs from the previous one, for example when
        // switching from the sensor-driven day to the forced night value.
        return oldNightMode != nightMode;
    }

    public boolean isNightMode() {
        refreshNightMode(false);
        return nightMode;
    }

    @Override
    public void onSettingsChanged() {
        // Clearing the flag first and then forcing a refresh means the new setting is always read
        // here, and activities are finished only if the mode actually flipped.
        themeResolved = false;
        if(refreshNightMode(true)){
            ActivityStack.finishAllActivities();
        }
    }

    public void applyTheme(BaseActivity activity) {
        int themeResId = getThemeResId(activity);
        activity.setTheme(themeResId);
        if (activity.isFullscreen()) {
            // Android requires requestWindowFeature before the activity's content is added, so
            // applyTheme must run early in the activity's setup.
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    public void setSystemNight(boolean systemNight) {
        this.systemNight = systemNight;
    }
}
