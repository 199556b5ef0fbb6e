/*
 * Prompts for the pumping add-on. start opens this screen only when startAboUpgradeIfNeeded
 * returns false. shouldShowUpgrade supplies the pumping text, key, feature and request code to
 * showUpgradeDialog.
 */
package fensano.application.nursing.billing;

import android.content.Intent;

import fensano.application.nursing.R;

import app.base.RequestCode;

import app.billing.BillingFeature;
import app.billing.UpgradeActivity;

import app.activity.BaseActivity;

public class UpgradePumpingActivity extends UpgradeActivity {

	public static void start(BaseActivity activity) {
		if (startAboUpgradeIfNeeded(activity))
			return;

		Intent intent = new Intent(activity, UpgradePumpingActivity.class);
		activity.startActivityForResultCode(intent, RequestCode.Undefined);
	}

	@Override
	protected boolean shouldShowUpgrade() {
		return showUpgradeDialog(R.string.label_upgrade_text_from_pumping, "upgrade_pumping", this, BillingFeature.Pumping, RequestCode.PurchasePumping);
	}
}
