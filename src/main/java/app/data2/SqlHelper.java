package app.data2;

import app.data.DatabaseRegistry;

import java.util.Calendar;
import java.util.Date;

/**
 * WHERE fragments shared by the Sleeping and Pumping stores, whose rows have StartTime, EndTime
 * (epoch milliseconds) and ConnectionRef columns. FoodStore builds the same fragments itself for
 * Nursing (getAfter, getEndingAfter, getAllDescending). No fragment starts with WHERE or AND; the
 * stores add the joining word.
 */
public class SqlHelper {

    /**
     * Rows that overlap the whole day of date: ending after the last millisecond of the previous
     * day and starting before midnight after the day. For 10 March 14:00 the window runs from
     * 9 March 23:59:59.999 to 11 March 00:00, both bounds strict.
     */
    public String afterDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        long startTime = calendar.getTime().getTime();

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_YEAR, 2);
        long endTime = calendar.getTime().getTime();

        return "EndTime > " + startTime + " AND StartTime < " + endTime;
    }

    /**
     * Rows of one composite. The value is the composite id that CompositeStore.loadComposite
     * passes to getEndingAfter, matched against ConnectionRef (FoodStore matches MealRef).
     */
    public String endingAfter(long compositeRef) {
        return "ConnectionRef = " + compositeRef;
    }

    /**
     * Rows that ended within the last day, as FoodStore.getAllDescending selects them.
     */
    public String all() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -1);

        return "EndTime > " + calendar.getTime().getTime();
    }

    /**
     * Number of rows of the table across all profiles; 0 when the count cannot be read.
     */
    public static int count(String tableName) {
        ResultCursor cursor = DatabaseRegistry.getInstance().getDatabase().queryRaw("SELECT COUNT(*) AS Count FROM " + tableName);

        if (cursor.moveToNext()) {
            return cursor.getInt("Count");
        }

        return 0;
    }

    /**
     * Same as count.
     */
    public static int countRows(String tableName) {
        return count(tableName);
    }
}
