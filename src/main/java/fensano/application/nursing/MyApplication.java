/*
 * Stores the application context in a static field before super.onCreate, so getAppContext works
 * for other code, and then creates the SettingsManager. It also registers a receiver for screen
 * on/off broadcasts and restarts the update task only when the screen is on.
 */
package fensano.application.nursing;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import app.settings.SettingsManager;
import app.update.UpdateScheduler;
import app.util2.AppLogger;

public class MyApplication extends Application {
    public static Context appContext;

    @Override
    public void onCreate() {
        MyApplication.appContext = getApplicationContext();

        super.onCreate();

        SettingsManager.getInstance();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        MyApplication.getAppContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Both the on and off actions reach this receiver; the isScreenOn check lets only
                // screen-on events restart the update task.
                if (((PowerManager) MyApplication.getAppContext().getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
                    AppLogger.logWithClassName(this, "ScreenON update time updater");
                    UpdateScheduler.getInstance().startUpdateTask();
                }
            }
        }, intentFilter);
    }

    public static Context getAppContext() {
        return MyApplication.appContext;
    }
}
