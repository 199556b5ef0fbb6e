package app.statistic;

import app.entry.EntryType;
import app.ui.ThemeColors;

import fensano.application.nursing.R;

/**
 * Pumped volume in ml for one side, or for all pumping with Pumping_Both.
 */
public class PumpingStatistic extends DataEntry {

    private final EntryType side;

    public PumpingStatistic(String key, EntryType side) {
        super(key);
        this.side = side;
    }

    @Override
    public String getName() {
        // Pumping_Both has an empty side label, so the total reads as plain "Pumping (ml)".
        String label = (getString(R.string.label_pumping) + " " + side.getSideLabel()).trim();
        return volumeName(label);
    }

    @Override
    public String getGroup() {
        return "PumpingAmount";
    }

    @Override
    public int getColor() {
        return ThemeColors.getInstance().getColor(side);
    }

    @Override
    public String formatValue(double value) {
        return formatVolume(value);
    }
}
