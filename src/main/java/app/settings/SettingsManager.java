/*
 * Keeps the app's settings as string key/value pairs in the main database, with an in-memory map
 * in front of it. Construction first writes a default for each missing key straight to the store
 * and then loads the whole store into the map, so every later read comes from memory. The typed
 * getters parse the cached strings and fall back to a fixed value when a key is missing or cannot
 * be parsed. The setters update the map at once, write the store (in a BackgroundTask except for
 * ints), and can then notify the registered listeners. Notification keys are built per entry
 * category and profile id and feed the check for active timers.
 */
package app.settings;

import android.content.res.Resources;
import android.os.Build;

import app.data.BackgroundTask;
import app.data.DatabaseRegistry;
import app.data2.MainDatabase;
import app.entry.EntryCategory;
import app.entry.NoteEntry;
import app.ui.ThemeColors;
import app.util2.AppLogger;
import app.util2.Level;
import app.util2.UiUtils;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SettingsManager {

    /**
     * Holds the value 2; no method here reads or changes it.
     */
    public static int settingsVersion = 2;

    /**
     * Key names for settings that are read and written from outside this class as well as in the
     * defaults below. Each maps to one stored string.
     */
    public static String addOldColorsKey = "Add_Old_Colors";
    public static String primaryColorKey = "Color_Primary";
    public static String accentColorKey = "Color_Accent";
    public static String primaryColorNightKey = "Color_Primary_Night";
    public static String accentColorNightKey = "Color_Accent_Night";
    public static String nursingLeftColorKey = "Color_NursingLeft";
    public static String nursingRightColorKey = "Color_NursingRight";
    public static String feedingColorKey = "Color_Feeding";
    public static String pumpingLeftColorKey = "Color_Pumping_Left";
    public static String pumpingRightColorKey = "Color_Pumping_Right";
    public static String pumpingBothColorKey = "Color_Pumping_Both";
    public static String sleepingColorKey = "Color_Sleeping";
    public static String cryingColorKey = "Color_Crying";
    public static String feedingWaterColorKey = "Color_Feeding_Water";
    public static String feedingFormulaColorKey = "Color_Feeding_Formula";
    public static String feedingMothermilkColorKey = "Color_Feeding_Mothermilk";
    public static String showOnlyCurrentDayInDayViewKey = "ShowOnlyCurrentDayInDayView";
    public static String startTimeAtEndKey = "StartTimeCalculationAtEnd";
    public static String startTimeAtEndPumpingKey = "StartTimeCalculationAtEndPumping";
    public static String feedingDefaultEntryKey = "FeedingDefaultEntry";
    public static String errorAuthKey = "Error_Auth";
    public static String activeLanguageKey = "ActiveLanguage";
    public static String translationServiceUrlKey = "TranslationServiceUrl";
    public static String driveRootUrlKey = "DriveRootUrl";
    public static String updateCompleteWidgetKey = "UpdateCompleteWidget";
    public static String lastVersionKey = "LastVersion";
    public static String eulaVersionKey = "EulaVersion";
    public static String eulaDateKey = "EulaDate";
    public static String eulaKey = "Eula";
    public static String activeProfileKey = "ACTIVE_PROFILE";

    /**
     * Button and icon style codes. They are stored as decimal strings; the field without an
     * initializer is 0.
     */
    public static int defaultStyle;
    public static int uncoloredStyle = 1;
    public static int styleTwo = 2;
    public static int styleThree = 3;

    /**
     * Age format codes. The first field is 0, and the value seeded for new installs is 2.
     */
    public static int ageFormatZero;
    public static int ageFormatOne = 1;
    public static int ageFormatDefault = 2;
    public static int ageFormatThree = 3;

    /**
     * Unit codes. Weight, length, volume and head use 0 or 1, and temperature uses 2 or 3, so the
     * temperature setting never shares a value with the other units.
     */
    public static int unitMetric;
    public static int unitImperial = 1;
    public static int temperatureCelsius = 2;
    public static int temperatureFahrenheit = 3;

    /**
     * Theme codes; the default written for a new install is 0.
     */
    public static int defaultTheme;
    public static int secondTheme = 1;
    public static int thirdTheme = 2;

    /**
     * Trial type codes; new installs get 1.
     */
    public static int trialTypeZero;
    public static int trialTypeDefault = 1;

    /**
     * Update interval codes: food and pumping default to 0, sleeping to 1.
     */
    public static int defaultUpdateInterval;
    public static int sleepUpdateInterval = 1;
    public static int updateIntervalTwo = 2;

    /**
     * Nursing button style codes; new installs get 1.
     */
    public static int nursingButtonStyleZero;
    public static int nursingButtonStyleDefault = 1;
    public static int nursingButtonStyleTwoLines = 2;

    /**
     * Taken during field initialization, which runs before the constructor body, so initDefaults
     * already has a working store.
     */
    private MainDatabase store = DatabaseRegistry.getInstance().getDatabase();
    /**
     * Callbacks run by notifyListeners, in the order they were added.
     */
    private List<SettingsListener> listeners = new ArrayList<>();
    /**
     * Snapshot of the store filled by loadCache. Until then the getters hit a
     * NullPointerException, which they catch and answer with their fallback.
     */
    private Map<String, String> cache = null;
    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static SettingsManager instance;

    /**
     * Synchronized so two threads calling at the same time cannot both see null and build two
     * instances. Each build touches the database.
     */
    public static synchronized SettingsManager getInstance() {
        if (instance == null) {
            instance = new SettingsManager();
        }
        return instance;
    }

    /**
     * The constructor is public, so each instance it builds seeds the defaults and loads its own
     * cache. Only getInstance shares one.
     */
    public SettingsManager() {
        // Defaults must be written before the cache is loaded, or the new default values would be
        // missing from the map until the next load.
        initDefaults();
        loadCache();
    }


    /**
     * Runs on a copy of the list, so a listener that adds another listener during its callback
     * does not cause a ConcurrentModificationException. A listener added that way is not called
     * until the next notification.
     */
    public synchronized void notifyListeners() {
        for (SettingsListener listener : new ArrayList<>(listeners)) {
            listener.onSettingsChanged();
        }
    }


    /**
     * A stored value of 2 is the only one that counts as switched off. A missing key reads as -1,
     * so a profile with no stored setting counts as active. Example: stopped "2" and running
     * missing gives true.
     */
    private boolean isAlertActive(EntryCategory type, NoteEntry profile) {
        if (getInt(notificationKey(type, false, profile.getId())) != 2) {
            return true;
        }
        // Reached only when the stopped notification is off; the result then depends on the
        // running notification alone.
        return getInt(notificationKey(type, true, profile.getId())) != 2;
    }

    /**
     * Checks food, then sleeping, then pumping, and stops at the first category that has an active
     * alert.
     */
    private boolean isTimerActive(NoteEntry profile) {
        if (isAlertActive(EntryCategory.Food, profile)) {
            return true;
        }
        if (isAlertActive(EntryCategory.Sleeping, profile)) {
            return true;
        }
        return isAlertActive(EntryCategory.Pumping, profile);
    }

    /**
     * Returns false for a missing key. Boolean.parseBoolean gives true only for "true" in any
     * letter case, so "yes" or "1" also read as false.
     */
    public Boolean getBoolean(String key) {
        try {
            if (cache.containsKey(key)) {
                return Boolean.parseBoolean(cache.get(key));
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Returns -1 for a missing key and for any value that Integer.parseInt rejects, such as "" or
     * "abc". Callers cannot tell a stored -1 from these cases.
     */
    public int getInt(String key) {
        try {
            if (cache.containsKey(key)) {
                return Integer.parseInt(cache.get(key));
            }
        } catch (Exception e) {

        }
        return -1;
    }

    /**
     * An empty string gives the supplied default rather than the -1 that getInt would return.
     * Example: "" with default 5 gives 5, "7" gives 7, "x" gives 5 through the caught exception.
     */
    public int getIntOrDefault(String key, int defaultValue) {
        try {
            if (cache.containsKey(key)) {
                String value = cache.get(key);
                // The empty check comes first because Integer.parseInt("") would throw.
                return value.isEmpty() ? defaultValue : Integer.parseInt(value);
            }
        } catch (Exception e) {

        }
        return defaultValue;
    }

    /**
     * Like getInt but for 64-bit values, falling back to -1. The -1 seeded for SyncLastDate and
     * SyncLastTime reads the same as a missing key.
     */
    public long getLong(String key) {
        try {
            if (cache.containsKey(key)) {
                return Long.parseLong(cache.get(key));
            }
        } catch (Exception e) {

        }
        return -1;
    }

    /**
     * Food maps to the "Nursing" prefixes. Example: Food, running, profile 7 gives
     * "NotificationNursingRunning7". Any other category gets no prefix, so the key is the bare id,
     * for instance "7".
     */
    public String notificationKey(EntryCategory type, boolean running, long profileId) {
        String prefix = "";
        if (type == EntryCategory.Food) {
            prefix = running ? "NotificationNursingRunning" : "NotificationNursingStopped";
        } else if (type == EntryCategory.Sleeping) {
            prefix = running ? "NotificationSleepingRunning" : "NotificationSleepingStopped";
        } else if (type == EntryCategory.Pumping) {
            prefix = running ? "NotificationPumpingRunning" : "NotificationPumpingStopped";
        }
        // The id is appended in decimal with no separator, which matches the keys written directly
        // in initDefaults.
        return prefix + profileId;
    }

    /**
     * Returns the stored string as is, or "" when the key is missing. A stored "" and a missing
     * key therefore look the same to callers.
     */
    public String getString(String key) {
        try {
            if (cache.containsKey(key)) {
                return cache.get(key);
            }
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Each check reads the store directly, because the cache is not loaded yet, and writes only
     * keys that read as empty. Values users have already stored are kept, and a key seeded with ""
     * is seeded again on every start.
     */
    protected void initDefaults() {

        // Color defaults come from app resources and are stored as hex strings through
        // ThemeColors.toHex.
        Resources res = MyApplication.getAppContext().getResources();

        if (store.getConfigValue("Key_HomeScreenWidgetOneLine").isEmpty()) {
            store.setConfigValue("Key_HomeScreenWidgetOneLine", "false");
        }
        if (store.getConfigValue("NursingButtonStyle").isEmpty()) {
            store.setConfigValue("NursingButtonStyle", "" + nursingButtonStyleDefault);
        }
        // SyncMaster is seeded a few lines below, so this branch seeds the auth error flag only on
        // a start where SyncMaster has not been written yet.
        if (store.getConfigValue("SyncMaster").isEmpty()) {
            if (store.getConfigValue(errorAuthKey).isEmpty()) {
                store.setConfigValue(errorAuthKey, "false");
            }
        }

        if (store.getConfigValue("ShowLanguage").isEmpty()) {
            store.setConfigValue("ShowLanguage", "true");
        }
        // The translation service and drive root URLs are kept as settings, so a stored value
        // replaces these built-in defaults.
        if (store.getConfigValue(translationServiceUrlKey).isEmpty()) {
            store.setConfigValue(translationServiceUrlKey, "https://api.poeditor.com/v2/languages/list");
        }
        if (store.getConfigValue(driveRootUrlKey).isEmpty()) {
            store.setConfigValue(driveRootUrlKey, "https://www.googleapis.com/");
        }
        if (store.getConfigValue("SyncMaster").isEmpty()) {
            store.setConfigValue("SyncMaster", "false");
        }
        if (store.getConfigValue("SyncLogLevel").isEmpty()) {
            // The sync log level is stored as the numeric code of Level.HIGH.
            store.setConfigValue("SyncLogLevel", "" + Level.HIGH.getCode());
        }
        if (store.getConfigValue("SyncAccountName").isEmpty()) {
            store.setConfigValue("SyncAccountName", "");
        }
        if (store.getConfigValue("SyncEnabled").isEmpty()) {
            store.setConfigValue("SyncEnabled", "false");
        }
        if (store.getConfigValue("SyncResourceId").isEmpty()) {
            store.setConfigValue("SyncResourceId", "");
        }
        if (store.getConfigValue("SyncLastDate").isEmpty()) {
            store.setConfigValue("SyncLastDate", "-1");
        }
        if (store.getConfigValue("SyncLastTime").isEmpty()) {
            store.setConfigValue("SyncLastTime", "-1");
        }
        if (store.getConfigValue(addOldColorsKey).isEmpty()) {
            store.setConfigValue(addOldColorsKey, "false");
        }
        // This block runs once, on the first start that finds the key empty; the flag written here
        // keeps it from running again.
        if (store.getConfigValue("ShowNotificationWarning").isEmpty()) {

            // On Lollipop or newer, the warning flag is simply set to false.
            if (UiUtils.isLollipopOrNewer()) {
                store.setConfigValue("ShowNotificationWarning", "false");
            } else {
                store.setConfigValue("ShowNotificationWarning", "true");
                // On older platforms, each of the six notification keys of every existing profile
                // is set to "2", so isAlertActive reports all of them as off. Profiles created
                // later are not covered here.
                List<NoteEntry> profiles = store.getAllProfiles();
                for (NoteEntry profile : profiles) {
                    long profileId = profile.getId();
                    store.setConfigValue("NotificationNursingRunning" + profileId, "2");
                    store.setConfigValue("NotificationPumpingRunning" + profileId, "2");
                    store.setConfigValue("NotificationSleepingRunning" + profileId, "2");
                    store.setConfigValue("NotificationNursingStopped" + profileId, "2");
                    store.setConfigValue("NotificationPumpingStopped" + profileId, "2");
                    store.setConfigValue("NotificationSleepingStopped" + profileId, "2");
                }
            }
        }

        // Food and pumping get interval code 0, sleeping gets 1.
        if (store.getConfigValue("UpdateIntervalFood").isEmpty()) {
            store.setConfigValue("UpdateIntervalFood", "" + defaultUpdateInterval);
        }
        if (store.getConfigValue("UpdateIntervalPumping").isEmpty()) {
            store.setConfigValue("UpdateIntervalPumping", "" + defaultUpdateInterval);
        }
        if (store.getConfigValue("UpdateIntervalSleeping").isEmpty()) {
            store.setConfigValue("UpdateIntervalSleeping", "" + sleepUpdateInterval);
        }
        if (store.getConfigValue(primaryColorKey).isEmpty()) {
            store.setConfigValue(primaryColorKey, ThemeColors.toHex(res.getColor(R.color.Color_Default)));
        }
        if (store.getConfigValue(accentColorKey).isEmpty()) {
            store.setConfigValue(accentColorKey, ThemeColors.toHex((res.getColor(R.color.Color_Default_Accent))));
        }
        if (store.getConfigValue(primaryColorNightKey).isEmpty()) {
            store.setConfigValue(primaryColorNightKey, ThemeColors.toHex((res.getColor(R.color.Color_Default_Night))));
        }
        if (store.getConfigValue(accentColorNightKey).isEmpty()) {
            store.setConfigValue(accentColorNightKey, ThemeColors.toHex((res.getColor(R.color.Color_Default_Accent_Night))));
        }
        if (store.getConfigValue(nursingLeftColorKey).isEmpty()) {
            store.setConfigValue(nursingLeftColorKey, ThemeColors.toHex((res.getColor(R.color.Color_Init_Nursing_Left))));
        }
        if (store.getConfigValue(nursingRightColorKey).isEmpty()) {
            store.setConfigValue(nursingRightColorKey, ThemeColors.toHex((res.getColor(R.color.Color_Init_Nursing_Right))));
        }
        if (store.getConfigValue(feedingColorKey).isEmpty()) {
            store.setConfigValue(feedingColorKey, ThemeColors.toHex((res.getColor(R.color.Color_Init_Feeding))));
        }
        if (store.getConfigValue(pumpingLeftColorKey).isEmpty()) {
            store.setConfigValue(pumpingLeftColorKey, ThemeColors.toHex((res.getColor(R.color.Color_Init_Pumping_Left))));
        }
        if (store.getConfigValue(pumpingRightColorKey).isEmpty()) {
            store.setConfigValue(pumpingRightColorKey, ThemeColors.toHex((res.getColor(R.color.Color_Init_Pumping_Right))));
        }
        if (store.getConfigValue(pumpingBothColorKey).isEmpty()) {
            store.setConfigValue(pumpingBothColorKey, ThemeColors.toHex((res.getColor(R.color.Color_Init_Pumping_Both))));
        }
        if (store.getConfigValue(sleepingColorKey).isEmpty()) {
            store.setConfigValue(sleepingColorKey, ThemeColors.toHex((res.getColor(R.color.Color_Init_Sleeping))));
        }
        if (store.getConfigValue(cryingColorKey).isEmpty()) {
            store.setConfigValue(cryingColorKey, ThemeColors.toHex((res.getColor(R.color.Color_Init_Crying))));
        }
        if (store.getConfigValue(feedingFormulaColorKey).isEmpty()) {
            store.setConfigValue(feedingFormulaColorKey, ThemeColors.toHex((res.getColor(R.color.Color_Init_Feeding_Formula))));
        }
        if (store.getConfigValue(feedingMothermilkColorKey).isEmpty()) {
            store.setConfigValue(feedingMothermilkColorKey, ThemeColors.toHex((res.getColor(R.color.Color_Init_Feeding_Mothermilk))));
        }
        if (store.getConfigValue(feedingWaterColorKey).isEmpty()) {
            store.setConfigValue(feedingWaterColorKey, ThemeColors.toHex((res.getColor(R.color.Color_Init_Feeding_Water))));
        }

        // Day view, start time and feeding entry flags hold "true" or "false" strings read through
        // getBoolean.
        if (store.getConfigValue(showOnlyCurrentDayInDayViewKey).isEmpty()) {
            store.setConfigValue(showOnlyCurrentDayInDayViewKey, "true");
        }
        if (store.getConfigValue(startTimeAtEndKey).isEmpty()) {
            store.setConfigValue(startTimeAtEndKey, "false");
        }
        if (store.getConfigValue(startTimeAtEndPumpingKey).isEmpty()) {
            store.setConfigValue(startTimeAtEndPumpingKey, "true");
        }
        if (store.getConfigValue(feedingDefaultEntryKey).isEmpty()) {
            store.setConfigValue(feedingDefaultEntryKey, "false");
        }
        if (store.getConfigValue("Help_LongPressed").isEmpty()) {
            store.setConfigValue("Help_LongPressed", "false");
        }
        if (store.getConfigValue("UseGoogleAnalytics").isEmpty()) {
            store.setConfigValue("UseGoogleAnalytics", "false");
        }
        if (store.getConfigValue("AllView").isEmpty()) {
            store.setConfigValue("AllView", "false");
        }
        if (store.getConfigValue("Sku_Filled").isEmpty()) {
            store.setConfigValue("Sku_Filled", "false");
        }
        if (store.getConfigValue("SkuDetails_Filled").isEmpty()) {
            store.setConfigValue("SkuDetails_Filled", "false");
        }
        if (store.getConfigValue("SeviceConnectionFillDatabaseExecuted").isEmpty()) {
            store.setConfigValue("SeviceConnectionFillDatabaseExecuted", "false");
        }

        // Moves the day style over from UseColoredButtons_Day. The uncolored style (1) is chosen
        // only when that value is present and not "true"; missing or "true" gives the default
        // style (0).
        if (store.getConfigValue("ButtonStyle_Day").isEmpty()) {

            if (!store.getConfigValue("UseColoredButtons_Day").isEmpty() && !store.getConfigValue("UseColoredButtons_Day").equals("true")) {
                store.setConfigValue("ButtonStyle_Day", "" + uncoloredStyle);
            } else {
                store.setConfigValue("ButtonStyle_Day", "" + defaultStyle);
            }
        }

        // The night style follows the opposite rule: only a stored "true" gives the default style
        // (0), and a missing or other value gives the uncolored style (1).
        if (store.getConfigValue("ButtonStyle_Night").isEmpty()) {

            if (store.getConfigValue("UseColoredButtons_Night").equals("true")) {
                store.setConfigValue("ButtonStyle_Night", "" + defaultStyle);
            } else {
                store.setConfigValue("ButtonStyle_Night", "" + uncoloredStyle);
            }
        }

        if (store.getConfigValue("IconStyle_Day").isEmpty()) {
            store.setConfigValue("IconStyle_Day", "" + defaultStyle);
        }
        if (store.getConfigValue("IconStyle_Night").isEmpty()) {
            store.setConfigValue("IconStyle_Night", "" + defaultStyle);
        }
        if (store.getConfigValue("BackgroundPrimary").isEmpty()) {
            store.setConfigValue("BackgroundPrimary", "0");
        }
        if (store.getConfigValue("SkuDetails_Filled").isEmpty()) {
            store.setConfigValue("SkuDetails_Filled", "false");
        }
        // HeadUnit copies LengthUnit as it is stored before the unit block below runs. On a store
        // with no LengthUnit it becomes metric (0), even where the locale later sets length to
        // imperial.
        if (store.getConfigValue("HeadUnit").isEmpty()) {
            String value = "" + unitMetric;
            if (!store.getConfigValue("LengthUnit").isEmpty()) {
                value = store.getConfigValue("LengthUnit");
            }
            store.setConfigValue("HeadUnit", value);
        }
        // If any one of the three units is empty, all three are overwritten, including any that
        // were already set.
        if (store.getConfigValue("WeightUnit").isEmpty() || store.getConfigValue("LengthUnit").isEmpty() || store.getConfigValue("VolumeUnit").isEmpty()) {
            int unit = unitMetric;
            // Only a default locale whose country is US, in any letter case, selects imperial (1);
            // every other country, including none, gives metric (0).
            if (Locale.getDefault().getCountry().toLowerCase().equals("us")) {
                unit = unitImperial;
            }
            store.setConfigValue("WeightUnit", "" + unit);
            store.setConfigValue("LengthUnit", "" + unit);
            store.setConfigValue("VolumeUnit", "" + unit);
        }

        // Same locale rule for temperature: US gives Fahrenheit (3), all others Celsius (2).
        if (store.getConfigValue("TemperatureUnit").isEmpty()) {
            int unit = temperatureCelsius;
            if (Locale.getDefault().getCountry().toLowerCase().equals("us")) {
                unit = temperatureFahrenheit;
            }
            store.setConfigValue("TemperatureUnit", "" + unit);
        }
        // Written only when the logger reports a positive entry count. With 0 the key stays empty
        // and the check runs again on the next start.
        if (store.getConfigValue("NumberDaysOnline").isEmpty()) {
            int value = AppLogger.getEntryCount();
            if (value > 0) {
                store.setConfigValue("NumberDaysOnline", Integer.toString(value));
            }
        }
        if (store.getConfigValue("LastDayOfYear").isEmpty()) {
            store.setConfigValue("LastDayOfYear", "-1");
        }
        if (store.getConfigValue("UseButtons").isEmpty()) {
            store.setConfigValue("UseButtons", "true");
        }
        if (store.getConfigValue("ShowNursing").isEmpty()) {
            store.setConfigValue("ShowNursing", "true");
        }
        if (store.getConfigValue("ShowPumping").isEmpty()) {
            store.setConfigValue("ShowPumping", "true");
        }
        if (store.getConfigValue("ShowSleeping").isEmpty()) {
            store.setConfigValue("ShowSleeping", "true");
        }
        if (store.getConfigValue("ShowEvent").isEmpty()) {
            store.setConfigValue("ShowEvent", "true");
        }
        if (store.getConfigValue("ShowMeasurement").isEmpty()) {
            store.setConfigValue("ShowMeasurement", "true");
        }
        if (store.getConfigValue("ShowTemperature").isEmpty()) {
            store.setConfigValue("ShowTemperature", "true");
        }
        if (store.getConfigValue("EnableDebugLog").isEmpty()) {
            store.setConfigValue("EnableDebugLog", "false");
        }
        if (store.getConfigValue("BackupDaily").isEmpty()) {
            store.setConfigValue("BackupDaily", "true");
        }
        if (store.getConfigValue("BackupWeekly").isEmpty()) {
            store.setConfigValue("BackupWeekly", "true");
        }
        if (store.getConfigValue("BackupYearly").isEmpty()) {
            store.setConfigValue("BackupYearly", "true");
        }
        if (store.getConfigValue("ShowReviewPart").isEmpty()) {
            store.setConfigValue("ShowReviewPart", "true");
        }
        if (store.getConfigValue("ShowSDRightPart").isEmpty()) {
            store.setConfigValue("ShowSDRightPart", "true");
        }
        if (store.getConfigValue("ReviewNextRemember").isEmpty()) {
            store.setConfigValue("ReviewNextRemember", "-1");
        }
        // Theme, trial and age format defaults are stored as the decimal form of the codes above:
        // theme 0, trial 1, age format 2.
        if (store.getConfigValue("Theme").isEmpty()) {
            store.setConfigValue("Theme", "" + defaultTheme);
        }
        if (store.getConfigValue("TrialStarted").isEmpty()) {
            store.setConfigValue("TrialStarted", "-1");
        }
        if (store.getConfigValue("Key_Trial_Type").isEmpty()) {
            String trialTypeValue = "" + trialTypeDefault;
            store.setConfigValue("Key_Trial_Type", trialTypeValue);
        }

        if (store.getConfigValue("StopSleepingIfNursing").isEmpty()) {
            store.setConfigValue("StopSleepingIfNursing", "false");
        }

        if (store.getConfigValue("StopNursingIfSleeping").isEmpty()) {
            store.setConfigValue("StopNursingIfSleeping", "false");
        }

        if (store.getConfigValue("Key_AgeFormat").isEmpty()) {
            store.setConfigValue("Key_AgeFormat", "" + ageFormatDefault);
        }
        if (store.getConfigValue("Key_All_Vertical").isEmpty()) {
            store.setConfigValue("Key_All_Vertical", "false");
        }

        // Compares the platform API level with the one saved on an earlier start, for the widget
        // update flag.
        int currentVersion = Build.VERSION.SDK_INT;
        int lastVersion;

        // A missing saved level counts as -1, which is below 27, so the first start always records
        // the level and sets the flag.
        if (store.getConfigValue(lastVersionKey).isEmpty()) {
            lastVersion = -1;
        } else {
            lastVersion = Integer.parseInt(store.getConfigValue(lastVersionKey));
        }
        // Request a complete widget update when moving from below API 27 to API 27 or newer
        if (currentVersion != lastVersion) {
            // Once a level of 27 or higher has been saved, this condition fails for good, so later
            // platform updates never rewrite the flag or the saved level. Example: -1 then 30
            // stores "true" and 30; a later 33 changes nothing.
            if (lastVersion < 27) {
                boolean updateRequired = false;
                if (currentVersion >= 27) {
                    AppLogger.logInfo("Setting Update Complete Widget to true: " + currentVersion);
                    updateRequired = true;
                }
                // Boolean concatenation stores "true" or "false". A move between two levels below
                // 27 stores "false" and the new level.
                store.setConfigValue(updateCompleteWidgetKey, "" + updateRequired);
                store.setConfigValue(lastVersionKey, "" + currentVersion);
            }
        }
        if (store.getConfigValue("Key_UseCustomDateChangeFormat").isEmpty()) {
            store.setConfigValue("Key_UseCustomDateChangeFormat", "true");
        }
    }

    /**
     * Reads the profiles from the store but the notification values from the cache. With no
     * profiles it returns false.
     */
    public boolean hasActiveTimers() {
        List<NoteEntry> profiles = store.getAllProfiles();
        for (NoteEntry profile : profiles) {
            if (isTimerActive(profile)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The cache is updated first, so getters and any listeners called below see the new value even
     * if the store write in the BackgroundTask has not finished.
     */
    public synchronized void setBoolean(String key, Boolean value, boolean notifyListeners) {
        cache.put(key, Boolean.toString(value));
        new BackgroundTask() {
            @Override
            public void runWork() {
                store.setConfigValue(key, Boolean.toString(value));
            }
        }.execute();
        if (notifyListeners) {
            notifyListeners();
        }
    }

    /**
     * Shortcut that always notifies the listeners.
     */
    public void setIntAndNotify(String key, int value) {
        setInt(key, value, true);
    }

    /**
     * Unlike the other setters, this one writes the store on the calling thread, so the value is
     * stored before the listeners run.
     */
    public void setInt(String key, int value, boolean notifyListeners) {
        cache.put(key, Integer.toString(value));
        store.setConfigValue(key, Integer.toString(value));
        if (notifyListeners) {
            notifyListeners();
        }
    }

    /**
     * Same cache-first, background-write order as setBoolean, for 64-bit values.
     */
    public void setLong(String key, long value, boolean notifyListeners) {
        cache.put(key, Long.toString(value));
        new BackgroundTask() {
            @Override
            public void runWork() {
                store.setConfigValue(key, Long.toString(value));
            }
        }.execute();
        if (notifyListeners) {
            notifyListeners();
        }
    }

    /**
     * The flag key is the notification key plus "_shown", for example
     * "NotificationSleepingStopped3_shown". Listeners are not notified.
     */
    public void markNotificationShown(EntryCategory type, boolean running, long profileId) {
        String key = notificationKey(type, running, profileId) + "_shown";
        setBoolean(key, true, false);
    }

    /**
     * A null value goes into the cache and reaches the store write as null; getString then returns
     * null rather than "".
     */
    public synchronized void setString(String key, String value, boolean notifyListeners) {
        cache.put(key, value);
        new BackgroundTask() {
            @Override
            public void runWork() {
                store.setConfigValue(key, value);
            }
        }.execute();
        if (notifyListeners) {
            notifyListeners();
        }
    }

    /**
     * Reads the flag set by markNotificationShown; it is false until that runs.
     */
    public boolean isNotificationShown(EntryCategory type, boolean running, long profileId) {
        String key = notificationKey(type, running, profileId) + "_shown";
        return getBoolean(key);
    }

    /**
     * Replaces the whole map with what the store returns, so values seeded by initDefaults are
     * included.
     */
    protected void loadCache() {
        cache = store.getConfigMap();
    }

    /**
     * Listeners stay registered for the life of the instance and are called by notifyListeners and
     * by setters given true.
     */
    public void addListener(SettingsListener listener) {
        listeners.add(listener);
    }
}
