/*
 * Result of buildRoute: the intent to start plus the session and view type that were actually
 * chosen.
 */
package fensano.application.nursing;

import android.content.Intent;

import constants.ViewType;

import fensano.application.nursing.SessionListener.SessionType;

public class SessionRoute {
    public Intent intent = null;
    public SessionType sessionType = SessionType.All;
    public ViewType viewType = ViewType.DayView;
}
