package app.graph;

import app.settings2.SummationResult;
import app.statistic.DataEntry;
import app.statistic.FoodStatistic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Bars of the nursing and feeding summary: nursing time per side, breast milk, formula and water
 * as volume and time, then each food in its unit by name.
 */
public class NursingGraphWriter extends BarGraphWriter {

    @Override
    protected List<BarValue> collectValues(SummationResult result, double divisor) {
        List<BarValue> values = new ArrayList<>();
        addTrackers(values, result, divisor, "NursingLeft", "NursingRight",
                "MothermilkAmount", "MothermilkDuration",
                "FormulaAmount", "FormulaDuration",
                "WaterAmount", "WaterDuration");

        // Food statistics are made per food and unit while summing, so they are found among the
        // result's keys rather than by name.
        List<DataEntry> foods = new ArrayList<>();
        for (DataEntry tracker : result.getTrackedKeys()) {
            if (tracker instanceof FoodStatistic) {
                foods.add(tracker);
            }
        }
        Collections.sort(foods, new Comparator<DataEntry>() {
            @Override
            public int compare(DataEntry a, DataEntry b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        for (DataEntry food : foods) {
            addTracker(values, result, food, divisor);
        }
        return values;
    }
}
