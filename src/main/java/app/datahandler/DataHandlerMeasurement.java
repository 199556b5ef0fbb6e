/*
 * Builds a bundle holding only the profile's measurement items; this category keeps no start
 * objects, persists nothing, and its bundles are never reported stale, so only the date check and
 * entry or settings events trigger a rebuild.
 */
package app.datahandler;

import app.data.Entry;
import app.data2.MeasurementRepository;
import app.entry.EntryCategory;

public class DataHandlerMeasurement extends DataHandlerBase {

    private MeasurementRepository measurementDb;

    public DataHandlerMeasurement() {
        super(EntryCategory.Measurement);

        measurementDb = MeasurementRepository.getInstance();
    }

    @Override
    protected void persistEntry(Entry entry) {
    }

    @Override
    protected boolean isResultStale(EntryBundle bundle) {
        return false;
    }

    @Override
    protected Entry createEntry(long profileId) {
        return null;
    }

    @Override
    protected EntryBundle buildResult(long profileId) {
        MeasurementBundle result = new MeasurementBundle();

        result.setItems(measurementDb.getByProfileRef(profileId, true));

        return result;
    }
}
