/*
 * Shows the subscription upgrade screen. The text includes the Abo_Full price when it is known. A
 * trial button and trial text appear only while no trial has started. The trial button starts the
 * trial and closes the screen. The close button just closes it, and the upgrade button starts the
 * purchase flow for the full subscription.
 */
package fensano.application.nursing.billing;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import fensano.application.nursing.R;

import java.util.Map;

import app.base.PageSubActivity;
import app.base.RequestCode;

import app.billing.BillingFeature;
import app.billing.LicenseManager;

import app.ui.icons.ThemeManager;

import app.util2.TrackingEvent;
import app.util2.AppLogger;

public class UpgradeAboActivity extends PageSubActivity {

	@Override
	protected void initLayout(FrameLayout layout, TextView headerText) {
		ThemeManager.getInstance().inflateLayout(R.layout.dialog_upgrade_license_abo, layout, true);
		headerText.setText(R.string.label_upgrade_title);

		Map<BillingFeature,String> priceMap = LicenseManager.getInstance().getSkuPrices();

		BillingFeature feature = BillingFeature.Abo_Full;
		// The suffix stays empty when the price is unknown, so the placeholder then disappears
		// without leaving brackets.
		String priceSuffix = "";
		if (priceMap.containsKey(feature))
			priceSuffix = " (" + priceMap.get(feature) + ")";

		String labelStr = getResources().getString(R.string.label_upgrade_abo_text);
		// For example, a price "2.99" turns "{PriceStr}" into " (2.99)" in the label.
		labelStr = labelStr.replace("{PriceStr}", priceSuffix);

		TextView trialButton = (TextView)findViewById(R.id.Button_Upgrade_Trial);
		// Once a trial has started, its button is hidden and its explanatory text is left off the
		// label.
		if (LicenseManager.getInstance().isTrialStarted()) {
			trialButton.setVisibility(View.GONE);
		} else {
			trialButton.setText(getResources().getString(R.string.label_start_demo_mode));
			labelStr += "\n\n" + getResources().getString(R.string.label_start_demo_text);

			trialButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppLogger.logWithSeverity(TrackingEvent.Purchase, "start trial (from abo)");
					// The trial starts before finish(), so whichever screen is below sees it as
					// started.
					LicenseManager.getInstance().startTrial();
					finish();
				}
			});
		}

		TextView closeButton = (TextView)findViewById(R.id.Button_Upgrade_Close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppLogger.logWithSeverity(TrackingEvent.Purchase, "perhaps later (from abo)");
				finish();
			}
		});

		TextView upgradeText = (TextView)findViewById(R.id.UpgradeText);
		upgradeText.setText(labelStr);

		TextView allButton = (TextView)findViewById(R.id.Button_Upgrade_All);
		allButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppLogger.logWithSeverity(TrackingEvent.Purchase, "upgrade abo");
				// The purchase is started for a result under PurchaseAbo.
				BillingActivityPurchase.start(UpgradeAboActivity.this, BillingFeature.Abo_Full.getSku(), RequestCode.PurchaseAbo);
			}
		});
	}
}
