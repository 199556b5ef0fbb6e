/*
 * Widget logic for one tracking category, configured through the constructor. It takes two start
 * actions, each with an entry type and an optional billing feature, plus a stop action and a pause
 * action. dispatchAction checks the incoming action against these in that order and calls the
 * category's DataManager handler with the action's profile id; anything else falls back to the
 * base dispatch. isOwnAction lists the same names plus ToggleProfile, so they all go through the
 * EULA check in BaseWidgetProvider. Subclasses decide which upgrade screen to show when a start
 * action's feature is not licensed.
 */
package app.pumping.widget;

import android.content.Intent;

import java.util.Date;

import app.billing.BillingFeature;
import app.billing.LicenseManager;
import app.datahandler.DataManager;
import app.entry.EntryCategory;
import app.entry.EntryType;

abstract public class TrackingWidgetProvider extends BaseWidgetProvider {

    private final EntryCategory category;
    private final String primaryAction;
    private final EntryType primaryItem;
    /**
     * A null feature means that start action needs no license check.
     */
    private final BillingFeature primaryFeature;
    private final String secondaryAction;
    private final EntryType secondaryItem;
    private final BillingFeature secondaryFeature;
    private final String stopAction;
    private final String pauseAction;

    public TrackingWidgetProvider(EntryCategory category,
                                  String primaryAction, EntryType primaryItem, BillingFeature primaryFeature,
                                  String secondaryAction, EntryType secondaryItem, BillingFeature secondaryFeature,
                                  String stopAction, String pauseAction) {
        this.category = category;
        this.primaryAction = primaryAction;
        this.primaryItem = primaryItem;
        this.primaryFeature = primaryFeature;
        this.secondaryAction = secondaryAction;
        this.secondaryItem = secondaryItem;
        this.secondaryFeature = secondaryFeature;
        this.stopAction = stopAction;
        this.pauseAction = pauseAction;
    }

    @Override
    synchronized protected boolean dispatchAction(WidgetAction action, Intent intent) {
        if (action.isAction(primaryAction)) {
            // Starts tracking now with the primary entry type; an unlicensed feature shows the
            // upgrade screen instead, and the action counts as handled either way.
            if (primaryFeature == null || LicenseManager.getInstance().isAllowed(primaryFeature)) {
                DataManager.getInstance().getHandler(category).start(new Date(), primaryItem, action.getProfileId());
            } else {
                showUpgradeScreen();
            }
            return true;
        }

        if (action.isAction(secondaryAction)) {
            if (secondaryFeature == null || LicenseManager.getInstance().isAllowed(secondaryFeature)) {
                DataManager.getInstance().getHandler(category).start(new Date(), secondaryItem, action.getProfileId());
            } else {
                showUpgradeScreen();
            }
            return true;
        }

        // Stop and pause are never license-checked.
        if (action.isAction(stopAction)) {
            DataManager.getInstance().getHandler(category).stop(action.getProfileId());
            return true;
        }

        if (action.isAction(pauseAction)) {
            DataManager.getInstance().getHandler(category).pause(action.getProfileId());
            return true;
        }
        // Unmatched names, such as ToggleProfile or the OpenApp actions, are handled by the base
        // class.
        return super.dispatchAction(action, intent);
    }

    @Override
    protected boolean isOwnAction(WidgetAction actionName) {
        return actionName.isAction(primaryAction) ||
               actionName.isAction(secondaryAction) ||
               actionName.isAction(stopAction) ||
               actionName.isAction(pauseAction) ||
               actionName.isAction("ToggleProfile") ;
    }

    /**
     * Called from dispatchAction while this provider's lock is held.
     */
    abstract protected void showUpgradeScreen();

}
