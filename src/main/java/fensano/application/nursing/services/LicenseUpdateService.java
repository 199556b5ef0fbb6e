/*
 * Runs a license update: startLicenseUpdate starts this service, and onStartCommand creates a
 * BillingServiceConnection, calls bind, then stops the service at once.
 */
package fensano.application.nursing.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import fensano.application.nursing.MyApplication;

import app.billing.BillingServiceConnection;

/**
 * This class is a service doing the license update.
 */
public class LicenseUpdateService extends Service {
    /*
     * Starts the service.
     * */
    public static void startLicenseUpdate() {
        Context context = MyApplication.getAppContext();
        Intent intent = new Intent(context, LicenseUpdateService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(final Intent arg0) {
        // Binding is not supported.
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        BillingServiceConnection updater = new BillingServiceConnection();
        updater.bind();
        // Stops right after bind, so the service does not keep running.
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

}
