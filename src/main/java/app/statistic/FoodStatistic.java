package app.statistic;

import app.util2.TextFormatter;

import fensano.application.nursing.R;

/**
 * Amount of one food in one of its units, e.g. carrots in spoons. FoodCalculator creates one per
 * food and unit, so amounts in different units are never added together.
 */
public class FoodStatistic extends DataEntry {

    private final String foodName;
    private final String unitName;
    private final int color;

    public FoodStatistic(String key, String foodName, String unitName, int color) {
        super(key);
        this.foodName = foodName == null ? "" : foodName;
        this.unitName = unitName == null ? "" : unitName;
        this.color = color;
    }

    @Override
    public String getName() {
        String name = foodName.isEmpty() ? getString(R.string.label_food) : foodName;

        if (unitName.isEmpty()) {
            return name;
        }

        return name + " (" + unitName + ")";
    }

    /**
     * Foods measured in the same unit share a scale.
     */
    @Override
    public String getGroup() {
        return "Food_" + unitName;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public String formatValue(double value) {
        String number = TextFormatter.getShortFormat().format(value);

        if (unitName.isEmpty()) {
            return number;
        }

        return number + " " + unitName;
    }
}
