package app.calculator;

import app.entry.Entry;
import app.entry.EntryType;

import app.settings2.SummaryRegistry;

import app.statistic.DataEntry;

/**
 * Nursing time per side under "NursingLeft" and "NursingRight", in seconds.
 */
public class NursingSideCalculator extends DurationCalculator {

    public NursingSideCalculator(SummaryRegistry registry) {
        super(registry);
    }

    @Override
    protected DataEntry trackerFor(Entry record) {
        if (record.getType() == EntryType.Nursing_Left) {
            return registry.getTracker("NursingLeft");
        } else if (record.getType() == EntryType.Nursing_Right) {
            return registry.getTracker("NursingRight");
        }

        return null;
    }
}
