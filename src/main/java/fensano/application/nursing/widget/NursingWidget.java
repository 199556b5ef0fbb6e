/*
 * Widget that tracks left and right nursing under the Food category, with shared stop and pause
 * actions handled by TrackingWidgetProvider. It adds its own feeding actions. When the
 * StopSleepingIfNursing setting is on, it ends any active sleep for the profile before nursing
 * starts.
 */
package fensano.application.nursing.widget;

import android.content.Intent;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.activities.edit.EditEntryActivity;

import app.settings.SettingsManager;

import app.billing.LicenseManager;

import app.pumping.widget.WidgetAction;
import app.pumping.widget.TrackingWidgetProvider;

import app.datahandler.DataManager;
import app.datahandler.SleepingDataHandler;

import app.data2.FoodStore;

import app.entry.EntryType;
import app.entry.EntryCategory;

public class NursingWidget extends TrackingWidgetProvider {

    public NursingWidget() {
        super(EntryCategory.Food, "StartLeftNursing", EntryType.Nursing_Left, null, "StartRightNursing", EntryType.Nursing_Right, null, "StopNursing", "PauseNursing");
    }

    @Override
    protected boolean isOwnAction(WidgetAction action) {
        // Accepts every action the tracking base accepts, plus AddFeeding.
        if (super.isOwnAction(action)) {
            return true;
        }
        if (action.isAction("AddFeeding")) {
            return true;
        }
        return false;
    }

    @Override
    protected void showUpgradeScreen() {
    }

    @Override
    public synchronized boolean dispatchAction(WidgetAction action, Intent intent) {
        // AddFeeding logs a food feeding at once only when the default-entry setting is on and the
        // license covers Feeding_Food; otherwise it opens the entry editor for the profile.
        if (action.isAction("AddFeeding")) {
            if (SettingsManager.getInstance().getBoolean(SettingsManager.feedingDefaultEntryKey) && LicenseManager.getInstance().isEnabledFor(EntryType.Feeding_Food)) {
                FoodStore.getInstance().addFeedingNow(action.getProfileId(), EntryType.Feeding_Food);
            } else {
                EditEntryActivity.startEntry(MyApplication.getAppContext(), EntryType.Feeding_Food, EntryType.CompositeFood, action.getProfileId(), false);
            }
            return true;
        }
        if (action.isAction("AddFeedingPause")) {
            // Opens the same editor as AddFeeding, but with the final flag set to true.
            EditEntryActivity.startEntry(MyApplication.getAppContext(), EntryType.Feeding_Food, EntryType.CompositeFood, action.getProfileId(), true);
            return true;
        }

        // Only the two start actions do this, and the sleep is stopped before super.dispatchAction
        // starts the nursing.
        if (SettingsManager.getInstance().getBoolean("StopSleepingIfNursing") && (action.isAction("StartLeftNursing") || action.isAction("StartRightNursing"))) {
            SleepingDataHandler sleepingHandler = (SleepingDataHandler) DataManager.getInstance().getHandler(EntryCategory.Sleeping);
            sleepingHandler.stopIfActive(action.getProfileId());
        }
        return super.dispatchAction(action, intent);
    }

}
