/*
 * Exercises add-on gating and licence handling through the app's screens. One test follows the
 * demo: the feeding upgrade screen offers the trial, profiles stay locked during it, and a trial
 * started eight days ago no longer offers it. Two tests run the started services by hand through
 * runServices, then check the prices that were read and the shop rows. Another binds ForgedStore
 * for the store's billing intent and checks that the purchase it reports leaves Feeding neither
 * purchased nor allowed.
 */
package fensano.application.nursing.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import fensano.application.nursing.AppStart;
import fensano.application.nursing.R;
import fensano.application.nursing.dayactivity.DayPageFood;
import fensano.application.nursing.FreshInstall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

import app.base.RequestCode;
import app.billing.BillingFeature;
import app.billing.LicenseManager;
import app.settings.SettingsManager;

@RunWith(FreshInstall.class)
public class BillingTest {
    /**
     * JUnit creates a new test instance for each test method, so every test gets its own AppStart.
     */
    private final AppStart device = new AppStart();

    /** Runs the services the app asked for, as the system would, and waits for the licence refresh. */
    /** Runs the services the app started (the licence refresh at launch) and waits for their work. */
    private void runServices() throws Exception {
        // Drains the started-service queue. Each intent that has a component is built as that
        // Service class, created and given one start command with flags 0 and startId 1. Intents
        // without a component are dropped.
        for (Intent started; (started = shadowOf(device.app).getNextStartedService()) != null; ) {
            if (started.getComponent() != null) Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started).create().startCommand(0, 1);
        }
        // Polls the settings flag for up to 50 rounds of 100 ms idling and a 20 ms sleep. The loop
        // ends early once the flag is true; otherwise it just stops, leaving the later assertions
        // to fail.
        for (int i = 0; i < 50 && !SettingsManager.getInstance().getBoolean("SeviceConnectionFillDatabaseExecuted"); i++) {
            device.idle(100);
            Thread.sleep(20);
        }
    }

    /**
     * Reads the text of the view with this id in the top activity; a missing view or one that is
     * not a TextView throws.
     */
    private String text(int id) {
        return ((TextView) device.top().findViewById(id)).getText().toString();
    }

    @Test
    public void gatedActionsOpenTheirUpgradeScreenAndTheDemoOpensThemUntilItEnds() {
        device.firstStart();
        device.click(R.id.Food_Button_addFeeding);
        device.top(UpgradeFeedingActivity.class);
        // Before any trial, the close button is labelled as starting demo mode, and clicking it
        // starts the demo the rest of the test depends on.
        assertEquals(device.app.getString(R.string.label_start_demo_mode), text(R.id.Button_Upgrade_Close));
        device.click(R.id.Button_Upgrade_Close);

        device.top(DayPageFood.class);
        device.click(R.id.Food_Button_addFeeding);
        // The class name is matched by prefix, so any activity whose name starts with EditFood
        // counts as the feeding editor.
        assertTrue(device.top().getClass().getSimpleName().startsWith("EditFood"));
        // Backs out through however many screens the editor opened until DayPageFood is on top.
        while (!(device.top() instanceof DayPageFood)) {
            device.back();
        }

        // Profiles have no trial: the demo running, a new profile still needs the add-on.
        device.click(R.id.Button_OpenLeftMenu);
        device.clickText(device.app.getString(R.string.label_new_profile));
        device.top(UpgradeProfileActivity.class);
        assertFalse(device.app.getString(R.string.label_start_demo_mode).equals(text(R.id.Button_Upgrade_Close)));
        device.back();

        // Eight days later the trial is over and cannot be started again.
        SettingsManager.getInstance().setLong("TrialStarted", System.currentTimeMillis() - 8 * 86400000L, false);
        device.click(R.id.Food_Button_addFeeding);
        device.top(UpgradeFeedingActivity.class);
        assertFalse(device.app.getString(R.string.label_start_demo_mode).equals(text(R.id.Button_Upgrade_Close)));
    }

    @Test
    public void theLicenceRefreshAtStartReadsPricesAndFindsNothingOwned() throws Exception {
        device.firstStart();
        runServices();
        assertTrue(SettingsManager.getInstance().getBoolean("Sku_Filled"));
        // The price shown is the one read during the start-up refresh that runServices waited for.
        assertEquals("0.99 EUR", LicenseManager.getInstance().getSkuPrices().get(BillingFeature.Feeding));
        for (BillingFeature feature : BillingFeature.values()) {
            assertFalse(feature.name(), LicenseManager.getInstance().isPurchased(feature));
        }
        device.click(R.id.Food_Button_addFeeding);
        // The upgrade text shows the same price in parentheses, so it comes from what the refresh
        // stored.
        assertTrue(text(R.id.UpgradeText).contains("(0.99 EUR)"));
    }

    /** A store, in test code only, that sells everything and reports a purchase it signed itself. */
    private static class ForgedStore extends IInAppBillingService.Stub {
        /**
         * 0 is the in-app billing API's success response code; each method here answers with it.
         */
        public int isBillingSupported(int api, String packageName, String type) {
            return 0;
        }

        public Bundle getSkuDetails(int api, String packageName, String type, Bundle skus) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            // The store answers successfully but lists no product details.
            answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
            return answer;
        }

        public Bundle getBuyIntent(int api, String packageName, String sku, String type, String payload) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(fensano.application.nursing.MyApplication.getAppContext(), 0, new Intent("store.BUY"), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        public Bundle getPurchases(int api, String packageName, String type, String token) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            // One purchase record for feeding001 in purchaseState 0, the purchased state. The
            // signature list below pairs with it by position.
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Arrays.asList("{\"productId\":\"feeding001\",\"purchaseState\":0}")));
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Arrays.asList(Base64.encodeToString(new byte[256], Base64.DEFAULT))));
            return answer;
        }
    }

    @Test
    public void buyingDoesNotCompleteAndAPurchaseWithoutTheKeysSignatureIsRejected() {
        device.firstStart();
        device.click(R.id.Food_Button_addFeeding);
        device.click(R.id.Button_Upgrade_AddOn);
        // With no store bound yet, the buy click leads to the purchase-not-possible question
        // instead of a purchase.
        assertEquals(device.app.getString(R.string.label_purchase_not_possible), text(R.id.LableQuestion));
        device.click(R.id.Button_OK);
        assertFalse(LicenseManager.getInstance().isAllowed(BillingFeature.Feeding));

        // A store that claims the purchase went through: the refresh that follows must refuse it.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // From here on, any bindService with this intent connects to ForgedStore under the given
        // component name.
        shadowOf(device.app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Forged"), new ForgedStore());
        device.click(R.id.Food_Button_addFeeding);
        // buying is the activity this click returns; the purchase result is delivered to it below.
        Activity buying = device.click(R.id.Button_Upgrade_AddOn);
        device.top(BillingActivityPurchase.class);
        // Delivers RESULT_OK with an empty intent under the PurchaseSKU request code, as the
        // store's purchase screen would on success.
        shadowOf(buying).callOnActivityResult(RequestCode.PurchaseSKU.ordinal(), Activity.RESULT_OK, new Intent());
        device.idle(1000);
        device.top(DayPageFood.class);
        // Sku_Filled shows that the refresh ran against ForgedStore, yet the purchase it listed
        // still leaves Feeding unowned and locked.
        assertTrue(SettingsManager.getInstance().getBoolean("Sku_Filled"));
        assertFalse(LicenseManager.getInstance().isPurchased(BillingFeature.Feeding));
        assertFalse(LicenseManager.getInstance().isAllowed(BillingFeature.Feeding));
    }

    @Test
    public void theShopListsEveryAddOnWithItsPriceAndNoneOwned() throws Exception {
        device.firstStart();
        runServices();
        device.click(R.id.Button_OpenLeftMenu);
        device.clickText(device.app.getString(R.string.label_shop));
        LinearLayout rows = device.top(ShopActivity.class).findViewById(R.id.MainView);
        // Nine rows, one per add-on in the shop. Each must show its buy button, ending in the
        // price on its own line, and hide the bought button.
        assertEquals(9, rows.getChildCount());
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertEquals(View.VISIBLE, rows.getChildAt(i).findViewById(R.id.BuyButton).getVisibility());
            assertEquals(View.GONE, rows.getChildAt(i).findViewById(R.id.BoughtButton).getVisibility());
            assertTrue(((TextView) rows.getChildAt(i).findViewById(R.id.BuyButton)).getText().toString().endsWith("\n0.99 EUR"));
        }
    }
}
