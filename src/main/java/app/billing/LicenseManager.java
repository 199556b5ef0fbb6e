/*
 * Decides which features the user may use by combining purchases read through a FeatureCache with
 * a time-based trial stored in SettingsManager. A feature is enabled when its own SKU is owned or
 * the user has all access: a full bundle, the subscription SKU, or more than two single features.
 * isAllowed also accepts the trial for every feature except Profile and Syncing. Entry types map
 * to features by category. One lazily created instance holds the cache, which
 * BillingServiceConnection clears through resetCache after refilling the stored data.
 */
package app.billing;

import java.util.Date;
import java.util.Map;

import app.data2.MeasurementRepository;
import app.entry.EntryCategory;
import app.entry.EntryType;
import app.settings.SettingsManager;
import app.util2.AppLogger;
import app.util2.TrackingEvent;

public class LicenseManager {
    /**
     * Trial length in days when the trial type is not trialTypeZero.
     */
    private final static int trialLengthOneDay = 1;
    /**
     * Compared with the stored EULA version in getLicenseType.
     */
    private final static int oneTimeAvailableVersion = 136;
    private static LicenseManager instance;

    private FeatureCache featureCache = new FeatureCache();

    private LicenseManager() {
    }

    /**
     * Maps an entry's category to the feature that gates it. Any category not listed maps to
     * Undefined.
     */
    private BillingFeature featureForEvent(EntryType entryType) {
        if (entryType.getCategory() == EntryCategory.Food) {
            return BillingFeature.Feeding;
        } else if (entryType.getCategory() == EntryCategory.Pumping) {
            return BillingFeature.Pumping;
        } else if (entryType.getCategory() == EntryCategory.Sleeping) {
            return BillingFeature.Sleeping;
        } else if (entryType.getCategory() == EntryCategory.Event) {
            return BillingFeature.Event;
        } else if (entryType.getCategory() == EntryCategory.Measurement) {
            return BillingFeature.Measurement;
        } else if (entryType.getCategory() == EntryCategory.Temperature) {
            return BillingFeature.Temperature;
        } else {
            return BillingFeature.Undefined;
        }
    }

    /**
     * Counts the eight single-feature SKUs owned, leaving out the bundles, Abo_Full and Undefined.
     * hasAllAccess and getFullBundle build on this count.
     */
    private int countPurchasedFeatures() {
        int availableSkus = 0;
        if (featureCache.isFeaturePurchased(BillingFeature.Feeding)) {
            availableSkus++;
        }
        if (featureCache.isFeaturePurchased(BillingFeature.Sleeping)) {
            availableSkus++;
        }
        if (featureCache.isFeaturePurchased(BillingFeature.Profile)) {
            availableSkus++;
        }
        if (featureCache.isFeaturePurchased(BillingFeature.Pumping)) {
            availableSkus++;
        }
        if (featureCache.isFeaturePurchased(BillingFeature.Event)) {
            availableSkus++;
        }
        if (featureCache.isFeaturePurchased(BillingFeature.Measurement)) {
            availableSkus++;
        }
        if (featureCache.isFeaturePurchased(BillingFeature.Syncing)) {
            availableSkus++;
        }
        if (featureCache.isFeaturePurchased(BillingFeature.Temperature)) {
            availableSkus++;
        }

        return availableSkus;
    }

    /**
     * Created on the first call and kept for the rest of the process.
     */
    public static LicenseManager getInstance() {
        if (instance == null) {
            instance = new LicenseManager();
        }
        return instance;
    }

    public BillingFeature getFullBundle() {
        int availableFeatures = countPurchasedFeatures();

        // The count is capped at 2 to pick a bundle SKU: 0 owned gives "full_0_001" (All_0), and 5
        // owned gives "full_2_001" (All_2).
        int maxIndex = availableFeatures > 2 ? 2 : availableFeatures;
        BillingFeature fullVersion = BillingFeature.fromSku("full_" + maxIndex + "_001");

        return fullVersion;
    }

    public LicenseType getLicenseType() {
        if (featureCache.isFeaturePurchased(BillingFeature.All_0) ||
                featureCache.isFeaturePurchased(BillingFeature.All_1) ||
                featureCache.isFeaturePurchased(BillingFeature.All_2) ||

                featureCache.isFeaturePurchased(BillingFeature.Temperature) ||

                featureCache.isFeaturePurchased(BillingFeature.Event) ||
                featureCache.isFeaturePurchased(BillingFeature.Feeding) ||
                featureCache.isFeaturePurchased(BillingFeature.Sleeping) ||
                featureCache.isFeaturePurchased(BillingFeature.Pumping) ||
                featureCache.isFeaturePurchased(BillingFeature.Measurement) ||
                featureCache.isFeaturePurchased(BillingFeature.Profile) ||
                featureCache.isFeaturePurchased(BillingFeature.Syncing)) {
            return LicenseType.OneTime;
        }

        if (SettingsManager.getInstance().getInt(SettingsManager.eulaVersionKey) < oneTimeAvailableVersion) {
            return LicenseType.OneTime;
        } else {
            return LicenseType.OneTime;
        }
    }

