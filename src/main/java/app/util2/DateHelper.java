/*
 * Provides date and duration helpers: converting intervals to whole seconds or days, building
 * localized duration text, formatting dates with fixed patterns or the device's date and time
 * formats, and parsing the export timestamp format. The pattern formatters and unit labels are
 * static and shared. The labels are only filled when the constructor calls loadLabels, so
 * getInstance must run before the static duration formatters produce unit text. Until then, those
 * formatters append empty labels.
 */
package app.util2;

import android.text.format.DateFormat;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateHelper {
    /**
     * Created lazily by getInstance; creating it is what loads the unit labels.
     */
    private static DateHelper instance = null;

    private static SimpleDateFormat dateTimeMinuteFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    private static SimpleDateFormat compactDateFormat = new SimpleDateFormat("ddMMyyyy");
    private static SimpleDateFormat dateTimeSecondsFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    private static SimpleDateFormat fileTimestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    private static SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
    private static SimpleDateFormat hourAmPmFormat = new SimpleDateFormat("hh a");
    private static SimpleDateFormat amPmFormat = new SimpleDateFormat("a");

    private static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat isoTimeFormat = new SimpleDateFormat("HH:mm:ss.SSS");

    private static SimpleDateFormat dayOfMonthFormat = new SimpleDateFormat("d");

    private static String minuteLabel = "";
    private static String hourLabel = "";
    private static String secondsLabel = "";

    private DateHelper() {
        loadLabels();
    }

    public static DateHelper getInstance() {
        if(instance == null)
            instance = new DateHelper();
        return instance;
    }

    /**
     * Clears the milliseconds of both dates before subtracting, so only whole-second fields count.
     * For example, 10:00:00.900 to 10:00:01.100 gives 1 here, but 0 in secondsDiff.
     */
    public static long secondsBetween(Date d1, Date d2) {
        Calendar startTime = Calendar.getInstance();
        startTime.setTime(d1);
        startTime.set(Calendar.MILLISECOND, 0);

        Calendar endTime   = Calendar.getInstance();
        endTime.setTime(d2);
        endTime.set(Calendar.MILLISECOND, 0);

        long milliseconds1 = startTime.getTime().getTime();
        long milliseconds2 = endTime.getTime().getTime();
        long diff = milliseconds2 - milliseconds1;
        return (diff / 1000);
    }

    public static String durationText(Date startTime, Date endTime, boolean pad, boolean showSeconds) {
        long seconds = secondsBetween(startTime, endTime);
        return formatDurationBasic(seconds, pad, showSeconds);
    }

    public static String durationTextSpaced(Date startTime, Date endTime, boolean pad, boolean showSeconds, boolean insertSpace) {
        long seconds = secondsBetween(startTime, endTime);
        return formatDuration(seconds, pad, showSeconds, insertSpace);
    }

    /**
     * Builds text such as "1<hour label>, 2<minute label>". Worked example: 3725 seconds gives h=1
     * and m=2; the 5 leftover seconds are dropped because seconds only appear when there are no
     * hours. With pad set, values below 10 get a leading space so entries line up.
     */
    public static String formatDuration(long seconds, boolean pad, boolean showSeconds, boolean insertSpace) {
        String text = "";
        String space = insertSpace?" ":"";

        // Without seconds, anything under a minute becomes "< 1" plus the minute label, e.g. 45
        // seconds.
        if(seconds < 60 && !showSeconds)
            return "< 1"+space+minuteLabel;

        long h = seconds / (60*60);
        long seconds2 = seconds - (h * 60*60);
        long m = seconds2 / 60;
        long rem = seconds2 - (m * 60);

        if(h > 0)
            text += ""+h+space+hourLabel;
        // Once hours were written, minutes are always added, even when zero, giving "2<hour
        // label>, 0<minute label>".
        if(m > 0 || !text.isEmpty()) {
            if(!text.isEmpty())
                text += ", ";

            if(m < 10 && pad)
                text += " "+m+space+minuteLabel;
            else
                text += ""+m+space+minuteLabel;
        }
        // With no hours, seconds stand alone for short spans: 45 seconds gives "45" plus the
        // seconds label.
        if(showSeconds && h <= 0) {
            if(!text.isEmpty())
                text += ", ";
            if(rem< 10 && pad) {
                text += " " + rem + space + secondsLabel;
            }
            else {
                text += "" + rem + space + secondsLabel;
            }
        }

        if(text.isEmpty())
            return ""+0+space+minuteLabel;

        return text;
    }

    public static String formatDurationBasic(long seconds, boolean pad, boolean showSeconds) {
        return formatDuration(seconds, pad, showSeconds, false);
    }

    public static String formatDurationAbbrev(long seconds, boolean pad) {
        return formatDurationBasic(seconds, pad, true);
    }

    public static String describeDate(Date date) {
        // A null date prints as "null" with no formatted part in parentheses.
        return ""+date+(date!=null?"("+dateTimeSecondsFormat.format(date)+")":"");
    }

    /**
     * Counts calendar days inclusively: the same day gives 1, the next day gives 2. The
     * fractional day count is rounded to the nearest whole day.
     */
    public int daysBetween(Date d1, Date d2) {
        long startTime = startOfDay(d1).getTime();
        long endTime   = startOfDay(d2).getTime();
        long diff = endTime - startTime;
        // Rounding absorbs days that are 23 or 25 hours long across a daylight-saving shift, so
        // they still count as one whole day.
        double diffDays = (double) diff / 1000 / 60 / 60 / 24;
        return (int)Math.round(diffDays) + 1;
    }

    /**
     * Keeps the milliseconds, so integer division truncates the raw millisecond difference toward
     * zero.
     */
    public static long secondsDiff(Date start, Date end) {
        long startTime = start.getTime();
        long endTime   = end.getTime();
        long diff = endTime - startTime;
        return (diff / 1000);
    }

    /**
     * Uses the device's locale-dependent short date format rather than a fixed pattern.
     */
    public String formatDate(Date date) {
        return DateFormat.getDateFormat(MyApplication.getAppContext()).format(date);
    }

    public String formatDateTime(Date date) {
        if(date == null)
            return "null";
        return formatDate(date)+" "+formatTime(date);
    }

    public String formatDateTimeMultiline(Date date) {
        return formatDate(date)+"\n"+formatTime(date);
    }

    public String formatDayOfMonth(Date date) {
        return dayOfMonthFormat.format(date);
    }

    public String formatDateTimeSeconds(Date date) {
        return dateTimeSecondsFormat.format(date);
    }

    public String formatDateTimeWithMillis(Date date) {
        if(date == null)
            return "null";
        return formatDateTimeSeconds(date)+" ("+date.getTime()+")";
    }

    public String formatFileTimestamp(Date date) {
        return fileTimestampFormat.format(date);
    }

    public String formatTime(Date date) {
        return DateFormat.getTimeFormat(MyApplication.getAppContext()).format(date);
    }

    public Date startOfDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public Date startOfNextDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DAY_OF_YEAR, 1);
        return cal.getTime();
    }

    public boolean isSameDay(Date d1, Date d2) {
        // Compares the day, month and year text in the default time zone, so the time of day is
        // ignored.
        return compactDateFormat.format(d1)
                                    .equals(compactDateFormat.format(d2));
    }

    // checks whether the interval from start to end overlaps the given day
    public boolean isDateInRange(Date day, Date start, Date end)    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(day);

        // one millisecond before the start of the day
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        // After setting 23:59:59.999, the calendar steps back one day; if day is D, this gives the
        // last millisecond of D-1.
        cal.add(Calendar.DAY_OF_YEAR, -1);
        Date rangeStart = cal.getTime();

        // start of the next day
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // The calendar now holds midnight of D-1, so adding two days yields the start of D+1. An
        // interval that ends exactly at midnight of D therefore counts, but one starting at
        // midnight of D+1 does not.
        cal.add(Calendar.DAY_OF_YEAR, 2);
        Date rangeEnd = cal.getTime();
        return end.after(rangeStart) && start.before(rangeEnd);
    }

    public String formatIsoTimestamp(long millis) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.setTimeInMillis(millis);
        // Forces both shared ISO formatters to GMT so the output matches the trailing "Z"; for
        // example, 0 millis gives "1970-01-01T00:00:00.000Z".
        isoDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        isoTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return isoDateFormat.format(cal.getTime()) + "T" + isoTimeFormat.format(cal.getTime()) + "Z";
    }

    public String formatHour(Date date) {
        String timeStr = formatTime(date);
        String amPm = amPmFormat.format(date);
        // If the device's time format shows an AM/PM marker, a 12-hour "hh a" hour is returned;
        // otherwise a 24-hour "HH" hour.
        if (timeStr.contains(amPm)) {
            return hourAmPmFormat.format(date);
        } else {
            return hourFormat.format(date);
        }
    }

    /**
     * Expects the "dd.MM.yyyy HH:mm:ss" pattern that formatDateTimeSeconds writes. It logs the
     * failure and returns null when the text does not match.
     */
    public Date parseExportDate(String text) {
        try {
            return dateTimeSecondsFormat.parse(text);
        } catch (ParseException pe) {
            AppLogger.logError("DateHelper", "Cannot parse date for import/export: "+text);
        }
        return null;
    }

    /**
     * Overwrites the static labels used by all duration formatting, so calling it again picks up
     * the current resource strings.
     */
    public void loadLabels() {
        hourLabel = MyApplication.getAppContext().getString(R.string.label_options_hour);
        minuteLabel = MyApplication.getAppContext().getString(R.string.label_options_min);
        secondsLabel = MyApplication.getAppContext().getString(R.string.label_options_seconds_short);
    }
}
