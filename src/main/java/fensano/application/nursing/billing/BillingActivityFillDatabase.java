/*
 * Refreshes the cached billing data. After a short delay it binds to the in-app billing service.
 * Once connected, it loads purchased SKUs and SKU details into the cache, resets the license
 * manager's cache and finishes. Callers start it for a result, so their onActivityResult runs once
 * it closes.
 */
package fensano.application.nursing.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;

import fensano.application.nursing.R;

import app.base.RequestCode;

import app.billing.BillingActivityBase;
import app.billing.BillingCacheFiller;
import app.billing.LicenseManager;

public class BillingActivityFillDatabase extends BillingActivityBase {

	public static void launch(Activity context, RequestCode requestCode) {
		Intent intent = new Intent(context, BillingActivityFillDatabase.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// The NO_ANIMATION flag and the zero transition together suppress the transition animation
		// when this screen opens.
		context.overridePendingTransition(0, 0);
		// The request code is the enum ordinal, so a caller can recognise the result by comparing
		// against the same ordinal.
		context.startActivityForResult(intent, requestCode.ordinal());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_init);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				bindBillingService();
			}
		}, 100);

		// This makes the text view visible three seconds after creation if the screen is still
		// open. It is not tied to whether binding has finished.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.TextView).setVisibility(View.VISIBLE);
			}
		}, 3000);
	}

	// Interface implementations

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		IInAppBillingService billingService = IInAppBillingService.Stub.asInterface(service);
		BillingCacheFiller.fillPurchasedSkus(billingService);
		BillingCacheFiller.fillSkuDetails(billingService);
		// The cache reset comes after both fill calls, so it follows the fresh SKU data. No
		// failure path exists here: the activity finishes whatever the fill calls did.
		LicenseManager.getInstance().resetCache();
		finish();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	@Override
	public boolean isBackEnabled() { return true; }
}
