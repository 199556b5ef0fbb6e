package app.calculator;

import java.util.Date;

import app.entry.Entry;
import app.entry.EntryType;

import app.settings2.SummaryRegistry;
import app.settings2.SummationResult;

import app.statistic.DataEntry;

/**
 * Sleeping and crying time under "Sleeping" and "Crying", in seconds.
 */
public class SleepingCryingCalculator implements SummaryCalculator {

    private final SummaryRegistry registry;

    public SleepingCryingCalculator(SummaryRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void accumulate(SummationResult result, Entry record, Date startDate, Date endDate) {
        DataEntry tracker = trackerFor(record);

        if (tracker == null) {
            return;
        }

        double seconds = CalculatorSupport.secondsInSpan(record.getStartTime(), CalculatorSupport.endOf(record), startDate, endDate);

        CalculatorSupport.addTotal(result, tracker, seconds, record);
    }

    @Override
    public void accumulateSparse(SummationResult result, Entry record, Date startDate, Date endDate) {
        DataEntry tracker = trackerFor(record);

        if (tracker == null) {
            return;
        }

        CalculatorSupport.addCells(result, tracker,
                CalculatorSupport.spreadSeconds(record.getStartTime(), CalculatorSupport.endOf(record), startDate, endDate), 1);
    }

    /**
     * Null for records that are neither sleeping nor crying.
     */
    private DataEntry trackerFor(Entry record) {
        if (record.getStartTime() == null) {
            return null;
        }

        if (record.getType() == EntryType.Sleeping) {
            return registry.getTracker("Sleeping");
        } else if (record.getType() == EntryType.Crying) {
            return registry.getTracker("Crying");
        }

        return null;
    }
}
