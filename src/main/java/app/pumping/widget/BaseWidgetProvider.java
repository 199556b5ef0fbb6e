/*
 * Handles broadcasts common to all home-screen widgets. onReceive logs the widget-enabled
 * broadcast, ignores the update broadcast, and turns every other action string into a WidgetAction
 * for handleAction. While the EULA still needs acceptance, actions that a subclass claims through
 * isOwnAction open the EULA screen instead. All other actions go to dispatchAction, which
 * subclasses extend and fall back to. The base dispatch reloads the profile for ToggleProfile and
 * opens the app in one of four session views.
 */
package app.pumping.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import fensano.application.nursing.ApplicationInititalizeActivity;
import fensano.application.nursing.MyApplication;
import fensano.application.nursing.SessionListener;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.activities.CheckEulaActivity;

import app.update.UpdateScheduler;
import app.util2.AppLogger;
import app.util2.TrackingEvent;
import constants.ViewType;

abstract public class BaseWidgetProvider extends AppWidgetProvider {

    abstract protected boolean isOwnAction(WidgetAction actionName);

    /**
     * Returns true when the action was consumed, either by the EULA redirect or by dispatchAction.
     */
    private boolean handleAction(WidgetAction action, Intent intent) {
        if (action == null) {return false;}
        AppLogger.logDebug("BaseWidget::handleAction: " + action);
        if (isOwnAction(action) && CheckEulaActivity.needsEulaAcceptance()) {
            CheckEulaActivity.launch(MyApplication.getAppContext());
            return true;
        }
        return dispatchAction(action, intent);
    }

    /**
     * Synchronized on the provider instance; returns false for any action name it does not
     * recognise.
     */
    synchronized protected boolean dispatchAction(WidgetAction action, Intent intent) {
        if (action.isAction("ToggleProfile")) {
            SessionManager.getInstance().reloadProfile();
            return true;
        }

        SessionListener.SessionType sessionType = null ;
        if (action.isAction("OpenAppNursing")) {
            sessionType = SessionListener.SessionType.Nursing;
        } else if (action.isAction("OpenAppSleeping")) {
            sessionType = SessionListener.SessionType.Sleeping;
        } else if (action.isAction("OpenAppPumping")) {
            sessionType = SessionListener.SessionType.Pumping;
        } else if (action.isAction("OpenAppEvent")) {
            sessionType = SessionListener.SessionType.Event;
        }
        if (sessionType != null) {
            // Opens the app on the day view of the chosen session type.
            ApplicationInititalizeActivity.launch(sessionType, ViewType.DayView);
            return true;
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        final String action = intent.getAction();

        if (action.equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED)) {
            AppLogger.logWithSeverity(TrackingEvent.Functionality, "NewWidgetCreated");
            return;
        }

        if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            // the system update broadcast is ignored here
            return;
        }

        // Action strings may carry profile and extra ids, which WidgetAction splits off from the
        // name.
        WidgetAction widgetAction = new WidgetAction(action);
        handleAction(widgetAction, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        UpdateScheduler.getInstance();
    }

}
