package app.calculator;

import android.util.SparseArray;

import java.util.Calendar;
import java.util.Date;

import app.entry.Entry;

import app.settings2.SummationResult;

import app.statistic.DataEntry;

/**
 * Span clipping and the spreading of values into the 96 cells of a day, shared by the calculators.
 * Durations are counted inside the span only; amounts belong to the span their record starts in,
 * so a range split into days counts each amount once.
 */
final class CalculatorSupport {

    static final int CELL_MINUTES = 15;

    private static final long CELL_MILLIS = CELL_MINUTES * 60 * 1000L;

    private CalculatorSupport() {
    }

    /**
     * A record without an end (still running, or a feeding without end time) ends at its start.
     */
    static Date endOf(Entry record) {
        Date end = record.getEndTime();
        return end == null ? record.getStartTime() : end;
    }

    static boolean startsInSpan(Date time, Date spanStart, Date spanEnd) {
        if (spanStart == null) {
            return true;
        }

        if (time.before(spanStart)) {
            return false;
        }

        return spanEnd == null || time.before(spanEnd);
    }

    /**
     * Seconds of from..to inside the span. Example: 23:30 to 01:00 in the span of the second day
     * gives 3600.
     */
    static double secondsInSpan(Date from, Date to, Date spanStart, Date spanEnd) {
        long start = clipStart(from, spanStart);
        long end = clipEnd(to, spanStart, spanEnd);

        if (end <= start) {
            return 0;
        }

        return (end - start) / 1000d;
    }

    /**
     * Seconds of from..to inside the span per cell of the day.
     */
    static SparseArray<Double> spreadSeconds(Date from, Date to, Date spanStart, Date spanEnd) {
        long start = clipStart(from, spanStart);
        long end = clipEnd(to, spanStart, spanEnd);

        if (end <= start) {
            return new SparseArray<>();
        }

        return spread(start, end, (end - start) / 1000d);
    }

    /**
     * Spreads the amount over the cells in proportion to the time spent in each. Without a
     * duration the whole amount goes to the start cell.
     */
    static SparseArray<Double> spreadAmount(Date from, Date to, double amount) {
        return spread(from.getTime(), to.getTime(), amount);
    }

    /**
     * A null tracker or a value of 0 or less adds nothing.
     */
    static void addTotal(SummationResult result, DataEntry tracker, double value, Entry record) {
        if (tracker == null || value <= 0) {
            return;
        }

        result.add(tracker, value, record);
    }

    /**
     * Adds a scaled copy of the cells, since SummationResult keeps and changes the array it is
     * given. Empty cells are not added, so a tracker without data stays out of getSparseKeys.
     */
    static void addCells(SummationResult result, DataEntry tracker, SparseArray<Double> cells, double factor) {
        if (tracker == null || cells.size() == 0 || factor <= 0) {
            return;
        }

        SparseArray<Double> copy = new SparseArray<>();

        for (int i = 0; i < cells.size(); i++) {
            copy.put(cells.keyAt(i), cells.valueAt(i) * factor);
        }

        result.addSparse(tracker, copy);
    }

    private static long clipStart(Date from, Date spanStart) {
        if (spanStart == null) {
            return from.getTime();
        }

        return Math.max(from.getTime(), spanStart.getTime());
    }

    private static long clipEnd(Date to, Date spanStart, Date spanEnd) {
        if (spanStart == null || spanEnd == null) {
            return to.getTime();
        }

        return Math.min(to.getTime(), spanEnd.getTime());
    }

    private static SparseArray<Double> spread(long from, long to, double total) {
        SparseArray<Double> cells = new SparseArray<>();
        Calendar calendar = Calendar.getInstance();

        if (to <= from) {
            calendar.setTimeInMillis(from);
            put(cells, cellOf(calendar), total);
            return cells;
        }

        double perMilli = total / (to - from);
        long time = from;

        while (time < to) {
            calendar.setTimeInMillis(time);

            // The cell end is taken from the offset inside the cell, so it always lies after time.
            long offset = (calendar.get(Calendar.MINUTE) % CELL_MINUTES) * 60 * 1000L
                    + calendar.get(Calendar.SECOND) * 1000L
                    + calendar.get(Calendar.MILLISECOND);
            long cellEnd = time - offset + CELL_MILLIS;
            long pieceEnd = Math.min(cellEnd, to);

            put(cells, cellOf(calendar), (pieceEnd - time) * perMilli);

            time = pieceEnd;
        }

        return cells;
    }

    /**
     * 0 for 00:00 to 00:14, 95 for 23:45 to 23:59.
     */
    private static int cellOf(Calendar calendar) {
        return (calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)) / CELL_MINUTES;
    }

    private static void put(SparseArray<Double> cells, int cell, double value) {
        cells.put(cell, cells.get(cell, 0.0) + value);
    }
}
