/*
 * Prompts for the syncing add-on. start opens this screen only when startAboUpgradeIfNeeded
 * returns false, and showUpgradeDialog receives the syncing details.
 */
package fensano.application.nursing.billing;

import android.content.Intent;

import fensano.application.nursing.R;

import app.base.RequestCode;

import app.billing.BillingFeature;
import app.billing.UpgradeActivity;

import app.activity.BaseActivity;

public class UpgradeSyncingActivity extends UpgradeActivity {

	public static void start(BaseActivity activity) {
		if (startAboUpgradeIfNeeded(activity))
			return;

		Intent intent = new Intent(activity, UpgradeSyncingActivity.class);
		// Unlike its siblings, this uses plain startActivity, so the caller receives no result.
		activity.startActivity(intent);
	}

	@Override
	protected boolean shouldShowUpgrade() {
		return showUpgradeDialog(R.string.label_upgrade_syncing, "upgrade_syncing", this, BillingFeature.Syncing, RequestCode.PurchaseSyncing);
	}
}
