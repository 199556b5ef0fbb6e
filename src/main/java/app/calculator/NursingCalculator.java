package app.calculator;

import java.util.Date;

import app.entry.Entry;

import app.settings2.SummaryRegistry;
import app.settings2.SummationResult;

import app.statistic.DataEntry;

/**
 * Nursing time of both sides under "Nursing", in seconds, so it equals NursingLeft plus
 * NursingRight.
 */
public class NursingCalculator implements SummaryCalculator {

    private final SummaryRegistry registry;

    public NursingCalculator(SummaryRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void accumulate(SummationResult result, Entry record, Date startDate, Date endDate) {
        if (!isNursing(record)) {
            return;
        }

        double seconds = CalculatorSupport.secondsInSpan(record.getStartTime(), CalculatorSupport.endOf(record), startDate, endDate);

        CalculatorSupport.addTotal(result, tracker(), seconds, record);
    }

    @Override
    public void accumulateSparse(SummationResult result, Entry record, Date startDate, Date endDate) {
        if (!isNursing(record)) {
            return;
        }

        CalculatorSupport.addCells(result, tracker(),
                CalculatorSupport.spreadSeconds(record.getStartTime(), CalculatorSupport.endOf(record), startDate, endDate), 1);
    }

    private boolean isNursing(Entry record) {
        return record.getStartTime() != null && record.getType() != null && record.getType().isNursing();
    }

    private DataEntry tracker() {
        return registry.getTracker("Nursing");
    }
}
