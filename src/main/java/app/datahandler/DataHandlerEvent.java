/*
 * Builds event bundles: a profile's composites, the earliest end time, the current and latest
 * event, a count per event type and the profile's event types. Each type is taken from the first
 * child of a composite. A bundle is stale when counting its entries again gives counts that differ
 * from the stored ones. The start-object hooks do nothing here.
 */
package app.datahandler;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.data.Entry;
import app.data2.EventCompositeStore;
import app.data2.EventDatabase;
import app.entry.CompositeEntry;
import app.entry.EntryCategory;
import app.entry.EventEntry;
import app.entry.EventType2;
import app.settings.SettingsManager;

public class DataHandlerEvent extends DataHandlerBase {

    private EventDatabase eventDb;
    private EventCompositeStore eventTypeDb;

    public DataHandlerEvent() {
        super(EntryCategory.Event);
        eventDb = EventDatabase.getInstance();
        eventTypeDb = EventCompositeStore.getInstance();
    }

    @Override
    protected void persistEntry(Entry entry) {

    }

    /**
     * Counts are keyed by the first child of each composite, so every composite must have an
     * EventEntry as child 0. The result is false only when types and counts match the stored counts
     * exactly; any difference gives true.
     */
    @Override
    protected boolean isResultStale(EntryBundle bundle) {
        FoodBundle result = (FoodBundle)bundle;

        // Count the event types for entries
        Map<EventType2, Integer> entryCounts = new HashMap<>();
        for (CompositeEntry compositeEntry : bundle.getEntries()) {
            EventEntry eventEntry = (EventEntry)compositeEntry.getChildren().get(0);
            EventType2 event = eventEntry.getType2();

            int count = 1;
            if (entryCounts.containsKey(event)) {
                count = entryCounts.get(event) + 1;
            }
            entryCounts.put(event, count);
        }

        // Compare with set
        Map<EventType2, Integer> resultCounts = result.getCounts();
        // Example: entries counted as {A: 2, B: 1} against stored {A: 2} differ in size and give
        // true; {A: 2} against {A: 3} passes this check and is caught below.
        if (entryCounts.keySet().size() != resultCounts.keySet().size()) {
            return true;
        }

        for (EventType2 key : entryCounts.keySet()) {
            if (!resultCounts.containsKey(key)) {
                return true;
            }

            // equals compares the Integer values rather than object identity, so counts above the
            // small-integer cache still match.
            if (!entryCounts.get(key).equals(resultCounts.get(key))) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected Entry createEntry(long profileId) {
        return null;
    }

    @Override
    protected FoodBundle buildResult(long profileId) {
        FoodBundle result = new FoodBundle();

        List<CompositeEntry> entries;
        // In current-day mode only composites up to now are loaded.
        if (SettingsManager.getInstance().getBoolean(SettingsManager.showOnlyCurrentDayInDayViewKey)) {
            entries = eventTypeDb.getCompositesUntil(profileId, new Date());
        } else {
            entries = eventTypeDb.getComposites(profileId);
        }
        result.setEntries(entries);

        // Get first date
        Date firstDate = new Date();
        // Starts at now and keeps the earliest end time of non-editable composites; with none, the
        // date stays now, so needsRefresh's one-day check does not fire.
        for (CompositeEntry composite : entries) {
            if (!composite.isEditable() && composite.getEndTime().before(firstDate)) {
                firstDate = composite.getEndTime();
            }
        }
        result.setDate(firstDate);


        result.setStartEntry(eventDb.findCurrent(profileId));
        result.setEndEntry(eventDb.findLatest(profileId));

        HashMap<EventType2, Integer> resultCounts = new HashMap<EventType2, Integer>();
        // Uses the same counting as isResultStale; if the two drift apart, every refresh would
        // report the bundle as stale.
        for (CompositeEntry composite : entries) {
            EventEntry eventEntry = (EventEntry)composite.getChildren().get(0);
            EventType2 type = eventEntry.getType2();

            int count = 1;
            if (resultCounts.containsKey(type)) {
                count = resultCounts.get(type) + 1;
            }
            resultCounts.put(type, count);
        }
        result.setCounts(resultCounts);
        result.setItems(eventDb.getEventTypes(profileId));


        return result;
    }


}
