/*
 * Composite store for pumping, built on PumpingRepository; getInstance creates one shared instance
 * on first use and reuses it.
 */
package app.data2;

import app.entry.EntryType;

public class PumpingCompositeStore extends CompositeStore {
    private static PumpingCompositeStore instance;

    public static PumpingCompositeStore getInstance() {
        if(instance == null)
            instance = new PumpingCompositeStore();
        return instance;
    }

    public PumpingCompositeStore() {
        super(PumpingRepository.getInstance(), EntryType.CompositePumping);
    }
}
