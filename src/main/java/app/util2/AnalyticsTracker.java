/*
 * Reports app usage to Firebase Analytics when the UseGoogleAnalytics setting is on and the EULA
 * has been accepted, and counts the days on which the app was used. initAnalytics checks both in a
 * BackgroundTask. A MainThreadTask then either keeps the FirebaseAnalytics instance or sets the
 * analytics field to null, which makes trackScreen, logEvent and logError return without sending.
 * When the instance is kept, updateUserProperties gathers add-on purchases, trial state, version
 * and day counts. It stores status and version in fields, sets them as user properties and then
 * records the daily login. logEvent attaches the stored status and version to every event.
 */
package app.util2;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;

import java.util.Calendar;
import java.util.Date;

import app.billing.BillingFeature;
import app.billing.LicenseManager;
import app.data.BackgroundTask;
import app.data.DatabaseRegistry;
import app.data.MainThreadTask;
import app.entry.Entry;
import app.entry.EntryCategory;
import app.settings.SettingsManager;

public class AnalyticsTracker {
    private FirebaseAnalytics analytics;
    private String version = "";
    /**
     * Settings summary sent with every event. It stays empty until the first updateUserProperties
     * main-thread step runs.
     */
    private String status = "";
    private int daysSinceFirstUse = -1;
    private String appName = MyApplication.getAppContext().getResources().getString(R.string.app_name);
    /**
     * Cached copy of the stored LastDayOfYear; -1 means it has not been loaded yet.
     */
    private int lastLoginDay = -1;

    private synchronized void updateUserProperties() {
        BackgroundTask updateTask = new BackgroundTask(){

            @Override
            public void runWork() {
                // Values are computed in runWork and handed to the MainThreadTask as final locals,
                // and only that task writes the fields.
                final int daysSinceFirstUse = AnalyticsTracker.this.countDaysSinceFirstUse();
                final String status = AnalyticsTracker.this.buildSettingsSummary() + "|dc=" + daysSinceFirstUse;
                final String version = AnalyticsTracker.this.getAppVersion();
                // Read before recordDailyLogin below can increment it, so OnlineDayCount reports
                // the count from before today is counted.
                final int numberDaysOnline = SettingsManager.getInstance().getInt("NumberDaysOnline");
                new MainThreadTask(){

                    @Override
                    public void run() {
                        AnalyticsTracker.this.daysSinceFirstUse = daysSinceFirstUse;
                        AnalyticsTracker.this.status = status;
                        AnalyticsTracker.this.version = version;
                        if (AnalyticsTracker.this.analytics != null) {
                            AnalyticsTracker.this.analytics.setUserProperty("NursingVersion", version);
                            AnalyticsTracker.this.analytics.setUserProperty("NursingAppName", MyApplication.getAppContext().getResources().getString(R.string.app_name));
                            AnalyticsTracker.this.analytics.setUserProperty("OnlineDayCount", Integer.toString(numberDaysOnline));
                            AnalyticsTracker.this.analytics.setUserProperty("InitialDayCount", Integer.toString(daysSinceFirstUse));
                            AnalyticsTracker.this.analytics.setUserProperty("ReleaseVersion", Boolean.toString(true));
                        }
                        // Runs after the fields are set, so a DailyLogin event it logs carries the
                        // new status and version.
                        AnalyticsTracker.this.recordDailyLogin();
                    }
                }.runOnMainThread();
            }
        };
        updateTask.execute(new String[0]);
    }

