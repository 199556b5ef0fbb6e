/*
 * Widget for pumping on the left, the right or both sides. handlePumpingCommand turns each of the
 * six pumping actions into one of two results: a start through the pumping data handler, guarded
 * by the Pumping license, or the PumpingAmountDialog for a stop. dispatchAction tries it first and
 * passes any other action to BaseWidgetProvider.
 */
package fensano.application.nursing.widget;

import android.content.Intent;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.dayactivity.PumpingAmountDialog;

import java.util.Date;

import app.billing.LicenseManager;
import app.billing.BillingFeature;
import app.billing.UpgradeActivity;

import app.pumping.widget.BaseWidgetProvider;
import app.pumping.widget.WidgetAction;

import app.datahandler.DataManager;

import app.entry.EntryType;
import app.entry.EntryCategory;

public class PumpingWidget extends BaseWidgetProvider {

    @Override
    protected boolean isOwnAction(WidgetAction action) {
        if (action.isAction("StartPumpingLeft") || action.isAction("StartPumpingRight") || action.isAction("StartPumpingBoth") || action.isAction("StopPumpingLeft") || action.isAction("StopPumpingRight") || action.isAction("StopPumpingBoth")) {
            return true;
        }
        return false;
    }

    /**
     * Returns true whenever the action is one of the pumping commands, even if it only opened the
     * upgrade page. It returns false otherwise, so the caller can fall back to its own handling.
     */
    public static boolean handlePumpingCommand(WidgetAction action, Intent intent) {
        EntryType startType = null;
        EntryType stopType = null;
        long profileId = action.getProfileId();

        if (action.isAction("StartPumpingLeft")) {
            startType = EntryType.Pumping_Left;
        } else if (action.isAction("StartPumpingRight")) {
            startType = EntryType.Pumping_Right;
        } else if (action.isAction("StartPumpingBoth")) {
            startType = EntryType.Pumping_Both;
        }

        if (startType != null) {
            // Without the license nothing starts: the upgrade page opens and
            // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast to close open system panels.
            if (LicenseManager.getInstance().isAllowed(BillingFeature.Pumping)) {
                DataManager.getInstance().getHandler(EntryCategory.Pumping).start(new Date(), startType, profileId);
            } else {
                UpgradeActivity.startUpgradeActivity(MyApplication.getAppContext(), EntryType.Pumping_Both);
                Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                MyApplication.getAppContext().sendBroadcast(it);
            }
            return true;
        }

        if (action.isAction("StopPumpingLeft")) {
            stopType = EntryType.Pumping_Left;
        } else if (action.isAction("StopPumpingRight")) {
            stopType = EntryType.Pumping_Right;
        } else if (action.isAction("StopPumpingBoth")) {
            stopType = EntryType.Pumping_Both;
        }

        if (stopType != null) {
            // A stop action does not end the session here; it only opens the dialog for the chosen
            // side and profile.
            PumpingAmountDialog.start(MyApplication.getAppContext(), stopType, profileId);
            return true;
        }
        return false;
    }

    @Override
    protected synchronized boolean dispatchAction(WidgetAction action, Intent intent) {
        if (handlePumpingCommand(action, intent)) {
            return true;
        }
        return super.dispatchAction(action, intent);
    }

}
