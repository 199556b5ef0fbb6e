/*
 * Prompts for the profile add-on. start opens this screen only when startAboUpgradeIfNeeded
 * returns false. shouldShowUpgrade supplies the profile text, key, feature and request code to
 * showUpgradeDialog.
 */
package fensano.application.nursing.billing;

import android.content.Intent;

import fensano.application.nursing.R;

import app.base.RequestCode;

import app.billing.BillingFeature;
import app.billing.UpgradeActivity;

import app.activity.BaseActivity;

public class UpgradeProfileActivity extends UpgradeActivity {

	public static void start(BaseActivity activity) {
		if (startAboUpgradeIfNeeded(activity))
			return;

		Intent intent = new Intent(activity, UpgradeProfileActivity.class);
		activity.startActivityForResultCode(intent, RequestCode.Undefined);
	}

	@Override
	protected boolean shouldShowUpgrade() {
		return showUpgradeDialog(R.string.label_upgrade_profile, "upgrade_profile", this, BillingFeature.Profile, RequestCode.PurchaseProfile);
	}
}
