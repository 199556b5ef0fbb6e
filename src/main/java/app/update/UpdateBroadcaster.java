/*
 * Shares one lazily created instance that passes the updating state to each registered listener.
 * Listeners are kept in a HashSet, so one listener added twice is called once, and the order of
 * calls is not defined.
 */
package app.update;

import java.util.HashSet;
import java.util.Set;

public class UpdateBroadcaster {
   
    private static UpdateBroadcaster instance;
    private Set<UpdateListener> listeners = new HashSet<>();

    public static synchronized UpdateBroadcaster getInstance(){
        if(instance == null){
            instance = new UpdateBroadcaster();
        }
        return instance;
    }

    public void notifyUpdating(boolean loading){
        for(UpdateListener listener : listeners){
            listener.onUpdatingChanged(loading);
        }
    }

    public void addListener(UpdateListener l){
        listeners.add(l);
    }

    public void removeListener(UpdateListener l){
        listeners.remove(l);
    }
}
