/*
 * Links each billing feature to its store SKU id. BillingCacheFiller and LicenseManager turn SKU
 * ids back into features through fromSku.
 */
package app.billing;

import app.util2.AppLogger;
import app.util2.TrackingEvent;

public enum BillingFeature {
    Feeding("feeding001"),
    Sleeping("sleeping001"),
    Profile("profile001"),
    Pumping("pumping001"),
    All_0("full_0_001"),
    All_1("full_1_001"),
    All_2("full_2_001"),
    Event("event001"),
    Measurement("measurement001"),
    Undefined("undefined"),
    Syncing("syncing001"),
    Temperature("temperature001"),
    Abo_Full("abo_full_001");

    private String sku;

    BillingFeature(String sku) {
        this.sku = sku;
    }

    /**
     * Scans all constants in order. An unknown or null id is logged as an error and yields null.
     */
    public static BillingFeature fromSku(String skuId) {
        for(BillingFeature feature : values()) {
            if(feature.getSku().equals(skuId)) {
                return feature;
            }
        }
        AppLogger.logWithSeverity(TrackingEvent.Error, "Couldnt find feature for requested shopid " + skuId);
        return null;
    }

    public String getSku() {
        return sku;
    }
}
