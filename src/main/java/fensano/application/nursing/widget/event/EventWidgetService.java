/*
 * Supplies the event widget's list view: each request gets a new EventListFactory built from the
 * application context and the requesting intent.
 */
package fensano.application.nursing.widget.event;

import android.content.Intent;
import android.widget.RemoteViewsService;

import app.widget.EventListFactory;

public class EventWidgetService extends RemoteViewsService {

    /*
     * (non-Javadoc)
     *
     * @see android.widget.RemoteViewsService#onGetViewFactory(android.content.Intent)
     */
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new EventListFactory(getApplicationContext(), intent);
    }
}
