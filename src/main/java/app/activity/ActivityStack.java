/*
 * Keeps a process-wide list of live BaseActivity instances, guarded by the singleton's lock. Each
 * activity registers itself in onCreate and unregisters in onDestroy. finishAllActivities asks
 * every tracked activity to finish. A background thread then polls the list every 100 ms until it
 * is empty and relaunches the start activity with the current session type in the day view.
 */
package app.activity;

import fensano.application.nursing.ApplicationInititalizeActivity;
import fensano.application.nursing.SessionManager;

import constants.ViewType;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {
    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static ActivityStack instance = null;

    private List<BaseActivity> activities = new ArrayList<BaseActivity>();

    public static ActivityStack getInstance() {
        if (instance == null)
            instance = new ActivityStack();
        return instance;
    }

    private ActivityStack() {
    }

    public synchronized void register(BaseActivity baseActivity) {
        activities.add(baseActivity);
    }

    public synchronized void unregister(BaseActivity baseActivity) {
        activities.remove(baseActivity);
    }

    public synchronized List<BaseActivity> getActivities() {
        // Returns a snapshot, so callers such as the polling thread can iterate or test it without
        // holding the lock.
        return new ArrayList<BaseActivity>(activities);
    }

    public void finishAll() {
        // Iterates over a copy because finishing an activity leads to its onDestroy, which removes
        // it from the live list.
        for (BaseActivity activity : new ArrayList<BaseActivity>(activities)) {
            activity.finish();
        }
    }


    public static void finishAllActivities() {
        ActivityStack.getInstance().finishAll();
        // Wait until every activity is gone, then start over in the day view.
        new Thread() {
            @Override
            public void run() {
                // The loop ends only once every activity has reached onDestroy; an interrupt is
                // printed and the wait goes on.
                while (!ActivityStack.getInstance().getActivities().isEmpty()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                ApplicationInititalizeActivity.launch(SessionManager.getInstance().getSessionType(), ViewType.DayView);
            }
        }.start();
    }

}
