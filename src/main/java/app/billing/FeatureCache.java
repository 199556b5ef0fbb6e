/*
 * Lazily loads stored SKU prices and owned SKU ids from SettingsManager into memory and answers
 * purchase queries from them. Data is read only after BillingCacheFiller has set the matching
 * filled flag. Until then the methods return an empty map or false without caching, so later calls
 * try again. clearCache drops both sets so the next call rereads settings. All methods synchronize
 * on the instance.
 */
package app.billing;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import app.settings.SettingsManager;
import app.util2.AppLogger;
import app.util2.TrackingEvent;

public class FeatureCache {

    private HashMap<BillingFeature, String> skuDetailsCache = null;
    private HashSet<String> ownedSkus = null;

    /**
     * Keeps the "database not filled" error to at most one log per instance.
     */
    private boolean databaseWarned = false;

    public synchronized Map<BillingFeature, String> getSkuDetails() {
        if (skuDetailsCache == null) {
            if(!SettingsManager.getInstance().getBoolean("SkuDetails_Filled")) {
                return new HashMap<>();
            }

            skuDetailsCache = new HashMap<>();

            for(BillingFeature feature : BillingFeature.values()) {
                String priceForFeature =  SettingsManager.getInstance().getString(feature.toString());
                if(priceForFeature != null && priceForFeature != "") {
                    skuDetailsCache.put(feature, priceForFeature);
                }
            }
        }
        return skuDetailsCache;
    }

    public synchronized boolean isFeaturePurchased(BillingFeature feature) {
        if (ownedSkus == null) {
            if(!SettingsManager.getInstance().getBoolean("Sku_Filled")) {
                // The error is logged only when a fill already ran but did not set "Sku_Filled".
                if(SettingsManager.getInstance().getBoolean("SeviceConnectionFillDatabaseExecuted")) {
                    if(!databaseWarned) {
                        AppLogger.logWithSeverity(TrackingEvent.Error, "FeatureCache#isFeaturePurchased: database not filled!");
                        databaseWarned = true;
                    }
                }
                return false;
            }
            else {
                String sku = SettingsManager.getInstance().getString("sku");
                ownedSkus = new HashSet<>();

                // "feeding001::event001::" splits into two ids, because split drops the trailing
                // empty string.
                String[] availableSkus = sku.split("::");
                for(String innerSku : availableSkus) {
                    if (innerSku != null && innerSku != "") {
                        ownedSkus.add(innerSku);
                    }
                }
            }
        }

        return ownedSkus.contains(feature.getSku());
    }
    
    public synchronized void clearCache() {
        skuDetailsCache = null;
        ownedSkus = null;
    }
}
