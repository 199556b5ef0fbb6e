/*
 * Measures the span between two dates and renders it as text in a layout chosen by the age-format
 * setting. computeDifference cuts both dates to local midnight and fills an AgeSpan with three
 * breakdowns: total days as whole weeks plus leftover days, whole months plus the weeks and days
 * after them, and, through fillDifference, calendar years, months and days. formatAge picks one
 * breakdown by the format code, and each formatter joins the non-zero parts with a comma
 * separator. formatAgeBetween reads the code from the SettingsManager instance that the
 * constructor caches.
 */
package app.util2;

import app.settings.SettingsManager;
import app.ui.PluralLabels;

import java.util.Calendar;
import java.util.Date;

public class AgeCalculator {
    private static String SEPARATOR = ", ";
    SettingsManager settings = null;

    public AgeCalculator() {
        settings = SettingsManager.getInstance();
    }

    // Fills the years / months / days breakdown between start and end
    private void fillDifference(AgeSpan span, Date end, Date start) {
        int days;
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(end);
        endCal.set(Calendar.MILLISECOND, 0);
        endCal.set(Calendar.SECOND, 0);
        endCal.set(Calendar.MINUTE, 0);
        endCal.set(Calendar.HOUR_OF_DAY, 0);
        long endTime = endCal.getTime().getTime();
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(start);
        startCal.set(Calendar.MILLISECOND, 0);
        startCal.set(Calendar.SECOND, 0);
        startCal.set(Calendar.MINUTE, 0);
        startCal.set(Calendar.HOUR_OF_DAY, 0);
        long startTime = startCal.getTime().getTime();
        // One year is dropped while the anniversary is not reached, e.g. 2020-05-10 to 2023-05-09
        // gives 2.
        int years = endCal.get(Calendar.YEAR) - startCal.get(Calendar.YEAR);
        if (endCal.get(Calendar.MONTH) < startCal.get(Calendar.MONTH) || (endCal.get(Calendar.MONTH) == startCal.get(Calendar.MONTH) && endCal.get(Calendar.DAY_OF_MONTH) < startCal.get(Calendar.DAY_OF_MONTH))) {
            years--;
        }
        span.years = years;
        // When the end's month and day are on or past the start's, the month count is the plain
        // difference; otherwise it wraps round the year, so November (10) to February (1) gives 12
        // - 10 + 1 = 3. Until the day step below, the variable days holds this month count.
        if (endCal.get(Calendar.MONTH) > startCal.get(Calendar.MONTH) || (endCal.get(Calendar.MONTH) == startCal.get(Calendar.MONTH) && endCal.get(Calendar.DAY_OF_MONTH) >= startCal.get(Calendar.DAY_OF_MONTH))) {
            days = endCal.get(Calendar.MONTH) - startCal.get(Calendar.MONTH);
        } else {
            days = (12 - startCal.get(Calendar.MONTH)) + endCal.get(Calendar.MONTH);
        }
        // A month is dropped while the end day is before the start day, so 10 Nov to 5 Feb gives 2
        // months, and an earlier day in the same month gives 12 - 1 = 11.
        span.months = endCal.get(Calendar.DAY_OF_MONTH) < startCal.get(Calendar.DAY_OF_MONTH) ? days - 1 : days;
        if (endCal.get(Calendar.DAY_OF_MONTH) >= startCal.get(Calendar.DAY_OF_MONTH)) {
            days = endCal.get(Calendar.DAY_OF_MONTH) - startCal.get(Calendar.DAY_OF_MONTH);
        } else {
            int days2 = endCal.get(Calendar.DAY_OF_MONTH);
            // The borrowed month is the one before the end month, counted with its actual length;
            // the start day is clamped to it. For example, 30 Jan to 2 Feb gives 31 - 30 + 2 = 3.
            Calendar borrowedCal = (Calendar) endCal.clone();
            borrowedCal.set(Calendar.DAY_OF_MONTH, 1);
            borrowedCal.add(Calendar.MONTH, -1);
            int borrowedLength = borrowedCal.getActualMaximum(Calendar.DAY_OF_MONTH);
            // The clamp covers a start day past the borrowed month's end: 31 Jan to 1 Mar in a
            // non-leap year uses min(28, 31), so 0 + 1 = 1 day.
            days = (borrowedLength - Math.min(borrowedLength, startCal.get(Calendar.DAY_OF_MONTH))) + days2;
        }
        span.days = days;
    }