    /**
     * Builds a status such as name|5|F=T|S=F|Pu=F|E=F|M=F|Te=F|Sy=F|Pr=F|A=F|TS=T|TE=F|TC=7, where
     * name is the app name and 5 the online day count. It also sets a matching user property for
     * each flag while analytics is on. TE reflects the trial for the Feeding feature only.
     */
    private String buildSettingsSummary() {
        int numberDaysOnline = SettingsManager.getInstance().getInt("NumberDaysOnline");
        String summary = MyApplication.getAppContext().getResources().getString(R.string.app_name) + "|" + numberDaysOnline;
        boolean feeding = LicenseManager.getInstance().isPurchased(BillingFeature.Feeding);
        summary = summary + "|F=" + this.toFlag(feeding);
        if (this.analytics != null) {
            this.analytics.setUserProperty("FeedingAddOn", Boolean.toString(feeding));
        }
        boolean sleeping = LicenseManager.getInstance().isPurchased(BillingFeature.Sleeping);
        summary = summary + "|S=" + this.toFlag(sleeping);
        if (this.analytics != null) {
            this.analytics.setUserProperty("SleepingAddOn", Boolean.toString(sleeping));
        }
        boolean pumping = LicenseManager.getInstance().isPurchased(BillingFeature.Pumping);
        summary = summary + "|Pu=" + this.toFlag(pumping);
        if (this.analytics != null) {
            this.analytics.setUserProperty("PumpingAddOn", Boolean.toString(pumping));
        }
        boolean event = LicenseManager.getInstance().isPurchased(BillingFeature.Event);
        summary = summary + "|E=" + this.toFlag(event);
        if (this.analytics != null) {
            this.analytics.setUserProperty("EventAddOn", Boolean.toString(event));
        }
        boolean measurement = LicenseManager.getInstance().isPurchased(BillingFeature.Measurement);
        summary = summary + "|M=" + this.toFlag(measurement);
        if (this.analytics != null) {
            this.analytics.setUserProperty("MeasurementAddOn", Boolean.toString(measurement));
        }
        boolean temperature = LicenseManager.getInstance().isPurchased(BillingFeature.Temperature);
        summary = summary + "|Te=" + this.toFlag(temperature);
        if (this.analytics != null) {
            this.analytics.setUserProperty("TemperatureAddOn", Boolean.toString(temperature));
        }
        boolean syncing = LicenseManager.getInstance().isPurchased(BillingFeature.Syncing);
        summary = summary + "|Sy=" + this.toFlag(syncing);
        if (this.analytics != null) {
            this.analytics.setUserProperty("SyncingAddOn", Boolean.toString(syncing));
        }
        boolean profile = LicenseManager.getInstance().isPurchased(BillingFeature.Profile);
        summary = summary + "|Pr=" + this.toFlag(profile);
        if (this.analytics != null) {
            this.analytics.setUserProperty("ProfileAddOn", Boolean.toString(profile));
        }
        boolean allAccess = LicenseManager.getInstance().hasAllAccess();
        summary = summary + "|A=" + this.toFlag(allAccess);
        if (this.analytics != null) {
            this.analytics.setUserProperty("FullVersion", Boolean.toString(allAccess));
        }
        boolean trialStarted = LicenseManager.getInstance().isTrialStarted();
        summary = summary + "|TS=" + this.toFlag(trialStarted);
        if (this.analytics != null) {
            this.analytics.setUserProperty("TrialStarted", Boolean.toString(trialStarted));
        }
        boolean inTrial = LicenseManager.getInstance().isInTrial(BillingFeature.Feeding);
        summary = summary + "|TE=" + this.toFlag(inTrial);
        if (this.analytics != null) {
            this.analytics.setUserProperty("TrialEnabled", Boolean.toString(inTrial));
        }
        int trialDays = LicenseManager.getInstance().getTrialDays();
        summary = summary + "|TC=" + trialDays;
        if (this.analytics != null) {
            this.analytics.setUserProperty("TrialDays", Integer.toString(trialDays));
        }
        return summary;
    }

    /**
     * Returns versionName and versionCode as "name (code)". It returns an empty string when no
     * package info comes back, and VERSION NOT FOUND when the package lookup throws.
     */
    private String getAppVersion() {
        String version = "VERSION NOT FOUND";
        try {
            PackageInfo pInfo = MyApplication.getAppContext().getPackageManager().getPackageInfo(MyApplication.getAppContext().getPackageName(), 0);
            if (pInfo != null) {
                version = pInfo.versionName + " (" + pInfo.versionCode + ")";
            } else {
                version = "";
            }
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            return version;
        }
    }

