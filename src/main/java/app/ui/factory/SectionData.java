package app.ui.factory;

import app.entry.Entry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Result of buildGroup: items become detail rows, entries feed the summary.
 */
public class SectionData {
    public List<Entry> entries;
    public List<Entry> items = new ArrayList<Entry>();

    public int rightAmount = 0;
    public int leftAmount = 0;

    public double leftDuration = 0.0;
    public double rightDuration = 0.0;

    public Map<EntryKey, Double> keyTotals = new HashMap<EntryKey, Double>();
}
