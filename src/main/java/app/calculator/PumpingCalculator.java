package app.calculator;

import android.util.SparseArray;

import java.util.Date;

import app.entry.Entry;
import app.entry.EntryCategory;
import app.entry.EntryType;
import app.entry.PumpingEntry;

import app.settings2.SummaryRegistry;
import app.settings2.SummationResult;

/**
 * Pumped volume (ml) and pumping time (seconds), in total and per side. A Pumping_Both session
 * counts its full time for each side and half its volume for each side, so the side volumes add
 * up to the total volume.
 */
public class PumpingCalculator implements SummaryCalculator {

    private final SummaryRegistry registry;

    public PumpingCalculator(SummaryRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void accumulate(SummationResult result, Entry record, Date startDate, Date endDate) {
        if (!isPumping(record)) {
            return;
        }

        PumpingEntry pumping = (PumpingEntry) record;
        EntryType type = pumping.getType();

        double seconds = CalculatorSupport.secondsInSpan(pumping.getStartTime(), CalculatorSupport.endOf(pumping), startDate, endDate);
        double amount = CalculatorSupport.startsInSpan(pumping.getStartTime(), startDate, endDate) ? pumping.getAmount3() : 0;
        double sideShare = sideShare(type);

        CalculatorSupport.addTotal(result, registry.getTracker("PumpingDuration"), seconds, record);
        CalculatorSupport.addTotal(result, registry.getTracker("PumpingAmount"), amount, record);

        if (type.isLeftSide()) {
            CalculatorSupport.addTotal(result, registry.getTracker("PumpingLeftDuration"), seconds, record);
            CalculatorSupport.addTotal(result, registry.getTracker("PumpingLeftAmount"), amount * sideShare, record);
        }

        if (type.isRightSide()) {
            CalculatorSupport.addTotal(result, registry.getTracker("PumpingRightDuration"), seconds, record);
            CalculatorSupport.addTotal(result, registry.getTracker("PumpingRightAmount"), amount * sideShare, record);
        }
    }

    @Override
    public void accumulateSparse(SummationResult result, Entry record, Date startDate, Date endDate) {
        if (!isPumping(record)) {
            return;
        }

        PumpingEntry pumping = (PumpingEntry) record;
        EntryType type = pumping.getType();

        SparseArray<Double> seconds = CalculatorSupport.spreadSeconds(pumping.getStartTime(), CalculatorSupport.endOf(pumping), startDate, endDate);
        SparseArray<Double> amount = new SparseArray<>();

        if (pumping.getAmount3() > 0 && CalculatorSupport.startsInSpan(pumping.getStartTime(), startDate, endDate)) {
            amount = CalculatorSupport.spreadAmount(pumping.getStartTime(), CalculatorSupport.endOf(pumping), pumping.getAmount3());
        }

        double sideShare = sideShare(type);

        CalculatorSupport.addCells(result, registry.getTracker("PumpingDuration"), seconds, 1);
        CalculatorSupport.addCells(result, registry.getTracker("PumpingAmount"), amount, 1);

        if (type.isLeftSide()) {
            CalculatorSupport.addCells(result, registry.getTracker("PumpingLeftDuration"), seconds, 1);
            CalculatorSupport.addCells(result, registry.getTracker("PumpingLeftAmount"), amount, sideShare);
        }

        if (type.isRightSide()) {
            CalculatorSupport.addCells(result, registry.getTracker("PumpingRightDuration"), seconds, 1);
            CalculatorSupport.addCells(result, registry.getTracker("PumpingRightAmount"), amount, sideShare);
        }
    }

    private boolean isPumping(Entry record) {
        return record instanceof PumpingEntry && record.getStartTime() != null && record.getType() != null
                && record.getType().getCategory() == EntryCategory.Pumping;
    }

    private double sideShare(EntryType type) {
        return type == EntryType.Pumping_Both ? 0.5 : 1;
    }
}
