/*
 * Widget that tracks sleeping and crying for the Sleeping category, both gated by the Sleeping
 * billing feature, with shared stop and pause actions handled by TrackingWidgetProvider. When the
 * StopNursingIfSleeping setting is on, starting either one first stops any food tracking for the
 * profile.
 */
package fensano.application.nursing.widget;

import android.content.Intent;

import fensano.application.nursing.MyApplication;

import app.settings.SettingsManager;

import app.pumping.widget.WidgetAction;
import app.pumping.widget.TrackingWidgetProvider;

import app.datahandler.DataManager;
import app.datahandler.DataHandlerFood;

import app.billing.BillingFeature;
import app.billing.UpgradeActivity;

import app.entry.EntryType;
import app.entry.EntryCategory;

public class SleepingWidget extends TrackingWidgetProvider {

    public SleepingWidget() {
        super(EntryCategory.Sleeping, "StartSleeping", EntryType.Sleeping, BillingFeature.Sleeping, "StartCrying", EntryType.Crying, BillingFeature.Sleeping, "StopSleepingCrying", "PauseSleepingCrying");
    }

    @Override
    protected synchronized boolean dispatchAction(WidgetAction action, Intent intent) {
        long profileId = action.getProfileId();

        // Only the two start actions do this, and the food is stopped before super.dispatchAction
        // starts the sleep or crying entry.
        if (SettingsManager.getInstance().getBoolean("StopNursingIfSleeping") && (action.isAction("StartSleeping") || action.isAction("StartCrying"))) {
            DataHandlerFood handler = (DataHandlerFood) DataManager.getInstance().getHandler(EntryCategory.Food);
            handler.stopFood(profileId);
        }
        return super.dispatchAction(action, intent);
    }

    @Override
    protected void showUpgradeScreen() {
        // Opens the sleeping upgrade page and broadcasts ACTION_CLOSE_SYSTEM_DIALOGS, as
        // PumpingWidget does for its unlicensed starts.
        UpgradeActivity.startUpgradeActivity(MyApplication.getAppContext(), EntryType.Sleeping);
        Intent intent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        MyApplication.getAppContext().sendBroadcast(intent);
    }

}
