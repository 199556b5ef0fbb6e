/*
 * Startup screen: it shows an init layout, samples the light sensor on the first resume, and 100
 * ms later runs startSession. startSession reads the session type, view type and optional profile
 * id from the intent extras and resets logs. It applies the theme from the averaged light level
 * and queues alarm, update and license work for 4 s later. It then opens the chosen view through
 * SessionManager and finishes itself. launch starts this screen in a new task. restartWithDatabase
 * copies a database file over "Nursing", schedules this screen to relaunch and ends the process.
 */
package fensano.application.nursing;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import app.activity.ActivityStack;
import app.alarm.AlarmScheduler;
import app.base.LanguageManager;
import constants.ViewType;
import app.data.BackgroundTask;
import app.data.DatabaseRegistry;
import app.datahandler.DataManager;
import app.entry.NoteEntry;
import app.settings.SettingsManager;
import app.ui.ThemeColors;
import app.ui.icons.ThemeManager;
import app.update.UpdateScheduler;
import app.util2.AppLogger;
import app.util2.FileHelper;
import app.util2.LightSensorReader;

import fensano.application.nursing.SessionListener.SessionType;
import fensano.application.nursing.services.CopyDatabaseService;
import fensano.application.nursing.services.LicenseUpdateService;

import java.io.File;
import java.io.IOException;

public class ApplicationInititalizeActivity extends Activity {
    private SessionType sessionType = SessionType.Nursing;
    private ViewType viewType = ViewType.DayView;
    private boolean startingActivity = false;

    private void startSession() {
        // Missing extras fall back to Nursing and DayView, and SessionType.fromOrdinal also maps
        // an unknown ordinal to Nursing.
        sessionType = SessionType.fromOrdinal(getIntent().getIntExtra("SessionType", SessionType.Nursing.ordinal()));
        viewType = ViewType.fromOrdinal(getIntent().getIntExtra("ViewType", ViewType.DayView.ordinal()));

        // -1 means the intent carried no profile, so the current profile is left as it is.
        long newProfileId = getIntent().getLongExtra("ProfileId", -1);
        if (newProfileId != -1) {
            NoteEntry selectedProfile = DataManager.getInstance().getProfileManager()
                    .findProfile(newProfileId);

            DataManager.getInstance().setProfile(selectedProfile);
        }

        AppLogger.clearLogs();
        new BackgroundTask() {
            @Override
            public void runWork() {
                DatabaseRegistry.getInstance().getDatabase().cleanupOldLogs();
            }
        }.execute();
        // The sensor was started in onResume about 100 ms earlier. Its average is applied before
        // refreshNightMode and reload, so both see the new light level.
        ThemeManager.onLightLevelChanged(LightSensorReader.getInstance().stopAndGetAverage());
        ThemeManager.getInstance().refreshNightMode(true);
        ThemeColors.getInstance().reload();

        // This Handler uses the main looper because startSession itself runs from a main-thread
        // Handler post. The runnable still fires 4000 ms later, after finish() has been called.
        Handler updateSchedulerHandler = new Handler();
        updateSchedulerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AlarmScheduler.getInstance().rescheduleAll();

                CopyDatabaseService.scheduleAlarms();

                UpdateScheduler.getInstance().startUpdateTask();

                // A failure to start the license update is logged under the runnable's class name
                // and does not block the steps before it.
                try {
                    LicenseUpdateService licenseService = new LicenseUpdateService();
                    LicenseUpdateService.startLicenseUpdate();
                } catch (Exception e) {
                    AppLogger.logException(getClass().getName(), "Exception when starting license update service", e);
                }
            }
        }, 4000);

        // The "AllView" setting replaces the requested session type with All. The view type is
        // passed as given, and buildRoute may still change both.
        if (SettingsManager.getInstance().getBoolean("AllView")) {
            SessionManager.getInstance().openView(this, viewType, SessionType.All);
        } else {
            SessionManager.getInstance().openView(this, viewType, sessionType);
        }

        // Finishing after openView takes the init screen off the back stack once the target view
        // has been started.
        finish();
    }

    /**
     * Called with the application context, so FLAG_ACTIVITY_NEW_TASK is needed. No ProfileId extra
     * is added, so startSession keeps the current profile.
     */
    public static void launch(SessionType sessionType, ViewType viewType) {
        ActivityStack.getInstance().finishAll();

        Context context = MyApplication.getAppContext();

        Intent startIntent = new Intent(context, ApplicationInititalizeActivity.class);
        startIntent.putExtra("ViewType", viewType.ordinal());
        startIntent.putExtra("SessionType", sessionType.ordinal());
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startIntent);
    }

    public static void restartWithDatabase(SessionType sessionType, ViewType viewType, File file) {
        // The suppressed flag is set before the copy, and the database helper is closed before its
        // file is overwritten.
        SessionManager.getInstance().setSuppressed(true);

        ActivityStack.getInstance().finishAll();

        DatabaseRegistry.getInstance().getDatabase().closeHelper();

        File dst = MyApplication.getAppContext().getDatabasePath("Nursing");
        try {
            // A failed copy is only logged; the relaunch and the process exit still happen.
            FileHelper.copyFile(file.getAbsoluteFile(), dst);
        } catch (IOException e) {
            AppLogger.logError("ApplicationInititalizeActivity_DatabaseCopy", "Cannot copy file: " + e.getMessage());
        }

        // Schedule a relaunch, then end the process so the copied database is opened fresh
        Intent mStartActivity = new Intent(MyApplication.getAppContext(), ApplicationInititalizeActivity.class);
        // The fixed request code together with FLAG_UPDATE_CURRENT reuses one pending intent. The
        // intent carries no extras, so the relaunch opens Nursing with DayView.
        int mPendingIntentId = 123456;
        PendingIntent mPendingIntent = PendingIntent.getActivity(MyApplication.getAppContext(), mPendingIntentId, mStartActivity,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager mgr = (AlarmManager) MyApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        // RTC fires 100 ms after the current wall-clock time without waking the device.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);

        // Ending the process drops all static singletons, so the copied database is opened from
        // scratch on relaunch.
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so it applies to the window.
        setTheme(R.style.MyApplicationStart);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_init);

        // The flag is reset only in onCreate, so each activity instance starts the session at most
        // once.
        startingActivity = false;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (MyApplication.getAppContext() != null)
            LanguageManager.applyLocale(getResources());
        else
            AppLogger.logError("ApplicationInitializeActivity", "AppContext was null -> changeLanguageToDB not called!!!!");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This guard stops a second onResume from starting the sensor and posting startSession
        // again.
        if (!startingActivity) {
            startingActivity = true;

            LightSensorReader.getInstance().startListening(this);

            Handler startDelayHandler = new Handler();
            startDelayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startSession();
                }
            }, 100);
        }
    }

    /**
     * The empty body skips Activity's default handling, so the init screen cannot be closed while
     * startup is pending.
     */
    @Override
    public void onBackPressed() {
        // not allowed
    }
}
