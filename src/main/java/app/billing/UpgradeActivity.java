/*
 * Routes users to the right upgrade screen and fills that screen's text and buttons. The static
 * starters check the license type first. An Abo license goes to the subscription upgrade screen,
 * and any other license goes to a per-category screen that intentForType picks from the entry
 * type's category. initLayout inflates the dialog layout and then calls the subclass's
 * shouldShowUpgrade. showUpgradeDialog looks up views from that inflated layout by id, so it needs
 * initLayout to have run first. Any result that comes back to this activity closes the screen.
 */
package app.billing;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.billing.BillingActivityPurchase;
import fensano.application.nursing.billing.UpgradeAboActivity;
import fensano.application.nursing.billing.UpgradeEventActivity;
import fensano.application.nursing.billing.UpgradeFeedingActivity;
import fensano.application.nursing.billing.UpgradeMeasurementActivity;
import fensano.application.nursing.billing.UpgradePumpingActivity;
import fensano.application.nursing.billing.UpgradeSleepingActivity;
import fensano.application.nursing.billing.UpgradeTemperatureActivity;

import java.util.Map;

import app.activity.BaseActivity;
import app.base.PageSubActivity;
import app.base.RequestCode;
import app.entry.EntryCategory;
import app.entry.EntryType;
import app.ui.icons.ThemeManager;
import app.util2.AppLogger;
import app.util2.TrackingEvent;

public abstract class UpgradeActivity extends PageSubActivity {

    /**
     * Returns true when it started the subscription upgrade screen, so the caller can stop there;
     * for every other license type it starts nothing and returns false.
     */
    public static boolean startAboUpgradeIfNeeded(BaseActivity activity) {
        LicenseManager licenseManager = LicenseManager.getInstance();
        LicenseType lType = licenseManager.getLicenseType();
        if (lType == LicenseType.Abo) {
            activity.startActivity(new Intent(activity, UpgradeAboActivity.class));
            return true;
        }
        return false;
    }

