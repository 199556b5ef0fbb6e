/*
 * Composite store for temperature, built on TemperatureRepository, which uses the temperature
 * comment tables; getInstance creates one shared instance and reuses it.
 */
package app.data2;

import app.entry.EntryType;

public class TemperatureCompositeStore extends CompositeStore {
    private static TemperatureCompositeStore instance;

    public static TemperatureCompositeStore getInstance() {
        if(instance == null)
            instance = new TemperatureCompositeStore();
        return instance;
    }

    public TemperatureCompositeStore() {
        super(TemperatureRepository.getInstance(), EntryType.CompositeTemperature);
    }
}
