/*
 * Stand-in for com.google.android.gms.internal.play_billing.zzb, a helper class inside the Play
 * Billing library, which is served by no package registry. The app calls only zzl(int), from
 * app.billing.result.BillingResult.toString(); here it turns a billing response code into its
 * readable name.
 */
package com.google.android.gms.internal.play_billing;

public final class zzb {

    private zzb() {
    }

    /**
     * Returns the name of a billing response code, e.g. "OK" for 0; a code without a name comes
     * back as its number.
     */
    public static String zzl(int responseCode) {
        switch (responseCode) {
            case -3: return "SERVICE_TIMEOUT";
            case -2: return "FEATURE_NOT_SUPPORTED";
            case -1: return "SERVICE_DISCONNECTED";
            case 0: return "OK";
            case 1: return "USER_CANCELED";
            case 2: return "SERVICE_UNAVAILABLE";
            case 3: return "BILLING_UNAVAILABLE";
            case 4: return "ITEM_UNAVAILABLE";
            case 5: return "DEVELOPER_ERROR";
            case 6: return "ERROR";
            case 7: return "ITEM_ALREADY_OWNED";
            case 8: return "ITEM_NOT_OWNED";
            case 12: return "NETWORK_ERROR";
            default: return Integer.toString(responseCode);
        }
    }
}