    /**
     * Returns an empty string unless the end falls at least one calendar day after the start,
     * since all three totals are then zero or negative. The four named codes each force one
     * layout. Any other code picks the coarsest unit that is non-zero: total days under a week,
     * weeks and days under a month, otherwise months, weeks and days.
     */
    private String formatAge(Date date1, Date date2, int format, boolean abbreviate) {
        AgeSpan span = computeDifference(date1, date2);
        int totalWeeks = span.totalWeeks;
        if (totalWeeks <= 0 && span.totalMonths <= 0 && span.totalDays <= 0) {
            return "";
        }
        if (format == SettingsManager.ageFormatZero) {
            return formatDays(span, abbreviate);
        }
        if (format == SettingsManager.ageFormatOne) {
            return formatWeekDay(span, abbreviate);
        }
        if (format == SettingsManager.ageFormatDefault) {
            return formatMonthWeekDay(span, abbreviate);
        }
        if (format == SettingsManager.ageFormatThree) {
            return formatYearMonthDay(span, abbreviate);
        }
        if (totalWeeks <= 0 && span.totalMonths <= 0) {
            return formatDays(span, abbreviate);
        }
        if (span.totalMonths <= 0) {
            return formatWeekDay(span, abbreviate);
        }
        return formatMonthWeekDay(span, abbreviate);
    }

    private String formatAgeFromSettings(Date date1, Date date2, boolean abbreviate) {
        return formatAge(date1, date2, settings.getInt("Key_AgeFormat"), abbreviate);
    }

    /**
     * date1 is the start and date2 the end. Both are cut to local midnight, so the time of day
     * does not count.
     */
    public AgeSpan computeDifference(Date date1, Date date2) {
        AgeSpan span = new AgeSpan();
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(date2);
        endCal.set(Calendar.MILLISECOND, 0);
        endCal.set(Calendar.SECOND, 0);
        endCal.set(Calendar.MINUTE, 0);
        endCal.set(Calendar.HOUR_OF_DAY, 0);
        long endTime = endCal.getTime().getTime();
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(date1);
        startCal.set(Calendar.MILLISECOND, 0);
        startCal.set(Calendar.SECOND, 0);
        startCal.set(Calendar.MINUTE, 0);
        startCal.set(Calendar.HOUR_OF_DAY, 0);
        double diff = endTime - startCal.getTime().getTime();
        Double.isNaN(diff);
        // Rounding instead of truncating absorbs the 23- or 25-hour day when a daylight saving
        // change falls between the two midnights.
        int totalDays = (int) Math.round((((diff / 1000.0) / 60.0) / 60.0) / 24.0);
        span.totalDays = totalDays;
        double d = totalDays;
        Double.isNaN(d);
        // Subtracting 0.5 before rounding gives floor(totalDays / 7): 13 days give round(1.357) =
        // 1 week and 6 extra days, and 14 days give 2 weeks and 0.
        int weeks = (int) Math.round((d / 7.0) - 0.5d);
        span.totalWeeks = weeks;
        span.extraDays = totalDays - (weeks * 7);
        int totalMonths = ((endCal.get(Calendar.YEAR) - startCal.get(Calendar.YEAR)) * 12) + (endCal.get(Calendar.MONTH) - startCal.get(Calendar.MONTH));
        boolean isAdjusted = false;
        // A month counts only once the end day reaches the start day: 15 Jan to 14 Mar gives 2 - 1
        // = 1, and 15 Jan to 15 Mar gives 2.
        if (endCal.get(Calendar.DAY_OF_MONTH) < startCal.get(Calendar.DAY_OF_MONTH)) {
            totalMonths--;
        } else {
            isAdjusted = true;
        }
        // Move the start date into the last completed month before the end date
        int startDay = startCal.get(Calendar.DAY_OF_MONTH);
        // Day 1 is set before the year and month change so that a start day such as 31 cannot push
        // the lenient Calendar into the following month. The day is then clamped to the target
        // month's length.
        startCal.set(Calendar.DAY_OF_MONTH, 1);
        startCal.set(Calendar.YEAR, endCal.get(Calendar.YEAR));
        // For a January end with an earlier day, the month becomes -1, which the lenient Calendar
        // resolves to December of the previous year.
        startCal.set(Calendar.MONTH, endCal.get(Calendar.MONTH) + (!isAdjusted ? -1 : 0));
        startCal.set(Calendar.DAY_OF_MONTH, Math.min(startCal.getActualMaximum(Calendar.DAY_OF_MONTH), startDay));
        double diff2 = endCal.getTime().getTime() - startCal.getTime().getTime();
        Double.isNaN(diff2);
        // Days from that last monthly anniversary to the end. For 31 Jan to 2 Mar in a non-leap
        // year the anniversary is 28 Feb, giving 2 days, which are then split into weeks and days
        // with the same floor as above.
        long extraDays = Math.round((((diff2 / 1000.0) / 60.0) / 60.0) / 24.0);
        double d2 = extraDays;
        Double.isNaN(d2);
        int monthWeeks = (int) Math.round((d2 / 7.0) - 0.5d);
        span.totalMonths = totalMonths;
        span.monthWeeks = monthWeeks;
        span.monthDays = ((int) extraDays) - (monthWeeks * 7);
        fillDifference(span, date2, date1);
        return span;
    }