    /**
     * Same license check as startAboUpgradeIfNeeded but for a plain Context.
     * FLAG_ACTIVITY_NEW_TASK is added because a Context that is not an Activity cannot start an
     * activity without it.
     */
    public static boolean startAboUpgradeFromContext(Context context) {
        LicenseManager licenseManager = LicenseManager.getInstance();
        LicenseType lType = licenseManager.getLicenseType();
        if (lType == LicenseType.Abo) {
            final Intent intent = new Intent(context, UpgradeAboActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Maps six categories to their upgrade screens; any other category, including null, yields
     * null.
     */
    private static Intent intentForType(Context context, EntryCategory category) {
        if (category == EntryCategory.Food)
            return new Intent(context, UpgradeFeedingActivity.class);;
        if (category == EntryCategory.Pumping)
            return new Intent(context, UpgradePumpingActivity.class);;
        if (category == EntryCategory.Sleeping)
            return new Intent(context, UpgradeSleepingActivity.class);;
        if (category == EntryCategory.Event)
            return new Intent(context, UpgradeEventActivity.class);;
        if (category == EntryCategory.Measurement)
            return new Intent(context, UpgradeMeasurementActivity.class);;
        if (category == EntryCategory.Temperature)
            return new Intent(context, UpgradeTemperatureActivity.class);;
        return null;
    }
    /**
     * Works from any Context, so both branches add FLAG_ACTIVITY_NEW_TASK. The non-Abo branch
     * expects the entry type's category to be one that intentForType maps.
     */
    public static void startUpgradeActivity(Context context, EntryType entryType) {
        LicenseManager licenseManager = LicenseManager.getInstance();
        LicenseType lType = licenseManager.getLicenseType();
        if (lType == LicenseType.Abo) {
            final Intent intent = new Intent(context, UpgradeAboActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Intent intent = intentForType(context, entryType.getCategory());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Activity variant: starts the subscription screen for Abo licenses and the category screen
     * otherwise. No new-task flag is needed because an Activity does the starting.
     */
    public static void startUpgradeFor(BaseActivity activity, EntryType entryType) {
        if (startAboUpgradeIfNeeded(activity)) return;
        activity.startActivity(intentForType(activity, entryType.getCategory()));
    }

    @Override
    protected void initLayout(FrameLayout contentRoot, TextView actionTitle) {
        // The layout is inflated before the subclass hook runs, so the views that
        // showUpgradeDialog looks up already exist.
        ThemeManager.getInstance().inflateLayout(R.layout.dialog_upgrade_license, contentRoot, true);
        actionTitle.setText(R.string.label_upgrade_title);
        shouldShowUpgrade();
    }

    protected abstract boolean shouldShowUpgrade();

    /**
     * Builds the dialog text from textId plus the all-features offer, wires three buttons and
     * always returns true. Both templates may contain {PriceStr}. It is replaced by the known
     * price in parentheses with a leading space, for example " (2,99 €)", or by an empty string
     * when the price map has no entry for the feature.
     */
    protected boolean showUpgradeDialog(int textId, final String tag, final BaseActivity activity, final BillingFeature feature, final RequestCode requestCode) {
        final Map<BillingFeature, String> skuPriceMap = LicenseManager.getInstance().getSkuPrices();
        TextView upgradeText = (TextView) findViewById(R.id.UpgradeText);
        String priceStr = "";
        if (skuPriceMap.containsKey(feature)) {
            priceStr = " (" + skuPriceMap.get(feature) + ")";
        }
        String txt = getResources().getString(textId);
        txt = txt.replace("{PriceStr}", priceStr);

        String priceStrAllFeatures = "";
        BillingFeature allFeatures = LicenseManager.getInstance().getFullBundle();
        if (skuPriceMap.containsKey(allFeatures)) {
            priceStrAllFeatures = " (" + skuPriceMap.get(allFeatures) + ")";
        }
        String allFeaturesTxt = getResources().getString(R.string.label_upgrade_all_text);
        allFeaturesTxt = allFeaturesTxt.replace("{PriceStr}", priceStrAllFeatures);
        txt += "\n\n" + allFeaturesTxt;

        TextView upgradeButton = (TextView) findViewById(R.id.Button_Upgrade_Close);
        // For Profile, for Syncing, or once a trial has started, the close button keeps its text
        // and only logs and finishes. Every other feature turns it into a start-trial button and
        // appends the trial text.
        if (feature == BillingFeature.Profile ||
            feature == BillingFeature.Syncing ||
            LicenseManager.getInstance().isTrialStarted()) {

            upgradeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AppLogger.logWithSeverity(TrackingEvent.Purchase, "perhaps_later: " + tag);
                    UpgradeActivity.this.finish();
                }
            });
        } else {
            upgradeButton.setText(getResources().getString(R.string.label_start_demo_mode));
            String tryStr = getResources().getString(R.string.label_start_demo_text);
            txt += "\n\n" + tryStr;
            upgradeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AppLogger.logWithSeverity(TrackingEvent.Purchase, "start_trial: " + tag);
                    LicenseManager.getInstance().startTrial();
                    UpgradeActivity.this.finish();
                }
            });
        }

        // The text is set only here, after all optional paragraphs have been appended.
        upgradeText.setText(txt);

        TextView upgradeFeatureButton = (TextView) findViewById(R.id.Button_Upgrade_AddOn);
        upgradeFeatureButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppLogger.logWithSeverity(TrackingEvent.Purchase, "upgrade addon: " + tag);
                // Buys only this feature's SKU and passes the caller's activity and request code
                // to the purchase flow.
                BillingActivityPurchase.start(activity, feature.getSku(), requestCode);
            }
        });
        TextView upgrageAll = (TextView) findViewById(R.id.Button_Upgrade_All);
        upgrageAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppLogger.logWithSeverity(TrackingEvent.Purchase, "upgrade all: " + tag);
                // The full-bundle SKU is read from LicenseManager when the button is clicked, not
                // when the dialog was built.
                String sku = LicenseManager.getInstance().getFullBundle().getSku();
                BillingActivityPurchase.start(activity, sku, requestCode);
            }
        });
        return true;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Any returning result closes this screen, whatever its request or result code.
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }
}
