package app.statistic;

import app.ui.ThemeColors;

import fensano.application.nursing.R;

/**
 * Nursing time of both sides together, in seconds: the sum of NursingLeft and NursingRight.
 */
public class NursingStatistic extends DataEntry {

    public NursingStatistic(String key) {
        super(key);
    }

    @Override
    public String getName() {
        return getString(R.string.label_breastfeeding);
    }

    @Override
    public String getGroup() {
        return "Nursing";
    }

    @Override
    public int getColor() {
        return ThemeColors.getInstance().getPrimaryColor();
    }

    @Override
    public String formatValue(double value) {
        return formatDuration(value);
    }
}
