/*
 * Describes water feeding time, named with the water label plus the duration word and formatted as
 * a duration.
 */
package app.statistic;

import app.entry.EntryType;
import app.ui.ThemeColors;

import fensano.application.nursing.R;

/**
 * Time spent on water feedings, in seconds.
 */
public class WaterDurationStatistic extends DataEntry {

    public WaterDurationStatistic(String key) {
        super(key);
    }

    @Override
    public String getName() {
        return durationName(getString(R.string.label_water));
    }

    @Override
    public String getGroup() {
        return "FeedingDuration";
    }

    @Override
    public int getColor() {
        // Accent color, so the duration stands apart from the WaterStatistic volume, which uses
        // the main color.
        return ThemeColors.getInstance().getAccentColor(EntryType.Feeding_Water);
    }

    @Override
    public String formatValue(double value) {
        return formatDuration(value);
    }
}
