/*
 * Reads product prices and owned purchases from the in-app billing service and stores them in
 * SettingsManager, where FeatureCache later reads them. fillSkuDetails queries every
 * BillingFeature SKU and saves each returned price under the feature's name. fillPurchasedSkus
 * pages through owned purchases, keeps those whose signature verifies, and saves their product ids
 * as one "::"-joined string. Each method sets its own flag ("SkuDetails_Filled", "Sku_Filled") at
 * the end, but only while its success variable is still true. Both are static synchronized, so
 * they lock the class and never run at the same time as each other.
 */
package app.billing;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import fensano.application.nursing.MyApplication;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.settings.SettingsManager;
import app.util2.AppLogger;
import app.util2.TrackingEvent;

public class BillingCacheFiller {

    /**
     * The caller passes a bound service interface. The remote call blocks, and
     * BillingServiceConnection runs this from a background thread.
     */
    public synchronized static void fillSkuDetails(IInAppBillingService invoker) {
        boolean success = true;
        HashMap<BillingFeature, String> skuDetailsCache = new HashMap<>();

        try {
            // get product details
            List<String> skuList = new ArrayList<>();
            // Every enum constant is queried, including Undefined and the bundle SKUs, so the
            // request covers every id the app knows.
            BillingFeature[] billingFeatures = BillingFeature.values();
            for (BillingFeature feature : billingFeatures) {
                skuList.add(feature.getSku());
            }

            // get details
            Bundle querySkus = new Bundle();
            // The cast holds because skuList was created as an ArrayList just above, and
            // putStringArrayList needs that concrete type.
            querySkus.putStringArrayList("ITEM_ID_LIST", (ArrayList<String>) skuList);
            // API version 3 with item type "inapp". A RemoteException from this call skips the
            // rest and leaves the filled flag unset.
            Bundle skuDetails = invoker.getSkuDetails(3,
                    MyApplication.getAppContext().getPackageName(), "inapp", querySkus);
            int response = skuDetails.getInt("RESPONSE_CODE");

            // Only response code 0 leads to parsing the DETAILS_LIST entries.
            if (response == 0) {
                List<String> details = skuDetails.getStringArrayList("DETAILS_LIST");
                for (String entry : details) {
                    JSONObject object = new JSONObject(entry);
                    String productId = object.getString("productId");
                    String price = object.getString("price");

                    // fromSku logs and returns null for ids with no matching constant, and such
                    // entries are skipped.
                    BillingFeature feature = BillingFeature.fromSku(productId);
                    if (feature != null) {
                        skuDetailsCache.put(feature, price);
                        AppLogger.logDebug("putting feature: " + feature +
                                " with price " + price + "  into details cache");

                        // A failed write clears success but the loop keeps going, so the other
                        // prices are still stored.
                        try {
                            SettingsManager.getInstance().setString(feature.toString(), price, false);
                        } catch (Exception e) {
                            success = false;
                            AppLogger.logException("BillingActivityFillDatabase", "refreshFeatureDetails: caching data to db failed. data: " + "key " + feature.toString() + " value " +  price, e);
                        }
                    }
                }
            }
        } catch (RemoteException e) {
            AppLogger.logWithSeverity(TrackingEvent.Warning, "BillingActivityFillDatabase: refreshFeatureDetails: RemoteException");
            success = false;
        } catch (JSONException e) {
            success = false;
            AppLogger.logException("BillingActivityFillDatabase", "refreshFeatureDetails: JSONException: ", e);
        }

        // This flag lets FeatureCache.getSkuDetails read the stored prices.
        if(success) {
            SettingsManager.getInstance().setBoolean("SkuDetails_Filled", true, false);
        }
    }

