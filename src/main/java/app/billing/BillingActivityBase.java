/*
 * Activity base that binds to the Play Store billing service and unbinds in onDestroy. The
 * activity itself is the ServiceConnection, so subclasses supply the callbacks. Binding happens
 * only when bindBillingService is called.
 */
package app.billing;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import app.activity.BaseActivity;
import app.util2.AppLogger;

public abstract class BillingActivityBase extends BaseActivity implements ServiceConnection {


        private boolean serviceBound = false;

        @Override
        protected void onDestroy() {
            if (serviceBound) {
                unbindService(this);
            }
            super.onDestroy();
        }

    public void bindBillingService() {
            try {
                Intent serviceIntent = new Intent(
                        "com.android.vending.billing.InAppBillingService.BIND");
                serviceIntent.setPackage("com.android.vending");
                bindService(serviceIntent, (ServiceConnection) this,
                        Context.BIND_AUTO_CREATE);
                // Set only after bindService returns, so onDestroy unbinds only a connection that
                // was requested; a throw finishes the activity instead.
                serviceBound = true;
            } catch (Exception e) {
                AppLogger.logException("BillingActivityBase", "onCreate: could not call bind", e);
                finish();
            }
        }
    }
