/*
 * Caches the app's colors as ints, parsed from hex strings kept in settings. One instance, made on
 * first use by getInstance, registers itself as a settings listener and fills its caches through
 * reload. For each entry type, reload stores the settings color, a copy with alpha 0xDD and the
 * built-in default. It then picks primary, secondary and status colors for night or day mode and
 * derives darker variants and an overlay. Each save method writes a color back as hex and calls
 * reload, so getters show the change at once.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;

import java.util.HashMap;

import app.util2.UiUtils;
import app.settings.NursingCounter;
import app.settings.SettingsListener;
import app.settings.SettingsManager;
import app.entry.EntryType;
import app.ui.icons.ThemeManager;
import app.color.shade.ColorUtils;

public class ThemeColors implements SettingsListener
{
    /**
     * Returned for any entry type that reload did not cache; reload sets it from the
     * function-button color resource.
     */
    private int defaultColor = 0;
    private HashMap<EntryType, Integer> mainColors = new HashMap<>();
    /**
     * Each type's color from settings with alpha forced to 0xDD; getColor and getDimColor read
     * only this map.
     */
    private HashMap<EntryType, Integer> dimColors = new HashMap<>();
    private HashMap<EntryType, Integer> accentValues = new HashMap<>();
    private HashMap<EntryType, Integer> accentColors = new HashMap<>();
    private int primaryColor = 0, darkVariant = 0, lightVariant = 0, selectedStatusColor = 0, secondaryColor = 0, overlayColor = 0;

    private static ThemeColors instance;

    /**
     * Registers and fills the caches before getInstance stores the instance, so a fetched instance
     * already holds its colors.
     */
    private ThemeColors()
    {
        SettingsManager.getInstance().addListener(this);
        this.onSettingsChanged();
        reload();
    }

    /**
     * Parses the hex string under the type's settings key into mainColors, and with alpha 0xDD in
     * front of its digits into dimColors: "#3366CC" gives 0xFF3366CC and 0xDD3366CC.
     */
    private void cacheColors(EntryType type)
    {
        String key = UiUtils.getTypeKey(type);
        String code = SettingsManager.getInstance().getString(key);
        mainColors.put(type, Color.parseColor(code));
        dimColors.put(type, Color.parseColor("#DD" + code.substring(1, code.length())));
        int color = UiUtils.getDefaultColor(type);
        accentValues.put(type, color);
        accentColors.put(type, Color.parseColor("#DD" + toHex(color).substring(1, code.length())));
    }


    /**
     * Builds the factory set of per-type colors from resources, each color int held in a
     * NursingCounter through setCount.
     */
    public static NursingCounter createDefaults()
    {
        Resources res = MyApplication.getAppContext().getResources();
        NursingCounter colors = new NursingCounter();

		colors.setCount(EntryType.Nursing_Left, res.getColor(R.color.Color_Default_Nursing_Left));
        colors.setCount(EntryType.Nursing_Right, res.getColor(R.color.Color_Default_Nursing_Right));
        colors.setCount(EntryType.Feeding_Food, res.getColor(R.color.Color_Default_Feeding));
        colors.setCount(EntryType.Feeding_Formula, res.getColor(R.color.Color_Default_Feeding_Formula));
        colors.setCount(EntryType.Feeding_Mothermilk, res.getColor(R.color.Color_Default_Feeding_Mothermilk));
        colors.setCount(EntryType.Feeding_Water, res.getColor(R.color.Color_Default_Feeding_Water));
		colors.setCount(EntryType.Sleeping, res.getColor(R.color.Color_Default_Sleeping));
		colors.setCount(EntryType.Crying, res.getColor(R.color.Color_Default_Crying));
        colors.setCount(EntryType.Pumping_Left, res.getColor(R.color.Color_Default_Pumping_Left));
        colors.setCount(EntryType.Pumping_Right, res.getColor(R.color.Color_Default_Pumping_Right));
        colors.setCount(EntryType.Pumping_Both, res.getColor(R.color.Color_Default_Pumping_Both));

        return colors;
    }


    /**
     * Synchronized so two threads cannot each build an instance and register two listeners.
     */
    public static synchronized ThemeColors getInstance()
    {
        if(instance == null)
        {
            instance = new ThemeColors();
        }

        return instance;
    }
	
	/**
	 * Keeps the RGB bits and sets alpha to 0xAA by formatting six hex digits and parsing again:
	 * 0xDD3366CC becomes 0xAA3366CC.
	 */
	public int withAlpha(int color)
	{
		return Color.parseColor("#AA" + String.format("#%06X", 0xFFFFFF & color).substring(1));
	}
	
	public Integer withFullAlpha(int color)
	{
		return Color.parseColor("#FF" + String.format("#%06X", 0xFFFFFF & color).substring(1));
	}

    public int parseSetting(String setting)
    {
        return Color.parseColor(SettingsManager.getInstance().getString(setting));
    }
	
	public int getColor(EntryType entryType)
	{
		return getDimColor(entryType);
	}
	
	public int getDimColor(EntryType entryType)
	{
        if(dimColors.containsKey(entryType))
        {
            return dimColors.get(entryType);
        }

		return defaultColor;
	}
	
	/**
	 * Dim color with its alpha replaced by 0xAA.
	 */
	public int getAccentColor(EntryType entryType)
	{
		return withAlpha(getColor(entryType));
	}

    public int getSecondaryColor()
    {
        return secondaryColor;
    }

    public int getDarkVariant()
    {
        return darkVariant;
    }

    public int getPrimaryColor()
    {
        return primaryColor;
    }

    public int getOverlayColor()
    {
        return overlayColor;
    }

    public void saveSecondaryColor(int color)
    {
        // toHex drops the alpha, so a saved color always reads back opaque.
        String code = toHex(color);
        SettingsManager.getInstance().setString(SettingsManager.accentColorKey, code, false);
        reload();
    }

    public void saveHighlightColor(int color)
    {
        String code = toHex(color);
        // Stored under the night accent key, which reload reads as secondaryColor in night mode.
        SettingsManager.getInstance().setString(SettingsManager.accentColorNightKey, code, false);
        reload();
    }

    public void saveColor(String key, int color)
    {
        String code = toHex(color);
        SettingsManager.getInstance().setString(key, code, false);
        reload();
    }

    public void savePrimaryColor(int color)
    {
        String code = toHex(color);
        SettingsManager.getInstance().setString(SettingsManager.primaryColorKey, code, false);
        reload();
    }

    public void saveStatusBarColor(int color)
    {
        String code = toHex(color);
        // Stored under the night primary key, which reload reads as primaryColor in night mode, so
        // this also changes the derived variants.
        SettingsManager.getInstance().setString(SettingsManager.primaryColorNightKey, code, false);
        reload();
    }

    @SuppressLint("NewApi")
    public void setStatusBar(Activity activity, int color)
    {
        // Only API 21 and above can color the status bar; on older versions, or if a call throws,
        // the bar stays as it was.
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
            }
        }
        catch(Exception ex)
        {

        }
    }

    /**
     * A selected item uses the mode's status color resource. Otherwise the bar takes lightVariant,
     * which reload derives from primaryColor with ColorUtils.darken.
     */
    public void applyStatusBar(Activity activity, Boolean selected)
    {
        if(selected)
        {
            setStatusBar(activity, selectedStatusColor);
        }
        else
        {
            setStatusBar(activity, lightVariant);
        }
    }

    /**
     * Synchronized so two reloads cannot rewrite the maps and fields at once.
     */
    public synchronized void reload()
    {
        boolean nightMode;
        Resources resources = MyApplication.getAppContext().getResources();

        defaultColor = resources.getColor(R.color.Color_Function_Button);

        cacheColors(EntryType.Nursing_Left);
        cacheColors(EntryType.Nursing_Right);
        cacheColors(EntryType.Feeding_Food);
        cacheColors(EntryType.Feeding_Water);
        cacheColors(EntryType.Feeding_Mothermilk);
        cacheColors(EntryType.Feeding_Formula);
        cacheColors(EntryType.Pumping_Left);
        cacheColors(EntryType.Pumping_Right);
        cacheColors(EntryType.Pumping_Both);
        cacheColors(EntryType.Sleeping);
        cacheColors(EntryType.Crying);

        nightMode = ThemeManager.getInstance().isNightMode();

        // Night mode reads the night keys and the dark status resource; both branches derive the
        // two variants from primaryColor the same way.
        if(nightMode)
        {
            primaryColor = Color.parseColor(SettingsManager.getInstance().getString(SettingsManager.primaryColorNightKey));
            secondaryColor = Color.parseColor(SettingsManager.getInstance().getString(SettingsManager.accentColorNightKey));
            darkVariant = ColorUtils.darkenSlightly(primaryColor);
            lightVariant = ColorUtils.darken(primaryColor);
            selectedStatusColor = resources.getColor(R.color.Color_Selected_Item_Status_Dark);
        }
        else
        {
            primaryColor = Color.parseColor(SettingsManager.getInstance().getString(SettingsManager.primaryColorKey));
            secondaryColor = parseSetting(SettingsManager.accentColorKey);
            darkVariant = ColorUtils.darkenSlightly(primaryColor);
            lightVariant = ColorUtils.darken(primaryColor);
            selectedStatusColor = resources.getColor(R.color.Color_Selected_Item_Status_Light);
        }

        // The overlay has alpha 0x33: white at night, otherwise the primary RGB, so primary
        // 0xFF3366CC gives 0x333366CC.
        if(nightMode)
        {
            overlayColor = Color.parseColor("#33FFFFFF");
        }
        else
        {
            String code = toHex(primaryColor);
            overlayColor = Color.parseColor("#33" + code.substring(1, code.length()));
        }
    }

    @Override
    public void onSettingsChanged()
    {
    }

    /**
     * Formats the low 24 bits as '#' and six upper-case hex digits: 0x803366CC gives "#3366CC".
     */
    public static String toHex(int color)
    {
        return String.format("#%06X", 0xFFFFFF & color);
    }
}
