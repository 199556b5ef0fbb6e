/*
 * Prompts for the feeding add-on when reached from comments. start lets startAboUpgradeIfNeeded
 * handle the request first and opens this screen only when that returns false. shouldShowUpgrade
 * hands the text, tracking key, feature and request code to the inherited showUpgradeDialog.
 */
package fensano.application.nursing.billing;

import android.content.Intent;

import fensano.application.nursing.R;

import app.base.RequestCode;

import app.billing.BillingFeature;
import app.billing.UpgradeActivity;

import app.activity.BaseActivity;

public class UpgradeCommentActivity extends UpgradeActivity {

	public static void start(BaseActivity activity) {
		if (startAboUpgradeIfNeeded(activity))
			return;

		Intent intent = new Intent(activity, UpgradeCommentActivity.class);
		activity.startActivityForResultCode(intent, RequestCode.Undefined);
	}

	@Override
	protected boolean shouldShowUpgrade() {
		return showUpgradeDialog(R.string.label_upgrade_text_from_feeding_comment, "upgrade_feeding_from_comment", this, BillingFeature.Feeding, RequestCode.PurchaseFeedingFromComment);
	}
}
