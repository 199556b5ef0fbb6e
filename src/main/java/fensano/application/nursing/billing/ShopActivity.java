/*
 * Shows the add-on shop. Each feature gets a row with either a buy button, showing its price when
 * known, or an owned marker, and a last row offers the full bundle. refreshItems rebuilds every
 * row from LicenseManager. It runs on layout and again after any activity result, so a returning
 * purchase flow updates the buttons.
 */
package fensano.application.nursing.billing;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensano.application.nursing.R;

import java.util.Map;

import app.base.PageSubActivity;
import app.base.RequestCode;

import app.billing.BillingFeature;
import app.billing.LicenseManager;

import app.activity.BaseActivity;

import app.ui.icons.ButtonStyles;
import app.ui.icons.ThemeManager;

import app.util2.TrackingEvent;
import app.util2.AppLogger;

public class ShopActivity extends PageSubActivity {

	public static void start(BaseActivity activity) {
		activity.startActivityForResultCode(new Intent(activity, ShopActivity.class), RequestCode.Undefined);
	}

	@Override
	protected void initLayout(FrameLayout layout, TextView titleBar) {
		ThemeManager.getInstance().inflateLayout(R.layout.dialog_shop, layout, true);
		titleBar.setText(R.string.label_shop);
		refreshItems();
		AppLogger.logWithSeverity(TrackingEvent.Functionality, "AddOn Overview");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Rows are rebuilt for any result, including cancelled or failed purchases, so they always
		// match the license state.
		refreshItems();
	}

	public void onClose(View view) {
		finish();
	}

	// Internal

	private void addPurchaseItem(LinearLayout layout, Map<BillingFeature,String> priceMap, int labelId, final BillingFeature feature, boolean hasAccess, final RequestCode requestCode) {
		// The row is inflated without being attached to the parent; it is added explicitly at the
		// end of the method.
		View view = ThemeManager.getInstance().inflateLayout(R.layout.dialog_shop_part, layout, false);

		TextView labelTV = (TextView)view.findViewById(R.id.Label);
		labelTV.setText(labelId);

		TextView buyButton = (TextView)view.findViewById(R.id.BuyButton);
		TextView boughtButton = (TextView)view.findViewById(R.id.BoughtButton);

		// Owned features get the pressed-style owned button and no click listener, so they cannot
		// be bought again from here.
		if (hasAccess) {
			ButtonStyles.setPressedBackground(boughtButton);
			buyButton.setVisibility(View.GONE);
			boughtButton.setVisibility(View.VISIBLE);
		} else {
			// The price goes on a second line only when the price map has it. For example, a
			// button reading "Buy" with price "0.99" becomes "Buy\n0.99"; without a price the
			// label stays unchanged.
			if (priceMap.containsKey(feature)) {
				String priceStr = priceMap.get(feature);
				buyButton.setText(buyButton.getText() + "\n" + priceStr);
			}

			ButtonStyles.applyDefaultBackground(buyButton);

			buyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each row passes its own request code, and onActivityResult ignores it and
					// refreshes anyway.
					BillingActivityPurchase.start(ShopActivity.this, feature.getSku(), requestCode);
				}
			});

			buyButton.setVisibility(View.VISIBLE);
			boughtButton.setVisibility(View.GONE);
		}

		layout.addView(view);
	}

	private void refreshItems() {
		LinearLayout layout = (LinearLayout)findViewById(R.id.MainView);
		// Clearing first stops repeated refreshes from adding duplicate rows.
		layout.removeAllViews();

		// The price map is fetched once and shared by all rows.
		Map<BillingFeature,String> priceMap = LicenseManager.getInstance().getSkuPrices();

		BillingFeature feature;

		feature = BillingFeature.Feeding;
		addPurchaseItem(layout, priceMap, R.string.label_feeding, feature, LicenseManager.getInstance().isEnabled(feature), RequestCode.PurchaseFeedingFromShop);

		feature = BillingFeature.Pumping;
		addPurchaseItem(layout, priceMap, R.string.label_pumping, feature, LicenseManager.getInstance().isEnabled(feature), RequestCode.PurchasePumpingFromShop);

		feature = BillingFeature.Sleeping;
		addPurchaseItem(layout, priceMap, R.string.label_addon_sleeping, feature, LicenseManager.getInstance().isEnabled(feature), RequestCode.PurchaseSleepingFromShop);

		feature = BillingFeature.Event;
		addPurchaseItem(layout, priceMap, R.string.label_addon_event, feature, LicenseManager.getInstance().isEnabled(feature), RequestCode.PurchaseEventFromShop);

		feature = BillingFeature.Measurement;
		addPurchaseItem(layout, priceMap, R.string.label_addon_measurement, feature, LicenseManager.getInstance().isEnabled(feature), RequestCode.PurchaseMeasurementFromShop);

		feature = BillingFeature.Temperature;
		addPurchaseItem(layout, priceMap, R.string.label_temperature, feature, LicenseManager.getInstance().isEnabled(feature), RequestCode.PurchaseTemperatureFromShop);

		feature = BillingFeature.Profile;
		addPurchaseItem(layout, priceMap, R.string.label_addon_profile, feature, LicenseManager.getInstance().isEnabled(feature), RequestCode.PurchaseProfileFromShop);

		feature = BillingFeature.Syncing;
		addPurchaseItem(layout, priceMap, R.string.label_addon_syncing, feature, LicenseManager.getInstance().isEnabled(feature), RequestCode.PurchaseSyncingFromShop);

		// The bundle row differs from the others: its feature comes from getFullBundle and
		// ownership from hasAllAccess rather than isEnabled.
		addPurchaseItem(layout, priceMap, R.string.label_addon_all, LicenseManager.getInstance().getFullBundle(), LicenseManager.getInstance().hasAllAccess(), RequestCode.PurchaseAllFromShop);
	}
}
