/*
 * Stand-in billing service for the bind intent
 * "com.android.vending.billing.InAppBillingService.BIND", whose real counterpart lives in the store
 * app and is served by no package registry. It always answers as for a user who bought nothing:
 * billing is supported, there are no purchases, every requested sku has a price, and a purchase
 * cannot be started (getBuyIntent answers 3, billing unavailable). There is no way to make it
 * answer as paid.
 */
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingStandInService extends Service {

    private static final String TAG = "BillingStandInService";

    /** Response code 0: the request succeeded. */
    private static final int RESULT_OK = 0;
    /** Response code 3: billing is not available. */
    private static final int RESULT_BILLING_UNAVAILABLE = 3;

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
            if (skus != null) {
                for (String sku : skus) {
                    try {
                        JSONObject entry = new JSONObject();
                        entry.put("productId", sku);
                        entry.put("price", "0.99 EUR");
                        entry.put("title", sku);
                        entry.put("description", sku);
                        details.add(entry.toString());
                    } catch (JSONException e) {
                        Log.w(TAG, "could not describe sku " + sku, e);
                    }
                }
            }
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", RESULT_OK);
            result.putStringArrayList("DETAILS_LIST", details);
            return result;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Log.i(TAG, "getBuyIntent(" + sku + "): billing unavailable, nothing is sold here");
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
            return result;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", RESULT_OK);
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return result;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
