/*
 * Composite store for sleeping, built on SleepingRepository; getInstance creates one shared
 * instance on first use and reuses it.
 */
package app.data2;

import app.entry.EntryType;

public class SleepingCompositeStore extends CompositeStore {
    private static SleepingCompositeStore instance;

    public static SleepingCompositeStore getInstance() {
        if(instance == null)
            instance = new SleepingCompositeStore();
        return instance;
    }

    public SleepingCompositeStore() {
        super(SleepingRepository.getInstance(), EntryType.CompositeSleeping);
    }
}
