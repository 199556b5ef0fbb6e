/*
 * Composite store for the event type, built on EventDatabase; getInstance creates one shared
 * instance on first use and reuses it.
 */
package app.data2;

import app.entry.EntryType;

public class EventCompositeStore extends CompositeStore {
    private static EventCompositeStore instance;

    public static EventCompositeStore getInstance() {
        if(instance == null)
            instance = new EventCompositeStore();
        return instance;
    }

    public EventCompositeStore() {
        super(EventDatabase.getInstance(), EntryType.CompositeEvent);
    }
}
