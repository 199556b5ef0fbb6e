/*
 * Runs one purchase of a single SKU, passed in the "Sku" extra. The flow is: bind the billing
 * service, check that in-app billing is supported, request a buy intent, then launch the store's
 * purchase screen. Whatever the purchase result, it then starts BillingActivityFillDatabase. When
 * that refresh returns, this activity finishes too. Any failure shows an error dialog and finishes
 * at once, without the refresh.
 */
package fensano.application.nursing.billing;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.library.utilities.dialog.CustomAlertDialog;

import app.base.RequestCode;

import app.billing.BillingActivityBase;

import app.activity.BaseActivity;

import app.util2.TrackingEvent;
import app.util2.AppLogger;

public class BillingActivityPurchase extends BillingActivityBase {

	/**
	 * Holds the SKU being bought. getStringExtra returns null when the extra is absent, so this
	 * can end up null.
	 */
	private String sku = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The cache refresh has returned, so the purchase flow is complete and this activity
		// closes.
		if (requestCode == RequestCode.BillingFillDatabase.ordinal())
			finish();

		else {
			// Only the purchase result is logged. Any other request code still falls through to
			// the refresh below.
			if (requestCode == RequestCode.PurchaseSKU.ordinal()) {
				if (resultCode == RESULT_OK)
					AppLogger.logWithSeverity(TrackingEvent.Purchase, "Purchasing feature '" + sku + "' successful.");
				else
					AppLogger.logWithSeverity(TrackingEvent.Purchase, "Purchasing feature '" + sku + "' canceled.");
			}

			// always refresh database, regardless of success or error
			BillingActivityFillDatabase.launch(BillingActivityPurchase.this, RequestCode.BillingFillDatabase);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.page_waiting);

		bindBillingService();

		// sku is set after binding starts but before the connection callback runs. Android
		// delivers onServiceConnected on the main thread after onCreate returns.
		sku = getIntent().getStringExtra("Sku");
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		IInAppBillingService billingService = IInAppBillingService.Stub.asInterface(service);
		String packageName = getPackageName();

		try {
			// The arguments are billing API version 3 and item type "inapp". Only response 0
			// counts as supported, and any other value shows the error.
			int response = billingService.isBillingSupported(3, packageName, "inapp");
			if (response == 0)
				purchaseSku(billingService);
			else {
				AppLogger.logWithSeverity(TrackingEvent.Error, "BillingActivityPurchase#onServiceConnected: Billing not supported: response = " + response);
				showPurchaseError();
			}
		}
		catch (RemoteException e) {
			AppLogger.logException("BillingActivityPurchase", "onServiceConnected: onServiceConnected: RemoteException: ", e);
			showPurchaseError();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	// Internal methods

	private void purchaseSku(IInAppBillingService billingService) {
		try {
			Bundle buyIntentBundle = billingService.getBuyIntent(3, MyApplication.getAppContext().getPackageName(), sku, "inapp", "");
			Object responseCode = buyIntentBundle.get("RESPONSE_CODE");

			// The instanceof check runs before the cast, so a missing or non-Integer code never
			// throws. Each such case, or a code other than 0, is treated as failure.
			if (responseCode == null || !(responseCode instanceof Integer) || (Integer) responseCode != 0) {
				AppLogger.logWithSeverity(TrackingEvent.Error, "BillingActivityPurchase#purchaseSku: RequestSuccess: " + responseCode + " for featureStr: " + sku);
				showPurchaseError();
				return;
			}

			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// The result arrives in onActivityResult under PurchaseSKU's ordinal. It passes an
			// empty fill-in intent and zero flags.
			startIntentSenderForResult(pendingIntent.getIntentSender(), RequestCode.PurchaseSKU.ordinal(), new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
		}
		catch (IntentSender.SendIntentException e) {
			AppLogger.logException("BillingActivityPurchase", "purchaseSku: SendIntentException: ", e);
			showPurchaseError();
		}
		catch (RemoteException e) {
			AppLogger.logException("BillingActivityPurchase", "purchaseSku: RemoteException: ", e);
			showPurchaseError();
		}
		catch (Exception e) {
			AppLogger.logException("BillingActivityPurchase", "purchaseSku: Exception: ", e);
			showPurchaseError();
		}
	}

	/**
	 * finish() runs right after the dialog is requested, so the error path skips the database
	 * refresh.
	 */
	private void showPurchaseError() {
		AppLogger.logWithSeverity(TrackingEvent.Error, "Showing error dialog for purchase.");
		CustomAlertDialog.showAlertResources(this, R.string.label_error, R.string.label_purchase_not_possible, RequestCode.ShowDialog, true, false, false);
		finish();
	}

	// Static

	public static void start(BaseActivity activity, String sku, RequestCode requestCode) {
		Intent intent = new Intent(activity, BillingActivityPurchase.class);
		intent.putExtra("Sku", sku);
		activity.startActivityForResultCode(intent, requestCode);
	}
}
