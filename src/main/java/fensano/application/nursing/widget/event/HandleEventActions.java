/*
 * Activity that handles a widget action string, parsed with WidgetAction, and then closes itself.
 * For the four "OpenApp..." actions it selects the profile whose id the action carries and
 * launches app initialization in the matching session type on the day view. For "AddEvent" it
 * records an event through EventWidget.addEventAndRefresh. Any other action does nothing.
 */
package fensano.application.nursing.widget.event;

import android.content.Intent;
import android.os.Bundle;

import app.base.DbActivity;
import app.datahandler.DataManager;
import app.pumping.widget.WidgetAction;
import constants.ViewType;

import fensano.application.nursing.ApplicationInititalizeActivity;
import fensano.application.nursing.SessionListener.SessionType;

public class HandleEventActions extends DbActivity {

    /*
     * (non-Javadoc)
     *
     * @see app.base.DbActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String action = intent.getAction();

        WidgetAction dataAction = new WidgetAction(action);
        if (dataAction.isAction("OpenAppEvent")) {
            // The profile is set before the launch call, so the chosen profile is already in place
            // when initialization starts.
            DataManager.getInstance().setProfile(DataManager.getInstance().getProfileManager().findProfile(dataAction.getProfileId()));
            ApplicationInititalizeActivity.launch(SessionType.Event, ViewType.DayView);
        } else if (dataAction.isAction("OpenAppNursing")) {
            DataManager.getInstance().setProfile(DataManager.getInstance().getProfileManager().findProfile(dataAction.getProfileId()));
            ApplicationInititalizeActivity.launch(SessionType.Nursing, ViewType.DayView);
        } else if (dataAction.isAction("OpenAppPumping")) {
            DataManager.getInstance().setProfile(DataManager.getInstance().getProfileManager().findProfile(dataAction.getProfileId()));
            ApplicationInititalizeActivity.launch(SessionType.Pumping, ViewType.DayView);
        } else if (dataAction.isAction("OpenAppSleeping")) {
            DataManager.getInstance().setProfile(DataManager.getInstance().getProfileManager().findProfile(dataAction.getProfileId()));
            ApplicationInititalizeActivity.launch(SessionType.Sleeping, ViewType.DayView);
        } else if (dataAction.isAction("AddEvent")) {
            // No license check runs here, unlike the widget's EventClicked path.
            EventWidget.addEventAndRefresh(dataAction.getProfileId(), dataAction.getExtraId());
        }

        // Reached on every path, including unknown actions, so the activity never stays open.
        finish();
    }

}
