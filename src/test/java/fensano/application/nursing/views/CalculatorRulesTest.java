package fensano.application.nursing.views;

import static org.junit.Assert.assertEquals;

import android.util.SparseArray;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Date;

import app.calculator.SummaryCalculator;
import app.entry.BreastfeedingEntry;
import app.entry.Entry;
import app.entry.EntryType;
import app.entry.FeedingEntry;
import app.entry.PumpingEntry;
import app.settings2.SummaryRegistry;
import app.settings2.SummationResult;
import fensano.application.nursing.FreshInstall;

/** The calculators' rules, on the span of one day as the overview sums it (D = 3 days ago, 0:00 to 24:00). */
@RunWith(FreshInstall.class)
public class CalculatorRulesTest {

    private final SummaryRegistry registry = new SummaryRegistry();
    private final SummationResult result = new SummationResult(registry);
    private final Date start = TimelineTest.at(3, 0);
    private final Date end = TimelineTest.at(2, 0);

    /** Every record to every calculator, as SummaryBuilder feeds them. */
    private void sum(Entry... records) {
        for (Entry record : records) {
            for (SummaryCalculator calculator : registry.getCalculators()) {
                calculator.accumulate(result, record, start, end);
                calculator.accumulateSparse(result, record, start, end);
            }
        }
    }

    private static Date at(int hour, int minute) {
        return new Date(TimelineTest.at(3, hour).getTime() + minute * 60000L);
    }

    /** Times count inside the span only; an amount belongs to the span its record starts in. */
    @Test
    public void clippingToTheSpan() {
        sum(new BreastfeedingEntry(-1, 1, at(-1, 30), at(1, 0), EntryType.Nursing_Left, -1),
                new BreastfeedingEntry(-1, 1, at(23, 0), at(26, 0), EntryType.Nursing_Right, -1),
                new PumpingEntry(-1, 1, at(-1, 0), at(0, 30), EntryType.Pumping_Left, 100, -1),
                new BreastfeedingEntry(-1, 1, at(25, 0), at(26, 0), EntryType.Nursing_Left, -1));
        assertEquals(3600, result.getTotalByName("NursingLeft"), 0.001);
        assertEquals(3600, result.getTotalByName("NursingRight"), 0.001);
        assertEquals(7200, result.getTotalByName("Nursing"), 0.001);
        assertEquals(1800, result.getTotalByName("PumpingLeftDuration"), 0.001);
        assertEquals(0, result.getTotalByName("PumpingAmount"), 0.001);
    }

    /** Each side has its own total; pumping both sides counts its time for each side and half its volume. */
    @Test
    public void sides() {
        sum(new BreastfeedingEntry(-1, 1, at(8, 0), at(8, 5), EntryType.Nursing_Left, -1),
                new BreastfeedingEntry(-1, 1, at(8, 5), at(8, 15), EntryType.Nursing_Right, -1),
                new PumpingEntry(-1, 1, at(9, 0), at(9, 10), EntryType.Pumping_Both, 80, -1),
                new PumpingEntry(-1, 1, at(10, 0), at(10, 5), EntryType.Pumping_Right, 30, -1));
        assertEquals(300, result.getTotalByName("NursingLeft"), 0.001);
        assertEquals(600, result.getTotalByName("NursingRight"), 0.001);
        assertEquals(110, result.getTotalByName("PumpingAmount"), 0.001);
        assertEquals(40, result.getTotalByName("PumpingLeftAmount"), 0.001);
        assertEquals(70, result.getTotalByName("PumpingRightAmount"), 0.001);
        assertEquals(600, result.getTotalByName("PumpingLeftDuration"), 0.001);
        assertEquals(900, result.getTotalByName("PumpingRightDuration"), 0.001);
        assertEquals(900, result.getTotalByName("PumpingDuration"), 0.001);
    }

    /**
     * Cell n holds 00:00 + n quarter hours: time inside the span goes to the cells it covers, an
     * amount (of a record starting in the span) to the cells of its whole time, in proportion.
     */
    @Test
    public void quarterHourCells() {
        sum(new BreastfeedingEntry(-1, 1, at(10, 10), at(10, 40), EntryType.Nursing_Left, -1),
                new FeedingEntry(-1, EntryType.Feeding_Formula, 1, at(23, 50), at(24, 20), null, null, 90, -1));
        SparseArray<Double> left = result.getSparse(registry.getTracker("NursingLeft"));
        assertEquals(3, left.size());
        assertEquals(300, left.get(40), 0.001);
        assertEquals(900, left.get(41), 0.001);
        assertEquals(600, left.get(42), 0.001);
        SparseArray<Double> formula = result.getSparse(registry.getTracker("FormulaAmount"));
        assertEquals(30, formula.get(95), 0.001);
        assertEquals(45, formula.get(0), 0.001);
        assertEquals(15, formula.get(1), 0.001);
        assertEquals(600, result.getSparse(registry.getTracker("FormulaDuration")).get(95), 0.001);
    }
}
