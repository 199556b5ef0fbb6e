/*
 * Builds a new feeding, breastfeeding, pumping or sleeping entry from the given one and, when
 * adjustDate is set, shifts the new entry's start time by one shared rule. With resetAtDayChange
 * set, a start not on today's date moves to midnight after its own day. Otherwise a start more
 * than 24 hours before now is raised to exactly 24 hours before now.
 */
package app.datahandler;

import java.util.Calendar;
import java.util.Date;

import app.entry.BreastfeedingEntry;
import app.entry.FeedingEntry;
import app.entry.PumpingEntry;
import app.entry.SleepingEntry;
import app.util2.DateHelper;

public class DateAdjuster {

    /**
     * Returns the input itself when no rule applies. Example with reset on: a start at 22:30 two
     * days ago becomes 00:00:00 yesterday. Milliseconds are not cleared, so they carry over from
     * the input, and a future date on another day moves forward the same way.
     */
    protected static Date adjustDate(Date input, boolean resetAtDayChange) {
        Date adjusted = input;
        Date now = new Date();
        if (resetAtDayChange) {
            if (!DateHelper.getInstance().isSameDay(input, now)) {
                // Move to the start of the next day if the date is not today
                Calendar c = Calendar.getInstance();
                c.setTime(input);
                c.add(Calendar.DAY_OF_YEAR, 1);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                adjusted = c.getTime();
            }
        } else {
            // Clamp to the last 24 hours
            Calendar c = Calendar.getInstance();
            c.setTime(now);
            // Example without reset: at 10:00 now the floor is 10:00 yesterday, so a start at
            // 08:00 yesterday becomes 10:00 yesterday, while later starts pass through unchanged.
            c.add(Calendar.HOUR_OF_DAY, -24);
            if (adjusted.before(c.getTime())) {
                adjusted = c.getTime();
            }
        }
        return adjusted;
    }

    public static FeedingEntry adjustMeasurement(FeedingEntry entry, boolean resetAtDayChange, boolean adjustDate) {
        FeedingEntry adjusted = new FeedingEntry(entry);
        if (adjustDate) {
            adjusted.setStartTime(adjustDate(adjusted.getStartTime(), resetAtDayChange));
        }
        return adjusted;
    }

    public static BreastfeedingEntry adjustTemperature(BreastfeedingEntry entry, boolean resetAtDayChange, boolean adjustDate) {
        BreastfeedingEntry adjusted = new BreastfeedingEntry(entry);
        if (adjustDate) {
            adjusted.setStartTime(adjustDate(adjusted.getStartTime(), resetAtDayChange));
        }
        return adjusted;
    }

    public static PumpingEntry adjustPumpingEntry(PumpingEntry entry, boolean resetAtDayChange, boolean adjustDate) {
        PumpingEntry adjusted = new PumpingEntry(entry);
        if (adjustDate) {
            adjusted.setStartTime(adjustDate(adjusted.getStartTime(), resetAtDayChange));
        }
        return adjusted;
    }

    public static SleepingEntry adjustSleepEntry(SleepingEntry entry, boolean resetAtDayChange, boolean adjustDate) {
        SleepingEntry adjusted = new SleepingEntry(entry);
        if (adjustDate) {
            adjusted.setStartTime(adjustDate(adjusted.getStartTime(), resetAtDayChange));
        }
        return adjusted;
    }

}
