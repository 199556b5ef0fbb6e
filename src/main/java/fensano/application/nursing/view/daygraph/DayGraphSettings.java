/*
 * Holds one shared set of day-graph settings: the value mode, the time range span, and a date
 * window derived from an end date, plus the data entries and summary registry passed around with
 * them. The end date is set on the first getRangeLabel call, based on the value mode. shiftRange
 * moves the end date, and updateStartDate then derives the start date from the end date and the
 * span. Changing the mode or the span does not recompute the dates; the caller has to call
 * updateStartDate or shiftRange for that.
 */
package fensano.application.nursing.view.daygraph;

import android.content.res.Resources;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;

import app.settings2.SummaryRegistry;
import app.util2.DateHelper;
import app.statistic.DataEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DayGraphSettings {
    /**
     * Created lazily by getInstance, so every caller shares the same entries, dates and modes.
     */
    private static DayGraphSettings instance;
    public enum ValueMode {HourAverage, DayValue}
    public enum StepMode { Multiple, Single }

    public enum TimeRange { All, Month_1, Week_1, Day_3, Today, Hour_24 }

    private List<DataEntry> entries = new ArrayList<DataEntry>();
    private SummaryRegistry stats = new SummaryRegistry();
    /**
     * Null means no lower bound; it stays null for the All span and until the end date is first
     * set.
     */
    private Date startDate = null;
    /**
     * For DayValue this is an exclusive bound at the midnight after the last shown day; for
     * HourAverage it is the moment it was set.
     */
    private Date endDate = null;
    private ValueMode valueMode = ValueMode.DayValue;
    private TimeRange rangeSpan = TimeRange.Month_1;

    private void initEndDate() {
        ValueMode m = this.getValueMode();
        Calendar cal = Calendar.getInstance();
        if (m == ValueMode.HourAverage) {
            endDate = cal.getTime();
        } else if (m == ValueMode.DayValue) {
            // The start of the next day makes the window include all of today; for example, at
            // 14:30 on the 10th the end becomes 00:00 on the 11th.
            endDate = DateHelper.getInstance().startOfNextDay(cal.getTime());
        }
        updateStartDate();
    }

    public static DayGraphSettings getInstance () {
        if (instance == null) {
            instance = new DayGraphSettings();
        }
        return instance;
    }
    /**
     * Default span applied whenever the value mode changes: hourly averages show 24 hours,
     * anything else shows one month.
     */
    private TimeRange rangeForMode(ValueMode mode) {
        if (mode == ValueMode.HourAverage) {
            return TimeRange.Hour_24;
        } else {
            return TimeRange.Month_1;
        }
    }

    /*
     * moves the end- & startDate
     * i.e.: when in Month_1 mode and shifting by -1, the new endDate is -1 Month
     */
    public void shiftRange(StepMode stepMode, int count) {
        // Requires endDate to be set already, which first happens in getRangeLabel; a negative
        // count moves the window back in time.
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(endDate);
        if (stepMode == StepMode.Single) {
            endCal.add(Calendar.DAY_OF_YEAR, count);
        } else {
            TimeRange range = getRangeSpan();
            if (range == TimeRange.Month_1) {
                endCal.add(Calendar.MONTH, count);
            } else if (range == TimeRange.Week_1) {
                endCal.add(Calendar.DAY_OF_YEAR, count * 7);
            } else if (range == TimeRange.Day_3) {
                endCal.add(Calendar.DAY_OF_YEAR, count * 3);
            } else if (range == TimeRange.Hour_24) {
                endCal.add(Calendar.DAY_OF_YEAR, count);
            }
        }
        endDate = endCal.getTime();
        updateStartDate();
    }

    /**
     * Derives the start from the current end date and span, so it must run after every change to
     * either; any span other than All needs a non-null end date.
     */
    public void updateStartDate() {
        Calendar startCal = Calendar.getInstance();
        TimeRange range = getRangeSpan();
        if (range == TimeRange.All) {
            startDate = null;
        } else if (range == TimeRange.Month_1) {
            startCal.setTime(endDate);
            startCal.add(Calendar.MONTH, -1);
            startDate = startCal.getTime();
        } else if (range == TimeRange.Week_1) {
            startCal.setTime(endDate);
            startCal.add(Calendar.DAY_OF_YEAR, -7);
            startDate = startCal.getTime();
        } else if (range == TimeRange.Day_3) {
            startCal.setTime(endDate);
            startCal.add(Calendar.DAY_OF_YEAR, -3);
            startDate = startCal.getTime();
        } else if (range == TimeRange.Hour_24) {
            startCal.setTime(endDate);
            startCal.add(Calendar.HOUR_OF_DAY, -24);
            startDate = startCal.getTime();
        } else if (range == TimeRange.Today) {
            // Today truncates the end date to midnight of its own day instead of subtracting a
            // fixed length.
            startCal.setTime(endDate);
            startCal.set(Calendar.HOUR_OF_DAY, 0);
            startCal.set(Calendar.MINUTE, 0);
            startCal.set(Calendar.SECOND, 0);
            startCal.set(Calendar.MILLISECOND, 0);
            startDate = startCal.getTime();
        }
    }

    public String getRangeLabel() {
        // The first call sets up the end and start dates as a side effect, so the window exists
        // before any shift.
        if (endDate == null) {
            initEndDate();
        }
        Resources r = MyApplication.getAppContext().getResources();
        TimeRange range = getRangeSpan();
        String label = "";
        if (range == TimeRange.All) {
            label = r.getString(R.string.label_time_all);
        } else if (range == TimeRange.Month_1) {
            label = r.getString(R.string.label_time_1Month);
        } else if (range == TimeRange.Week_1) {
            label = r.getString(R.string.label_time_1Week);
        } else if (range == TimeRange.Day_3) {
            label = r.getString(R.string.label_time_3Days);
        } else if (range == TimeRange.Hour_24) {
            label = r.getString(R.string.label_time_24Hours);
        } else if (range == TimeRange.Today) {
            label = r.getString(R.string.label_view_day);
        }
        return label;
    }

    public String getDateRangeText() {
        // Returns an empty string for the All span, which has no start date, and before the window
        // has been set.
        if (startDate == null || endDate == null) {
            return "";
        }
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(endDate);
        // Going back one second turns the exclusive midnight end into a time inside the last shown
        // day; for example, an end of 00:00 on the 11th prints as the 10th.
        endCal.add(Calendar.SECOND, -1);
        String range = DateHelper.getInstance().formatDate(startDate) + " - " + DateHelper.getInstance().formatDate(endCal.getTime());
        return range;
    }

    public String getValueModeLabel() {
        Resources r = MyApplication.getAppContext().getResources();
        String mode = "";
        if (this.valueMode == ValueMode.HourAverage) {
            mode = r.getString(R.string.label_average_hours);
        } else if (this.valueMode == ValueMode.DayValue) {
            mode = r.getString(R.string.label_values_daily);
        }
        return mode;
    }

    /* getter and setter methods */
    public void setValueMode(ValueMode mode) {
        this.valueMode = mode;
        this.rangeSpan = this.rangeForMode(mode);
    }

    public TimeRange getRangeSpan() {
        return this.rangeSpan;
    }

    public ValueMode getValueMode() {
        return this.valueMode;
    }

    public Date getEndDate() {
        return endDate;
    }

    public SummaryRegistry getStats() {
        return stats;
    }

    /**
     * Returns the stored list itself, so a caller's changes are seen by every user of the shared
     * instance.
     */
    public List<DataEntry> getEntries() {
        return this.entries;
    }

    public Date getStartDate() {
        return startDate;
    }
    /**
     * Does not recompute the start date; call updateStartDate or shiftRange afterwards.
     */
    public void setRangeSpan(TimeRange range) {
        this.rangeSpan = range;
    }
    public void setEntries(List<DataEntry> entries) {
        this.entries = entries;
    }
}
