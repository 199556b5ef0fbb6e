/*
 * Home-screen widget provider that logs events when buttons in its list are tapped.
 * addEventAndRefresh stores a new entry stamped with the current time and marks that event type as
 * checked in the notifier with the same time. It then makes every placed instance of this widget
 * reload its list, and opens an amount dialog for event types whose visibility is 1.
 * dispatchAction sends "EventClicked" and "AddEvent" to it, checks the event license only for the
 * first, and always passes the action on to the base provider.
 */
package fensano.application.nursing.widget.event;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.activity.EventNotifier;
import app.base.RequestCode;
import app.billing.BillingFeature;
import app.billing.LicenseManager;
import app.data2.EventDatabase;
import app.data2.EventEntry;
import app.pumping.widget.BaseWidgetProvider;
import app.pumping.widget.WidgetAction;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.billing.UpgradeEventActivity;
import fensano.application.nursing.dayactivity.EventAmountDialog;

import java.util.Date;

public class EventWidget extends BaseWidgetProvider {

    private EventNotifier notifier = EventNotifier.getInstance();

    /**
     * Creates a new event entry and updates the widget.
     *
     * @param profileId The profile ID.
     * @param eventId   The event ID.
     */
    public static void addEventAndRefresh(long profileId, long eventId) {
        // One Date is shared so that the stored entry and the notifier's checked time match
        // exactly.
        Date currentDate = new Date();

        EventEntry eventEntry = new EventEntry(-1L, profileId, currentDate, eventId, 0.0);
        // The entry is built with id -1 and amount 0.0; insertEntry returns the id that is
        // actually stored, and the amount dialog later receives that id.
        long id = EventDatabase.getInstance().insertEntry(eventEntry, true);

        EventNotifier.getInstance().setEventChecked(EventDatabase.getInstance().getEventTypeById(eventId), currentDate);

        // Update widget
        Context context = MyApplication.getAppContext();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Uses all widget ids of this provider, so the list view of each instance reloads and
        // shows the new entry.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager
                        .getAppWidgetIds(new ComponentName(context, EventWidget.class)),
                R.id.Widget_ButtonListView);

        // Open the dialog if event has amount
        if (EventDatabase.getInstance().getEventTypeById(eventId).getVisibility() == 1) {
            EventAmountDialog.start(MyApplication.getAppContext(), RequestCode.AddEvent, id);
        }
    }

    @Override
    protected synchronized boolean dispatchAction(WidgetAction action, Intent intent) {
        if (action.isAction("EventClicked")) {
            if (LicenseManager.getInstance().isAllowed(BillingFeature.Event)) {
                long id = intent.getLongExtra("Id", -1L);
                // A missing "Id" extra reads as -1 and is ignored, as is any other negative id.
                if (id >= 0) {
                    addEventAndRefresh(action.getProfileId(), id);
                }
            } else {
                // Show an dialog that the full version is needed to use this
                // feature.
                UpgradeEventActivity.startIfNeeded(MyApplication.getAppContext());
            }
        } else if (action.isAction("AddEvent")) {
            // Unlike EventClicked, this path does no license check and takes the event id from the
            // action itself.
            addEventAndRefresh(action.getProfileId(), action.getExtraId());
        }

        return super.dispatchAction(action,
                intent);
    }

    @Override
    protected boolean isOwnAction(WidgetAction action) {
        return action.isAction("EventClicked");
    }
}