    /**
     * Zero parts are left out, and a separator is added only when a later part follows. So 2
     * months, 0 weeks and 3 days render as the months label, a comma, then the days label, and all
     * zeros give an empty string.
     */
    public String formatMonthWeekDay(AgeSpan span, boolean abbreviate) {
        String display = "";
        if (span.totalMonths > 0) {
            display = "" + PluralLabels.formatMonths(span.totalMonths, abbreviate);
            if (span.monthWeeks > 0 || span.monthDays > 0) {
                display = display + SEPARATOR;
            }
        }
        if (span.monthWeeks > 0) {
            display = display + PluralLabels.formatWeeks(span.monthWeeks, abbreviate);
            if (span.monthDays > 0) {
                display = display + SEPARATOR;
            }
        }
        if (span.monthDays > 0) {
            return display + PluralLabels.formatDays(span.monthDays, abbreviate);
        }
        return display;
    }

    public String formatWeekDay(AgeSpan span, boolean abbreviate) {
        String display = "";
        if (span.totalWeeks > 0) {
            display = "" + PluralLabels.formatWeeks(span.totalWeeks, abbreviate);
            if (span.extraDays > 0) {
                display = display + SEPARATOR;
            }
        }
        if (span.extraDays > 0) {
            return display + PluralLabels.formatDays(span.extraDays, abbreviate);
        }
        return display;
    }

    /**
     * Uses the same joining rule, applied to the calendar years, months and days from
     * fillDifference.
     */
    public String formatYearMonthDay(AgeSpan span, boolean abbreviate) {
        String display = "";
        if (span.years > 0) {
            display = "" + PluralLabels.formatYears(span.years, abbreviate);
            if (span.months > 0 || span.days > 0) {
                display = display + SEPARATOR;
            }
        }
        if (span.months > 0) {
            display = display + PluralLabels.formatMonths(span.months, abbreviate);
            if (span.days > 0) {
                display = display + SEPARATOR;
            }
        }
        if (span.days > 0) {
            return display + PluralLabels.formatDays(span.days, abbreviate);
        }
        return display;
    }

    /**
     * Unlike the other layouts, this passes the total to PluralLabels even when it is zero.
     */
    public String formatDays(AgeSpan span, boolean abbreviate) {
        return PluralLabels.formatDays(span.totalDays, abbreviate);
    }

    /**
     * Always abbreviates and takes the layout from the Key_AgeFormat setting.
     */
    public String formatAgeBetween(Date date1, Date date2) {
        return formatAgeFromSettings(date1, date2, true);
    }
}
