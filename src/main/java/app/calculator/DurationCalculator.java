package app.calculator;

import java.util.Date;

import app.entry.Entry;

import app.settings2.SummaryRegistry;
import app.settings2.SummationResult;

import app.statistic.DataEntry;

/**
 * Time of the records a subclass picks, in seconds, under the tracker it names for each.
 */
abstract class DurationCalculator implements SummaryCalculator {

    protected final SummaryRegistry registry;

    protected DurationCalculator(SummaryRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void accumulate(SummationResult result, Entry record, Date startDate, Date endDate) {
        DataEntry tracker = record.getStartTime() == null ? null : trackerFor(record);

        if (tracker == null) {
            return;
        }

        double seconds = CalculatorSupport.secondsInSpan(record.getStartTime(), CalculatorSupport.endOf(record), startDate, endDate);

        CalculatorSupport.addTotal(result, tracker, seconds, record);
    }

    @Override
    public void accumulateSparse(SummationResult result, Entry record, Date startDate, Date endDate) {
        DataEntry tracker = record.getStartTime() == null ? null : trackerFor(record);

        if (tracker == null) {
            return;
        }

        CalculatorSupport.addCells(result, tracker,
                CalculatorSupport.spreadSeconds(record.getStartTime(), CalculatorSupport.endOf(record), startDate, endDate), 1);
    }

    /**
     * Null for records this calculator does not count.
     */
    protected abstract DataEntry trackerFor(Entry record);
}
