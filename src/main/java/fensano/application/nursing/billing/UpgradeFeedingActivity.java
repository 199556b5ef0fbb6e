/*
 * Prompts for the feeding add-on from the feeding screen by passing its text, key, feature and
 * request code to the inherited showUpgradeDialog.
 */
package fensano.application.nursing.billing;

import fensano.application.nursing.R;

import app.base.RequestCode;

import app.billing.BillingFeature;
import app.billing.UpgradeActivity;

public class UpgradeFeedingActivity extends UpgradeActivity {

	@Override
	protected boolean shouldShowUpgrade() {
		return showUpgradeDialog(R.string.label_upgrade_text_from_feeding, "upgrade_feeding_from_feeding", this, BillingFeature.Feeding, RequestCode.PurchaseFeedingFromFeeding);
	}
}
