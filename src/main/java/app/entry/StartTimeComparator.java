/*
 * Orders entries by ascending start time, with equal times comparing as 0; both start times must
 * be non-null.
 */
package app.entry;

import java.util.Comparator;

public class StartTimeComparator implements Comparator<Entry> {
    @Override
    public int compare(Entry x, Entry y) {
        if (y.getStartTime().after(x.getStartTime())) {
            return -1;
        } else if (y.getStartTime().before(x.getStartTime())) {
            return 1;
        }
        return 0;
    }
}
