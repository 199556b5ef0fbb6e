/*
 * Singleton, created on first use, that tracks the current session and view type and routes a
 * requested pair to an activity intent using the "Show*" settings. openView asks buildRoute for a
 * route, and buildRoute may replace both types. openView then starts the intent and passes the
 * replaced values to notifyChanged, so listeners see what was actually opened. The suppressed flag
 * is only stored and read here, under synchronization. reloadProfile moves to the profile the
 * database gives as the one after the current one.
 */
package fensano.application.nursing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.base.RequestCode;
import constants.ViewListener;
import constants.ViewType;
import app.data.DatabaseRegistry;
import app.data2.MainDatabase;
import app.datahandler.DataManager;
import app.entry.NoteEntry;
import app.settings.SettingsManager;
import app.util2.AppLogger;

import fensano.application.nursing.SessionListener.SessionType;
import fensano.application.nursing.activities.TimelineActivity;
import fensano.application.nursing.activities.overviewactivity.OverviewActivity;
import fensano.application.nursing.activities.overviewactivity.OverviewActivityTemperature;
import fensano.application.nursing.dayactivity.DayPageAll;
import fensano.application.nursing.dayactivity.DayPageEvent;
import fensano.application.nursing.dayactivity.DayPageFood;
import fensano.application.nursing.dayactivity.DayPagePumping;
import fensano.application.nursing.dayactivity.DayPageSleeping;
import fensano.application.nursing.dayactivity.DayPageTemperature;
import fensano.application.nursing.measurement.MeasurementGraphHeadActivity;
import fensano.application.nursing.measurement.MeasurementGraphLengthActivity;
import fensano.application.nursing.measurement.MeasurementGraphWeightActivity;
import fensano.application.nursing.measurement.MeasurementListActivity;
import fensano.application.nursing.view.daygraph.DayGraphActivity;
import fensano.application.nursing.view.temperature.TemperatureGraphActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionManager {
    private SessionType currentSessionType = SessionType.Nursing;
    private ViewType currentViewType = ViewType.DayView;
    private Long profileId = null;
    private List<SessionListener> sessionListeners = new ArrayList<>();
    private List<ViewListener> viewListeners = new ArrayList<>();
    /**
     * Only these three types have a key. resolveSessionType looks up every enum value here, so the
     * other four look up a null key.
     */
    private Map<SessionType, String> sessionLabels = new HashMap<>();
    private boolean suppressed = false;

    private static SessionManager instance;

    public static SessionManager getInstance() {
        if (SessionManager.instance == null)
            SessionManager.instance = new SessionManager();

        return SessionManager.instance;
    }

    private SessionManager() {
        sessionLabels.put(SessionType.Nursing, "ShowNursing");
        sessionLabels.put(SessionType.Pumping, "ShowPumping");
        sessionLabels.put(SessionType.Sleeping, "ShowSleeping");

        // Settings must be readable the first time getInstance is called, because the starting
        // session type comes from them.
        currentSessionType = resolveSessionType();
    }

    public void addSessionListener(SessionListener listener) {
        sessionListeners.add(listener);
    }

    public void addViewListener(ViewListener listener) {
        viewListeners.add(listener);
    }

    public long getCurrentProfileId() {
        return DataManager.getInstance().getProfileId();
    }

    public SessionType getSessionType() {
        return currentSessionType;
    }

    public ViewType getViewType() {
        return currentViewType;
    }

    public synchronized boolean isSuppressed() {
        return suppressed;
    }

    public void removeSessionListener(SessionListener listener) {
        sessionListeners.remove(listener);
    }

    public void removeViewListener(ViewListener listener) {
        viewListeners.remove(listener);
    }

    /**
     * The stored types are updated first, then view listeners are called before session listeners,
     * and each group only if its value changed. Passing the current pair again fires no callbacks.
     */
    private void notifyChanged(SessionType sessionType, ViewType viewType) {
        boolean changedSession = false;
        boolean changedView = false;

        if (currentSessionType != sessionType) {
            currentSessionType = sessionType;
            changedSession = true;
        }

        if (currentViewType != viewType) {
            currentViewType = viewType;
            changedView = true;
        }

        if (changedView) {
            for (ViewListener listener : viewListeners) {
                listener.onViewChanged(viewType);
            }
        }

        if (changedSession) {
            for (SessionListener listener : sessionListeners) {
                listener.onSessionChanged(sessionType);
            }
        }
    }

    /**
     * buildRoute works in three steps: it picks the session type from the Show settings, forces
     * the view type into the set that type allows, and maps the pair to an activity.
     */
    private static SessionRoute buildRoute(Context context, ViewType viewType, SessionType sessionType) {
        Intent intent = null;

        boolean many = false;
        // For a single type, "many" is just that type's own Show flag, so a hidden type is swapped
        // for the first shown one. Example: Sleeping requested, ShowSleeping false, ShowNursing
        // true gives Nursing.
        if (sessionType != SessionType.All) {
            String name = "";
            if (sessionType == SessionType.Nursing)
                name = "ShowNursing";
            else if (sessionType == SessionType.Pumping)
                name = "ShowPumping";
            else if (sessionType == SessionType.Sleeping)
                name = "ShowSleeping";
            else if (sessionType == SessionType.Event)
                name = "ShowEvent";
            else if (sessionType == SessionType.Measurement)
                name = "ShowMeasurement";
            else if (sessionType == SessionType.Temperature)
                name = "ShowTemperature";

            many = SettingsManager.getInstance().getBoolean(name);
        } else {
            // For All, only the Nursing, Pumping, Sleeping and Event flags are counted, and fewer
            // than two turns All into one type. Example: only ShowPumping on gives count 1, so the
            // route uses Pumping.
            int count = 0;
            if (SettingsManager.getInstance().getBoolean("ShowNursing"))
                count++;
            if (SettingsManager.getInstance().getBoolean("ShowPumping"))
                count++;
            if (SettingsManager.getInstance().getBoolean("ShowSleeping"))
                count++;
            if (SettingsManager.getInstance().getBoolean("ShowEvent"))
                count++;

            many = count > 1;
        }

        // This check order is Nursing, Pumping, Sleeping, Event, Measurement, Temperature. If no
        // flag is on, the requested type is kept.
        if (!many) {
            if (SettingsManager.getInstance().getBoolean("ShowNursing"))
                sessionType = SessionType.Nursing;
            else if (SettingsManager.getInstance().getBoolean("ShowPumping"))
                sessionType = SessionType.Pumping;
            else if (SettingsManager.getInstance().getBoolean("ShowSleeping"))
                sessionType = SessionType.Sleeping;
            else if (SettingsManager.getInstance().getBoolean("ShowEvent"))
                sessionType = SessionType.Event;
            else if (SettingsManager.getInstance().getBoolean("ShowMeasurement"))
                sessionType = SessionType.Measurement;
            else if (SettingsManager.getInstance().getBoolean("ShowTemperature"))
                sessionType = SessionType.Temperature;
        }

        // Measurement accepts only its four views; any other view becomes Measurement_List.
        if (sessionType == SessionType.Measurement) {
            if (viewType != ViewType.Measurement_List && viewType != ViewType.Measurement_Graph_Length
                    && viewType != ViewType.Measurement_Graph_Weight && viewType != ViewType.Measurement_Graph_Head)
                viewType = ViewType.Measurement_List;
        }

        // Every other type is limited to DayView, GraphView, DayGraphView and Overview, and
        // anything else becomes DayView.
        if (sessionType != SessionType.Measurement) {
            if (viewType != ViewType.DayView && viewType != ViewType.GraphView
                    && viewType != ViewType.DayGraphView && viewType != ViewType.Overview)
                viewType = ViewType.DayView;
        }

        // Temperature also leaves out GraphView. Example: Temperature with GraphView becomes
        // DayView and opens DayPageTemperature.
        if (sessionType == SessionType.Temperature) {
            if (viewType != ViewType.DayView && viewType != ViewType.DayGraphView
                    && viewType != ViewType.Overview)
                viewType = ViewType.DayView;
        }

        if (viewType == ViewType.DayView) {
            if (sessionType == SessionType.All)
                intent = new Intent(context, DayPageAll.class);
            else if (sessionType == SessionType.Nursing)
                intent = new Intent(context, DayPageFood.class);
            else if (sessionType == SessionType.Sleeping)
                intent = new Intent(context, DayPageSleeping.class);
            else if (sessionType == SessionType.Pumping)
                intent = new Intent(context, DayPagePumping.class);
            else if (sessionType == SessionType.Event)
                intent = new Intent(context, DayPageEvent.class);
            else if (sessionType == SessionType.Temperature)
                intent = new Intent(context, DayPageTemperature.class);
        } else if (viewType == ViewType.GraphView) {
            // GraphView goes to one activity whatever the session type.
            intent = new Intent(context, TimelineActivity.class);
        } else if (viewType == ViewType.DayGraphView) {
            if (sessionType == SessionType.Temperature)
                intent = new Intent(context, TemperatureGraphActivity.class);
            else
                intent = new Intent(context, DayGraphActivity.class);
        } else if (viewType == ViewType.Overview) {
            if (sessionType == SessionType.Temperature)
                intent = new Intent(context, OverviewActivityTemperature.class);
            else
                intent = new Intent(context, OverviewActivity.class);
        } else if (viewType == ViewType.Measurement_List) {
            intent = new Intent(context, MeasurementListActivity.class);
        } else if (viewType == ViewType.Measurement_Graph_Weight) {
            intent = new Intent(context, MeasurementGraphWeightActivity.class);
        } else if (viewType == ViewType.Measurement_Graph_Length) {
            intent = new Intent(context, MeasurementGraphLengthActivity.class);
        } else if (viewType == ViewType.Measurement_Graph_Head) {
            intent = new Intent(context, MeasurementGraphHeadActivity.class);
        }

        // The final pair is logged after the substitutions, so the log shows what the route
        // actually resolved to.
        if (intent == null) {
            AppLogger.logError("Session", "getIntent returns null: " + sessionType + " - " + viewType);
        }

        SessionRoute toReturn = new SessionRoute();
        toReturn.intent = intent;
        toReturn.viewType = viewType;
        toReturn.sessionType = sessionType;

        return toReturn;
    }

    /**
     * Enum order is used here (Nursing, Sleeping, Pumping), not buildRoute's order (Nursing,
     * Pumping, Sleeping). With ShowSleeping and ShowPumping both on, this returns Sleeping while
     * buildRoute picks Pumping. If no flag is on, it returns All.
     */
    public SessionType resolveSessionType() {
        List<SessionType> orderedSessions = new ArrayList<>();

        for (SessionType type : SessionType.values()) {
            if (SettingsManager.getInstance().getBoolean(sessionLabels.get(type)))
                orderedSessions.add(type);
        }

        if (!orderedSessions.isEmpty())
            return orderedSessions.get(0);
        else
            return SessionType.All;
    }

    public synchronized void setSuppressed(boolean isSuppressed) {
        this.suppressed = isSuppressed;
    }

    public void openView(Activity activity, ViewType viewType, SessionType sessionType) {
        SessionRoute route = SessionManager.buildRoute(activity, viewType, sessionType);
        // NO_ANIMATION plus overridePendingTransition(0, 0) remove the transition.
        // REORDER_TO_FRONT brings an existing instance of the target activity forward rather than
        // stacking a new one.
        route.intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        route.intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivityForResult(route.intent, RequestCode.Undefined.ordinal());
        activity.overridePendingTransition(0, 0);
        // The route's final types are stored and announced, not the requested ones.
        notifyChanged(route.sessionType, route.viewType);
    }

    public void reloadProfile() {
        MainDatabase database = DatabaseRegistry.getInstance().getDatabase();
        // The current profile is looked up by the id DataManager holds, and the entry the database
        // returns after it becomes the new profile.
        NoteEntry lastProfile = database.getProfile(getCurrentProfileId());
        NoteEntry selectedProfile = database.getNextProfile(lastProfile);

        DataManager.getInstance().setProfile(selectedProfile);
    }
}
