/*
 * Carries what buildGroup derives from one entry to bindEntry: the flattened entries, rows to
 * show, side durations, side amounts and per-key totals.
 */
package app.ui.factory;

import app.entry.Entry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SectionData {
    public List<Entry> entries;
    public List<Entry> items = new ArrayList<Entry>();

    public int rightDuration = 0;
    public int leftDuration = 0;

    public double leftAmount = 0.0;
    public double rightAmount = 0.0;

    public Map<EntryKey, Double> keyTotals = new HashMap<EntryKey, Double>();
}