    /**
     * Returns whole days since the trial started, truncated: a start 36 hours ago gives 129600000
     * / 86400000 = 1. A negative stored start gives 0.
     */
    public int getTrialDays() {
        long trialType = SettingsManager.getInstance().getLong("TrialStarted");
        if (trialType < 0) {
            return 0;
        }

        long today = new Date().getTime();
        return (int) ((today - trialType) / (86400000));
    }

    /**
     * Any of the three bundles or the subscription SKU grants everything. Otherwise owning three
     * or more single features does.
     */
    public boolean hasAllAccess() {
        boolean fullVersion0 = featureCache.isFeaturePurchased(BillingFeature.All_0);
        boolean fullVersion1 = featureCache.isFeaturePurchased(BillingFeature.All_1);
        boolean fullVersion2 = featureCache.isFeaturePurchased(BillingFeature.All_2);

        boolean fullGrantAbo = featureCache.isFeaturePurchased(BillingFeature.Abo_Full);

        if (fullVersion0 || fullVersion1 || fullVersion2 || fullGrantAbo) {
            return true;
        }

        int availableFeatures = countPurchasedFeatures();
        if (availableFeatures > 2) {
            return true;
        }

        return false;
    }

    /**
     * Profile and Syncing need a purchase or all access. Every other feature is also allowed
     * during the trial.
     */
    public boolean isAllowed(BillingFeature feature) {
        if (feature == BillingFeature.Profile) {
            return isEnabled(feature);
        }

        if (feature == BillingFeature.Syncing) {
            return isEnabled(feature);
        }

        return isEnabled(feature) || isInTrial(feature);
    }

    /**
     * Nursing entries are always enabled, whatever is owned.
     */
    public boolean isEnabledFor(EntryType entryType) {
        if (entryType.isNursing()) {
            return true;
        }

        BillingFeature feature = featureForEvent(entryType);
        return isAllowed(feature);
    }

    public boolean isEnabled(BillingFeature feature) {
        // A null feature is logged and treated as enabled rather than throwing.
        if (feature == null) {
            AppLogger.logWithSeverity(TrackingEvent.Error, "LicenseManager#isEnabled: called with Null! returning ok");
            return true;
        }

        if (featureCache.isFeaturePurchased(feature)) {
            return true;
        }

        if (hasAllAccess()) {
            return true;
        }

        return false;
    }

    /**
     * Unlike isEnabled, only the feature's own SKU counts here, not all access.
     */
    public boolean isPurchased(BillingFeature feature) {
        if (feature == null) {
            AppLogger.logWithSeverity(TrackingEvent.Error, "LicenseManager#isEnabled: called with Null! returning ok");
            return true;
        }

        if (featureCache.isFeaturePurchased(feature)) {
            return true;
        }

        return false;
    }

    /**
     * True while less than the trial length has passed since the stored start time. A negative
     * start means no trial.
     */
    public boolean isInTrial(BillingFeature feature) {
        long trialType = SettingsManager.getInstance().getLong("TrialStarted");

        if (trialType < 0) {
            return false;
        }

        // The Measurement trial also ends once more than 3 measurement entries exist. With 4
        // entries this returns false even on the first day.
        if (feature == BillingFeature.Measurement) {
            if (MeasurementRepository.getInstance().getEntryCount() > 3) {
                return false;
            }
        }

        long trialLength;
        int trial = SettingsManager.getInstance().getInt("Key_Trial_Type");
        // trialTypeZero gives 7 days (604800000 ms). Any other type gives trialLengthOneDay days
        // (86400000 ms).
        if (trial == SettingsManager.trialTypeZero) {
            trialLength = 7 * 24 * 60 * 60 * 1000l; // 7 days
        } else {
            trialLength = trialLengthOneDay * 24l * 60l * 60l * 1000l;
        }

        long today = new Date().getTime();
        boolean inTrialOfFeature = false;
        if ((today - trialType) < trialLength) {
            inTrialOfFeature = true;
        }

        return inTrialOfFeature;
    }

    /**
     * Writes the start time only when no positive start time is stored, so repeated calls keep the
     * first start.
     */
    public void startTrial() {
        if (isTrialStarted()) {
            return;
        }
        Date today = new Date();
        SettingsManager.getInstance().setLong("TrialStarted", today.getTime(), false);
    }

    public Map<BillingFeature, String> getSkuPrices() {
        return featureCache.getSkuDetails();
    }

    /**
     * Only a positive stored start time counts as started.
     */
    public boolean isTrialStarted() {
        return SettingsManager.getInstance().getLong("TrialStarted") > 0;
    }

    /**
     * Drops the in-memory data so the next query rereads settings.
     */
    public void resetCache() {
        featureCache.clearCache();
    }


}
