/*
 * Prompts for the measurement add-on by passing its text, key, feature and request code to the
 * inherited showUpgradeDialog.
 */
package fensano.application.nursing.billing;

import fensano.application.nursing.R;

import app.base.RequestCode;

import app.billing.BillingFeature;
import app.billing.UpgradeActivity;

public class UpgradeMeasurementActivity extends UpgradeActivity {

	@Override
	protected boolean shouldShowUpgrade() {
		return showUpgradeDialog(R.string.label_upgrade_measurement, "upgrade_measurement", this, BillingFeature.Measurement, RequestCode.PurchaseMeasurement);
	}
}
