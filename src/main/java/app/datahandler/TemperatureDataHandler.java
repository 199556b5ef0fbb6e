/*
 * Builds the temperature summary for a profile as a FoodItemBundle holding the composites, the
 * current and latest records, and the profile's event types. It never reports a result as stale,
 * creates no open entry and persists nothing.
 */
package app.datahandler;

import java.util.Date;
import java.util.List;

import app.data.Entry;
import app.data2.TemperatureCompositeStore;
import app.data2.TemperatureRepository;
import app.entry.CompositeEntry;
import app.entry.EntryCategory;
import app.settings.SettingsManager;

public class TemperatureDataHandler extends DataHandlerBase {

    private TemperatureRepository measurementStore = TemperatureRepository.getInstance();
    private TemperatureCompositeStore temperatureStore = TemperatureCompositeStore.getInstance();

    public TemperatureDataHandler() {
        super(EntryCategory.Temperature);
    }

    @Override
    protected FoodItemBundle buildResult(long profileId) {
        FoodItemBundle bundle = new FoodItemBundle();

        // Get data
        List<CompositeEntry> entries;
        boolean resetAtDayChange = SettingsManager.getInstance().getBoolean(SettingsManager.showOnlyCurrentDayInDayViewKey);
        if (resetAtDayChange) {
            // Entries up to now
            entries = temperatureStore.getCompositesUntil(profileId, new Date());
        } else {
            // All entries
            entries = temperatureStore.getComposites(profileId);
        }

        bundle.setEntries(entries);

        // Find the earliest time of the non-editable entries
        Date loopDate = new Date();
        // The search starts at the build time, so with no non-editable composite the date stays at
        // now, and editable composites never move it.
        for (CompositeEntry entry : entries) {
            if (!entry.isEditable()) {
                if (entry.getStartTime().before(loopDate)) {
                    loopDate = entry.getStartTime();
                }
            }
        }
        bundle.setDate(loopDate);
        bundle.setStartEntry(measurementStore.findCurrent(profileId));
        bundle.setEndEntry(measurementStore.findLatest(profileId));
        // Unlike the sleep and pumping handlers, this one sets no profile, main entry or last
        // entry, so those fields stay null.
        bundle.setItems(measurementStore.getEventTypes(profileId));

        return bundle;
    }

    @Override
    protected void persistEntry(Entry current) {

    }

    @Override
    protected boolean isResultStale(EntryBundle bundle) {
        // Always false, so this handler never flags a built result as stale.
        return false;
    }

    @Override
    protected Entry createEntry(long profileId) {
        return null;
    }
}