    // Counts each calendar day with the app online at most once
    private synchronized void recordDailyLogin() {
        Calendar now = Calendar.getInstance();
        // Calendar field 6 is DAY_OF_YEAR.
        int dayOfYear = now.get(6);
        // The in-memory check skips the settings read on repeat calls within one process. The
        // stored LastDayOfYear then decides, so a restart on the same day does not raise the count
        // again.
        if (this.lastLoginDay == dayOfYear) {
            return;
        }
        this.lastLoginDay = SettingsManager.getInstance().getInt("LastDayOfYear");
        if (this.lastLoginDay == dayOfYear) {
            return;
        }
        int numberDaysOnline = SettingsManager.getInstance().getInt("NumberDaysOnline") + 1;
        SettingsManager.getInstance().setIntAndNotify("NumberDaysOnline", numberDaysOnline);
        SettingsManager.getInstance().setIntAndNotify("LastDayOfYear", dayOfYear);
        this.logEvent(TrackingEvent.VersionInfo, "DailyLogin");
    }

    public int countDaysSinceFirstUse() {
        // Searches the first profile's Food, Sleeping, Pumping and Event entries for the earliest
        // one. If there are none, 0 days are returned.
        Entry firstEntry = DatabaseRegistry.getInstance().getAggregator().findEarliest(
                DatabaseRegistry.getInstance().getDatabase().getFirstProfile(false).getId(),
                new EntryCategory[]{EntryCategory.Food, EntryCategory.Sleeping, EntryCategory.Pumping, EntryCategory.Event});
        if (firstEntry == null) {
            return 0;
        }
        Date firstDate = firstEntry.getStartTime();
        double diff = new Date().getTime() - firstDate.getTime();
        Double.isNaN(diff);
        // round(x - 0.5) floors the elapsed days, so 2.9 days give 2, and a start time in the
        // future is clamped to 0.
        return Math.max(0, (int)Math.round(-0.5 + diff / 1000.0 / 60.0 / 60.0 / 24.0));
    }

    public void initAnalytics() {
        BackgroundTask configureAnalyticsTask = new BackgroundTask(){

            @Override
            public void runWork() {
                boolean analyticsEnabled = SettingsManager.getInstance().getBoolean("UseGoogleAnalytics") && DatabaseRegistry.getInstance().getDatabase().isEulaAccepted();
                final boolean enabled = analyticsEnabled;
                new MainThreadTask(){

                    @Override
                    public void run() {
                        AnalyticsTracker.this.analytics = FirebaseAnalytics.getInstance(MyApplication.getAppContext());
                        // Collection is switched off on the Firebase instance itself before the
                        // field is cleared, so the SDK stops collecting too.
                        AnalyticsTracker.this.analytics.setAnalyticsCollectionEnabled(enabled);
                        if (!enabled) {
                            AnalyticsTracker.this.analytics = null;
                        } else {
                            AnalyticsTracker.this.updateUserProperties();
                        }
                        AppLogger.logDebug("Google Analytics Enabled: " + enabled);
                    }
                }.runOnMainThread();
            }
        };
        configureAnalyticsTask.execute(new String[0]);
    }

    public void trackScreen(Activity activity) {
        if (this.analytics == null) {
            return;
        }
        this.analytics.setCurrentScreen(activity, activity.getClass().getSimpleName(), null);
    }

    /**
     * Each of the four parameters is cut to at most 100 characters. While analytics is on, the
     * event is also written to the database log as the constant name, a dash and the type, for
     * example VersionInfo-DailyLogin.
     */
    public void logEvent(TrackingEvent eventName, String eventType) {
        if (this.analytics == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("content", truncate(eventType));
        params.putString("tag", truncate(eventName.getValue()));
        params.putString("status", truncate(this.status));
        params.putString("version", truncate(this.version));
        analytics.logEvent("NursingEvent", params);

        DatabaseRegistry.getInstance().getDatabase().addLogEntry(eventName + "-" + eventType);
    }

    public void logError(String description, Exception exception) {
        if (this.analytics == null) {
            return;
        }
        // Sent as an Error event whose content is the description prefixed with Ex:.
        logEvent(TrackingEvent.Error, "Ex:"+ description);
    }

    /**
     * Needs non-null text; strings of up to 100 characters pass through unchanged.
     */
    private String truncate(String text) {
        return text.substring(0, Math.min(100, text.length()));
    }

    private String toFlag(boolean value) {
        return value ? "T" : "F";
    }
}
