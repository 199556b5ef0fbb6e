package app.calculator;

import app.entry.Entry;
import app.entry.EntryType;

import app.settings2.SummaryRegistry;

import app.statistic.DataEntry;

/**
 * Sleeping and crying time under "Sleeping" and "Crying", in seconds.
 */
public class SleepingCryingCalculator extends DurationCalculator {

    public SleepingCryingCalculator(SummaryRegistry registry) {
        super(registry);
    }

    @Override
    protected DataEntry trackerFor(Entry record) {
        if (record.getType() == EntryType.Sleeping) {
            return registry.getTracker("Sleeping");
        } else if (record.getType() == EntryType.Crying) {
            return registry.getTracker("Crying");
        }

        return null;
    }
}
