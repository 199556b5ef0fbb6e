/*
 * Binds to the Play Store billing service through the application context and, once connected,
 * fills the billing cache on a background thread. The worker fetches owned purchases first, then
 * prices. It then clears LicenseManager's in-memory cache so the next license check rereads the
 * stored values, records that the fill ran, and unbinds. The bound flag is set only when
 * bindService returns without throwing, and unbind checks it first.
 */
package app.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import fensano.application.nursing.MyApplication;

import app.settings.SettingsManager;
import app.util2.AppLogger;

public class BillingServiceConnection implements ServiceConnection {

    /**
     * The application context keeps the binding independent of any activity's lifetime.
     */
    private Context context = MyApplication.getAppContext();
    private boolean bound = false;

    private void unbind() {
        try {
            if (bound) {
                if(context!=null) {
                    context.unbindService(this);
                }
            }
        } catch (Exception ignored) {

        }
    }

    public void bind() {
        try {
            Intent serviceIntent = new Intent(
                    "com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            context.bindService(serviceIntent, this,
                    Context.BIND_AUTO_CREATE);
            bound = true;
        } catch (Exception e) {
            AppLogger.logException("ServiceConnectionFillDatabase","could not call bind", e);
            unbind();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, final IBinder binder) {
        // onServiceConnected arrives on the main thread, so the blocking billing calls run on this
        // new thread instead.
        Thread thread = new Thread() {
            public void run() {
                try {

                    IInAppBillingService invoker = IInAppBillingService.Stub.asInterface(binder);

                    BillingCacheFiller.fillPurchasedSkus(invoker);
                    BillingCacheFiller.fillSkuDetails(invoker);

                    LicenseManager.getInstance().resetCache();

                    // FeatureCache checks this flag to decide whether a missing "Sku_Filled"
                    // should be logged as an error.
                    SettingsManager.getInstance().setBoolean("SeviceConnectionFillDatabaseExecuted", true, false);

                    // Unbinding here ends the connection after one fill, so each further fill
                    // needs a new bind() call.
                    unbind();

                    AppLogger.logWithClassName(this, "onServiceConnected -> run in thread finished.");
                } catch (Exception e) {
                    AppLogger.logExceptionFor("ServiceConnectionFillDatabase", "Exception in onServiceConnected", e);
                    unbind();
                }
            }
        };

        thread.start();

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        AppLogger.logWithClassName("ServiceConnectionFillDatabase", "onServiceDisconnected");
    }

}
