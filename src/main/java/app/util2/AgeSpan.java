package app.util2;

/**
 * The difference between two dates as AgeCalculator.computeDifference fills it. Every field is
 * in whole days of local time, both dates cut to midnight.
 * <ul>
 * <li>years, months, days: calendar breakdown, e.g. 1 year, 2 months, 5 days
 * (months 0-11, days the rest within the month).</li>
 * <li>totalDays: all days; totalWeeks and extraDays: totalDays as weeks plus 0-6 days.</li>
 * <li>totalMonths, monthWeeks, monthDays: completed months, then the rest as weeks plus 0-6
 * days. A day index from the start is totalMonths * 30.4375 + monthWeeks * 7 + monthDays.</li>
 * </ul>
 */
public class AgeSpan {
    public int years = 0;
    public int months = 0;
    public int days = 0;

    public int totalDays = 0;
    public int totalWeeks = 0;
    public int extraDays = 0;

    public int totalMonths = 0;
    public int monthWeeks = 0;
    public int monthDays = 0;
}
