/*
 * Describes the time spent on bottle feedings of breast milk, named with the duration word and
 * formatted as a duration.
 */
package app.statistic;

import app.entry.EntryType;
import app.ui.ThemeColors;

import fensano.application.nursing.R;

/**
 * Time spent on bottle feedings of breast milk, in seconds.
 */
public class MothermilkDurationStatistic extends DataEntry {

    public MothermilkDurationStatistic(String key) {
        super(key);
    }

    @Override
    public String getName() {
        return durationName(getString(R.string.label_mothermilk));
    }

    @Override
    public String getGroup() {
        return "FeedingDuration";
    }

    @Override
    public int getColor() {
        // The accent color sets this duration apart from MothermilkStatistic, which draws the
        // volume of the same feeding kind in the main color.
        return ThemeColors.getInstance().getAccentColor(EntryType.Feeding_Mothermilk);
    }

    @Override
    public String formatValue(double value) {
        return formatDuration(value);
    }
}