    /**
     * Unlike fillSkuDetails, any failure inside the paging loop returns at once. In that case
     * neither "sku" nor "Sku_Filled" is written, and any previously stored values remain.
     */
    public synchronized static void fillPurchasedSkus(IInAppBillingService invoker) {
        String continuationToken = null;
        boolean success = true;
        String packageName = MyApplication.getAppContext().getPackageName();
        HashSet<String> purchasedSkus = new HashSet<>();

        // Each pass fetches one page. The first call passes a null token and later calls pass the
        // token the previous page returned, until it comes back null or empty.
        do {
            try {
                //call google
                Bundle ownedItems = invoker.getPurchases(3, packageName, "inapp", continuationToken);

                // Read as a plain Object so that a missing or non-Integer code is rejected; getInt
                // would return 0 for a missing key and pass the check.
                Object requestSuccess = ownedItems.get("RESPONSE_CODE");

                if(requestSuccess == null || !(requestSuccess instanceof Integer) || (int)requestSuccess != 0) {
                    AppLogger.logError("BillingActivityFillDatabase", "refreshPurchasedFeatures: requestSuccess = " + requestSuccess + " -> cache cannot be filled.");
                    return;
                }

                // Both lists must be present. They are paired by index: purchase data i goes with
                // signature i.
                if (!(ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST") &&
                        ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST"))) {
                    AppLogger.logError("BillingActivityFillDatabase", "refreshPurchasedFeatures: Invalid message from inapp api.");
                    return;
                }

                ArrayList<String> ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList =
                        ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                // If signatureList is shorter than ownedSkus, get(i) throws and the catch-all
                // below ends the method.
                for(int i=0;i<ownedSkus.size();i++) {
                    String data = ownedSkus.get(i);
                    String signature = signatureList.get(i);

                    // The embedded Base64 X.509 key is decoded and turned into an RSA key anew for
                    // every item.
                    byte[] publicKeyBytes = Base64.decode("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgn1avENjbRFoxxJuCD7I651yo+fUf3DPvBhnd7LGYv1Y7CjXm+t8obc4u8C45A6NDGNUxtWOs7rtPhmIUmV8Wq9aEL5uWpf1uF1/hCkxH7Dh5srgcwwMVqqJuUNI0LFjXIqu4sky2ZHvxtXEp5HVloHBnol7uKLvwqRsIgjUBxx8l5pbgjhg9H4jSG2XzpCoI1o8MiXwSH/REJ3FG8iDD1YAjmjJZPmOnbyDw7xg5Repc+SV6CkXYZbEhojmExY82pKWqzf/Hit8B2eEYeR8lrcgQU0YOprANNoELk4Z1n1j0f8hSsQou9+1XJSJqVsD5sisN8yhO/23fFX16tZWcwIDAQAB"
                            ,Base64.DEFAULT);
                    PublicKey pubKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKeyBytes));
                    Signature sig = Signature.getInstance("SHA1withRSA");
                    sig.initVerify(pubKey);
                    sig.update(data.getBytes());
                    // The signature is checked over the raw purchase JSON bytes with SHA1withRSA.
                    // An item that fails is logged and left out without stopping the loop.
                    if (sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
                        JSONObject object = new JSONObject(data);
                        String productId = object.optString("productId");
                        AppLogger.logDebug("putting feature: " + productId + " into cache.");
                        purchasedSkus.add(productId);
                    } else {
                        AppLogger.logError("BillingActivityFillDatabase", "refreshPurchasedFeatures: Invalid signature.");
                    }
                }
                // A missing token key yields null, which ends the do-while.
                continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
            }
            catch (RemoteException e) {
                AppLogger.logError("BillingActivityFillDatabase", "refreshPurchasedFeatures: RemoteException");
                return;
            }
            catch (JSONException e) {
                AppLogger.logException("BillingActivityFillDatabase", "refreshPurchasedFeatures: JSONException: ", e);
                return;
            } catch (InvalidKeySpecException e) {
                AppLogger.logException("BillingActivityFillDatabase", "refreshPurchasedFeatures: InvalidKeySpecException: ", e);
                return;
            }
            catch (NoSuchAlgorithmException e) {
                AppLogger.logException("BillingActivityFillDatabase", "refreshPurchasedFeatures: NoSuchAlgorithmException: ", e);
                return;
            } catch (SignatureException e) {
                AppLogger.logException("BillingActivityFillDatabase", "refreshPurchasedFeatures: SignatureException: ", e);

                return;
            } catch (InvalidKeyException e) {
                AppLogger.logException(" BillingActivityFillDatabase", "refreshPurchasedFeatures: InvalidKeyException: ", e);
                return;
            } catch(Exception e) {
                // catch all
                AppLogger.logException("BillingActivityFillDatabase", "refreshPurchasedFeatures: Exception: ", e);
                return;
            }
        } while (!TextUtils.isEmpty(continuationToken));

        //write to settings manager
        try {
            // Ids are joined with a trailing "::": {"feeding001","event001"} becomes
            // "feeding001::event001::", in whatever order the HashSet yields. An empty set stores
            // an empty string.
            StringBuilder skusToString = new StringBuilder();
            for(String sku : purchasedSkus) {
                skusToString.append(sku).append("::");
            }
            SettingsManager.getInstance().setString("sku", skusToString.toString(), false);
        } catch (Exception e) {
            success = false;
            AppLogger.logException("BillingActivityFillDatabase", "refreshPurchasedFeatures: caching skus to db failed. data: " + purchasedSkus, e);
        }

        // FeatureCache.isFeaturePurchased reads "sku" only once this flag is set.
        if(success) {
            SettingsManager.getInstance().setBoolean("Sku_Filled", true, false);
        }
    }
}
