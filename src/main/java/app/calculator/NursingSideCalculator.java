package app.calculator;

import java.util.Date;

import app.entry.Entry;
import app.entry.EntryType;

import app.settings2.SummaryRegistry;
import app.settings2.SummationResult;

import app.statistic.DataEntry;

/**
 * Nursing time per side under "NursingLeft" and "NursingRight", in seconds.
 */
public class NursingSideCalculator implements SummaryCalculator {

    private final SummaryRegistry registry;

    public NursingSideCalculator(SummaryRegistry registry) {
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
     * Null for records that are not nursing.
     */
    private DataEntry trackerFor(Entry record) {
        if (record.getStartTime() == null) {
            return null;
        }

        if (record.getType() == EntryType.Nursing_Left) {
            return registry.getTracker("NursingLeft");
        } else if (record.getType() == EntryType.Nursing_Right) {
            return registry.getTracker("NursingRight");
        }

        return null;
    }
}
