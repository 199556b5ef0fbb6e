package app.calculator;

import android.util.SparseArray;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.entry.Entry;
import app.entry.EntryType;
import app.entry.FeedingEntry;
import app.entry.FoodSource;
import app.entry.Supplement;

import app.settings2.SummaryRegistry;
import app.settings2.SummationResult;

import app.statistic.DataEntry;
import app.statistic.FoodStatistic;

/**
 * Feedings by kind: formula, breast milk and water as volume (ml) and time (seconds), and food as
 * the amount of each food in its unit. The food statistics are made here on first use, one per
 * food and unit, and kept so every result of this registry uses the same instance.
 */
public class FoodCalculator implements SummaryCalculator {

    private final SummaryRegistry registry;
    private final Map<String, FoodStatistic> foodStatistics = new HashMap<>();

    public FoodCalculator(SummaryRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void accumulate(SummationResult result, Entry record, Date startDate, Date endDate) {
        if (!isFeeding(record)) {
            return;
        }

        FeedingEntry feeding = (FeedingEntry) record;

        if (feeding.getAmount2() > 0 && CalculatorSupport.startsInSpan(feeding.getStartTime(), startDate, endDate)) {
            CalculatorSupport.addTotal(result, amountTracker(feeding), feeding.getAmount2(), record);
        }

        double seconds = CalculatorSupport.secondsInSpan(feeding.getStartTime(), feeding.getEndTime(), startDate, endDate);

        CalculatorSupport.addTotal(result, durationTracker(feeding.getType()), seconds, record);
    }

    @Override
    public void accumulateSparse(SummationResult result, Entry record, Date startDate, Date endDate) {
        if (!isFeeding(record)) {
            return;
        }

        FeedingEntry feeding = (FeedingEntry) record;

        if (feeding.getAmount2() > 0 && CalculatorSupport.startsInSpan(feeding.getStartTime(), startDate, endDate)) {
            SparseArray<Double> amount = CalculatorSupport.spreadAmount(feeding.getStartTime(), feeding.getEndTime(), feeding.getAmount2());
            CalculatorSupport.addCells(result, amountTracker(feeding), amount, 1);
        }

        DataEntry durationTracker = durationTracker(feeding.getType());

        if (durationTracker != null) {
            SparseArray<Double> seconds = CalculatorSupport.spreadSeconds(feeding.getStartTime(), feeding.getEndTime(), startDate, endDate);
            CalculatorSupport.addCells(result, durationTracker, seconds, 1);
        }
    }

    /**
     * FeedingEntry gives its start time as end time when it has none, so getEndTime is never
     * null here.
     */
    private boolean isFeeding(Entry record) {
        return record instanceof FeedingEntry && record.getStartTime() != null && record.getType() != null
                && record.getType().isFeeding();
    }

    private DataEntry amountTracker(FeedingEntry feeding) {
        EntryType type = feeding.getType();

        if (type == EntryType.Feeding_Formula) {
            return registry.getTracker("FormulaAmount");
        } else if (type == EntryType.Feeding_Mothermilk) {
            return registry.getTracker("MothermilkAmount");
        } else if (type == EntryType.Feeding_Water) {
            return registry.getTracker("WaterAmount");
        } else if (type == EntryType.Feeding_Food) {
            return foodTracker(feeding.getSupplement(), feeding.getFood());
        }

        return null;
    }

    /**
     * Food has no duration statistic, so it gives null.
     */
    private DataEntry durationTracker(EntryType type) {
        if (type == EntryType.Feeding_Formula) {
            return registry.getTracker("FormulaDuration");
        } else if (type == EntryType.Feeding_Mothermilk) {
            return registry.getTracker("MothermilkDuration");
        } else if (type == EntryType.Feeding_Water) {
            return registry.getTracker("WaterDuration");
        }

        return null;
    }

    /**
     * Keyed by the ids, e.g. "Food_3_7" for food 3 in unit 7; a missing food or unit has id -1.
     * Synchronized because calculations for one registry may run on several threads.
     */
    private synchronized FoodStatistic foodTracker(Supplement supplement, FoodSource unit) {
        long supplementId = supplement == null ? -1 : supplement.getId();
        long unitId = unit == null ? -1 : unit.getId();
        String key = "Food_" + supplementId + "_" + unitId;

        FoodStatistic statistic = foodStatistics.get(key);

        if (statistic == null) {
            String foodName = supplement == null ? "" : supplement.getName();
            String unitName = unit == null ? "" : unit.getName();

            statistic = new FoodStatistic(key, foodName, unitName, registry.colorFor(key));
            foodStatistics.put(key, statistic);
        }

        return statistic;
    }
}
