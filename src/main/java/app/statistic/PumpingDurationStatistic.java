/*
 * Describes pumping time for the side given at construction, which sets both the name suffix and
 * the accent color; values are formatted as durations.
 */
package app.statistic;

import app.entry.EntryType;
import app.ui.ThemeColors;

import fensano.application.nursing.R;

/**
 * Pumping time in seconds for one side, or for all pumping with Pumping_Both.
 */
public class PumpingDurationStatistic extends DataEntry {

    /**
     * Must not be null, because getName calls getSideLabel on it.
     */
    private final EntryType side;

    public PumpingDurationStatistic(String key, EntryType side) {
        super(key);
        this.side = side;
    }

    @Override
    public String getName() {
        // trim removes the trailing space when the side label is empty, so an empty label gives
        // only the pumping label before the duration word is added.
        String label = (getString(R.string.label_pumping) + " " + side.getSideLabel()).trim();
        return durationName(label);
    }

    @Override
    public String getGroup() {
        return "PumpingDuration";
    }

    @Override
    public int getColor() {
        // Accent rather than main color, keeping the time apart from the PumpingStatistic volume
        // of the same side.
        return ThemeColors.getInstance().getAccentColor(side);
    }

    @Override
    public String formatValue(double value) {
        return formatDuration(value);
    }
}
