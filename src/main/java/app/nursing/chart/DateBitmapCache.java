/*
 * Process-wide store of rendered day bitmaps, keyed by the start of their day. Every lookup and
 * store normalizes its date this way, so any time within a day hits the same entry. datesAround
 * produces the window of days to keep, and store drops bitmaps outside the window it is given.
 * reset empties the cache when the scale changes or when forced.
 */
package app.nursing.chart;

import android.graphics.Bitmap;

import app.util2.DateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DateBitmapCache {

    public static int rangeDays = 100;
    private static DateBitmapCache instance = null;

    private Map<Date, Bitmap> bitmaps = new HashMap<>();
    private int cachedScale = -1;

    private DateBitmapCache() { }

    public static DateBitmapCache getInstance() {
        if (instance == null)
            instance = new DateBitmapCache();
        return instance;
    }

    /**
     * The new bitmap is dropped too if its own day is not in requestedDates. Keys are compared by
     * equality, so the list has to hold start-of-day dates such as those from datesAround.
     */
    public synchronized void store(List<Date> requestedDates, Date date, Bitmap bitmap) {
        Date startOfDay = DateHelper.getInstance().startOfDay(date);
        bitmaps.put(startOfDay, bitmap);
        // remove elements that aren't requested anymore
        if (requestedDates != null) {
            Set<Date> keys = new HashSet<>(bitmaps.keySet());
            for (Date d : keys) {
                if (!requestedDates.contains(d))
                    bitmaps.remove(d);
            }
        }
    }

    public synchronized boolean has(Date date) {
        date = DateHelper.getInstance().startOfDay(date);
        return bitmaps.containsKey(date);
    }

    public synchronized Bitmap getBitmap(Date date) {
        date = DateHelper.getInstance().startOfDay(date);
        if (bitmaps.containsKey(date))
            return bitmaps.get(date);
        return null;
    }


    /**
     * Returns 1 + 2 * rangeDays dates ordered outward from the center (center, -1, +1, -2, +2 and
     * so on), so a caller working in list order renders the nearest days first; with 100 this is
     * 201 days.
     */
    public List<Date> datesAround(Date centerDate) {
        centerDate = DateHelper.getInstance().startOfDay(centerDate);
        List<Date> dates = new ArrayList<>();
        dates.add(centerDate);
        Calendar backward = Calendar.getInstance();
        backward.setTime(centerDate);
        Calendar forward = Calendar.getInstance();
        forward.setTime(centerDate);
        for (int i = 0; i < rangeDays; i++) {
            backward.add(Calendar.DAY_OF_YEAR, -1);
            dates.add(backward.getTime());
            forward.add(Calendar.DAY_OF_YEAR, 1);
            dates.add(forward.getTime());
        }
        return dates;
    }


    public synchronized void reset(int scale, boolean force) {
        // cachedScale starts at -1, so the first call with any other scale clears the cache.
        if (!force && this.cachedScale == scale)
            return;

        this.cachedScale = scale;
        bitmaps.clear();
    }
}
