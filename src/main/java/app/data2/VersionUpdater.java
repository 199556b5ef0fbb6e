/*
 * Runs one-time migrations when the app version changes, each guarded by the old version code, so
 * an install that skipped several versions runs every step it missed, in ascending order. The
 * steps reschedule alarms, move a started trial onto trial type zero, and convert stored theme
 * choices into explicit colors saved through ThemeColors.
 */
package app.data2;

import android.graphics.Color;

import app.alarm.AlarmScheduler;
import app.data.DatabaseRegistry;
import app.entry.EntryType;
import app.settings.NursingCounter;
import app.settings.SettingsManager;
import app.ui.ThemeColors;
import app.util2.AppLogger;
import fensano.application.nursing.services.CopyDatabaseService;

public class VersionUpdater {
    private static String colorUseThemeDefaultKey = "Color_Use_Theme_Default";
    public static String colorUseDefaultKey = "Color_Use_Default";

    /**
     * oldVersion is the previously installed version code, and newVersionCode is only logged. The
     * checks are separate ifs rather than else-ifs, so an upgrade from 40 passes all three guards
     * and runs every block.
     */
    public static void upgrade(int oldVersion, int newVersionCode) {
        AppLogger.logDebug("VersionUpdater: from version " + oldVersion + " to " + newVersionCode);
        if (oldVersion < 46) {
            AppLogger.logDebug("updating copy database and todo alarms");
            CopyDatabaseService.scheduleAlarms();
            AlarmScheduler.getInstance().rescheduleAll();
        }
        if (oldVersion < 64) {
            AppLogger.logDebug("update trial mode");
            if (SettingsManager.getInstance().getBoolean("TrialStarted")) {
                SettingsManager.getInstance().setIntAndNotify("Key_Trial_Type", SettingsManager.trialTypeZero);
            }
        }
        // The lower bound excludes old versions 0 and 1, so those skip theme conversion even
        // though they pass the first two checks.
        if (oldVersion > 1 && oldVersion < 79) {
            AppLogger.logDebug("Convert themes");
            DatabaseRegistry.getInstance().getDatabase();
            SettingsManager.getInstance().setBoolean(SettingsManager.addOldColorsKey, true, false);
            if (SettingsManager.getInstance().getBoolean(colorUseThemeDefaultKey)) {
                int day = SettingsManager.getInstance().getInt("ThemeDay");
                // Both stay 0 when ThemeDay is outside 0 to 3, so an unrecognized day theme saves
                // 0 as both the primary and the secondary color.
                int primary = 0;
                int secondary = 0;
                switch (day) {
                    case 0:
                        primary = Color.parseColor("#ff3f51b5");
                        secondary = Color.parseColor("#ff009688");
                        break;
                    case 1:
                        primary = Color.parseColor("#0079BF");
                        secondary = Color.parseColor("#4691BC");
                        break;
                    case 2:
                        primary = Color.parseColor("#757575");
                        secondary = Color.parseColor("#9e9e9e");
                        break;
                    case 3:
                        primary = Color.parseColor("#00796b");
                        secondary = Color.parseColor("#009688");
                        break;
                }
                ThemeColors.getInstance().savePrimaryColor(primary);
                ThemeColors.getInstance().saveSecondaryColor(secondary);
            }
            int night = SettingsManager.getInstance().getInt("ThemeNight");
            // ThemeNight values other than 0 and 1 leave both at 0, and unlike the day colors
            // these are saved whatever the Color_Use_Theme_Default flag holds.
            int statusBar = 0;
            int highlight = 0;
            switch (night) {
                case 0:
                    statusBar = Color.parseColor("#1A2352");
                    highlight = Color.parseColor("#ff26a69a");
                    break;
                case 1:
                    statusBar = Color.parseColor("#424242");
                    highlight = Color.parseColor("#9E9E9E");
                    break;
            }
            ThemeColors.getInstance().saveStatusBarColor(statusBar);
            ThemeColors.getInstance().saveHighlightColor(highlight);
            if (SettingsManager.getInstance().getBoolean(colorUseDefaultKey)) {
                // Copies each entry type's default color into settings, keyed by that type's
                // label; getCount on the defaults object supplies the color for each type.
                NursingCounter counter = ThemeColors.createDefaults();
                for (EntryType entry : NursingCounter.getAllTypes()) {
                    String label = NursingCounter.labelFor(entry);
                    int color = counter.getCount(entry);
                    ThemeColors.getInstance().saveColor(label, color);
                }
            }
        }
    }


}
