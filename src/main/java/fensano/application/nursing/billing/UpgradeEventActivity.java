/*
 * Prompts for the event add-on. Both starters defer to the inherited subscription-upgrade checks
 * first. shouldShowUpgrade passes the event text, key, feature and request code to
 * showUpgradeDialog.
 */
package fensano.application.nursing.billing;

import android.content.Context;
import android.content.Intent;

import fensano.application.nursing.R;

import app.base.RequestCode;

import app.billing.BillingFeature;
import app.billing.UpgradeActivity;

import app.activity.BaseActivity;

public class UpgradeEventActivity extends UpgradeActivity {

	public static void startIfNeeded(Context context) {
		if (startAboUpgradeFromContext(context))
			return;

		Intent intent = new Intent(context, UpgradeEventActivity.class);
		// Android requires NEW_TASK when starting an activity from a non-Activity context, and
		// this path uses plain startActivity with no result.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void start(BaseActivity activity) {
		if (startAboUpgradeIfNeeded(activity))
			return;

		Intent intent = new Intent(activity, UpgradeEventActivity.class);
		activity.startActivityForResultCode(intent, RequestCode.Undefined);
	}

	@Override
	protected boolean shouldShowUpgrade() {
		return showUpgradeDialog(R.string.label_upgrade_event, "upgrade_event", this, BillingFeature.Event, RequestCode.PurchaseEvent);
	}
}
