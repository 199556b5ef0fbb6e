/*
 * Runs the summations for a date range on a background thread and hands them to
 * DayGraphActivity.deliverResult together with the request id it was created with. The constructor
 * captures the range, the registry and the id. run reads the session type and the value mode from
 * their singletons at run time. In DayValue mode it also builds one result per calendar day for
 * the per-day list.
 */
package fensano.application.nursing.view.daygraph;

import fensano.application.nursing.SessionListener;
import fensano.application.nursing.SessionManager;

import app.settings2.SummaryBuilder;
import app.settings2.SummaryRegistry;
import app.settings2.SummationResult;
import app.util2.AppLogger;
import app.util2.DateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DayGraphCalculationThread extends Thread {
    private final DayGraphActivity activity;
    private final Date startDate;
    private final Date endDate;
    private final SummaryBuilder builder;
    private final int requestId;
    /**
     * Read when run executes, so a mode change made after construction still affects which per-day
     * results are built.
     */
    private DayGraphSettings settings = DayGraphSettings.getInstance();

    public DayGraphCalculationThread(SummaryRegistry stats, Date startDate, Date endDate, DayGraphActivity activity, int requestId) {
        AppLogger.logTrace("creating new DayGraphCalculationThread " + DateHelper.describeDate(startDate) + " - " + DateHelper.describeDate(endDate));
        this.builder = new SummaryBuilder(stats);
        this.activity = activity;
        this.startDate = startDate;
        this.endDate = endDate;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        final DateHelper dh = DateHelper.getInstance();
        final SessionListener.SessionType sessionType = SessionManager.getInstance().getSessionType();
        final long startTime = new Date().getTime();
        AppLogger.logTrace("DayGraphCalculationThread ====> start calculation: " + dh.formatDateTime(startDate) + " - " + dh.formatDateTime(endDate));
        final SummationResult result = builder.calculate(startDate, endDate, sessionType, true);
        final List<SummationResult> multiListResults = new ArrayList<>();
        // The per-day list is filled only in DayValue mode and only when both dates are set; in
        // other modes it is delivered empty.
        if (settings.getValueMode() == DayGraphSettings.ValueMode.DayValue && endDate != null && startDate != null) {
            // The span is truncated to whole hours: three days gives 72, which is over 24 and is
            // split into days, while exactly 24 hours yields a single entry that reuses the
            // whole-range result.
            long hours = (endDate.getTime() - startDate.getTime()) / 1000L / 60L / 60L;
            if (hours > 24) {
                Calendar cl = Calendar.getInstance();
                cl.setTime(startDate);
                Date currentDateStart = startDate;
                // Each slice runs from the previous slice end to the next day start given by
                // startOfNextDay, with the last one clipped to endDate. Monday 10:00 to Wednesday
                // 10:00 gives Monday 10:00 to Tuesday 0:00, Tuesday 0:00 to Wednesday 0:00, and
                // Wednesday 0:00 to 10:00.
                while (cl.getTime().before(endDate)) {
                    cl.setTime(dh.startOfNextDay(cl.getTime()));
                    Date currentDateEnd = cl.getTime();
                    if (currentDateEnd.after(endDate)) {
                        currentDateEnd = endDate;
                    }
                    AppLogger.logTrace("DayGraphCalculationThread ====> start single calculation: " + DateHelper.describeDate(currentDateStart) + " - " + DateHelper.describeDate(currentDateEnd));
                    final SummationResult currentResult = builder.calculate(currentDateStart, currentDateEnd, sessionType, true);
                    multiListResults.add(currentResult);
                    currentDateStart = currentDateEnd;
                }
            } else {
                multiListResults.add(result);
            }
        }
        // The duration is in milliseconds and is logged in whole seconds.
        final long duration = new Date().getTime() - startTime;
        AppLogger.logTrace("DayGraphCalculationThread ====> Calculation finished after: " + DateHelper.formatDurationBasic(duration / 1000, true, true));
        // The request id goes back so the activity can tell whether this is still the latest
        // calculation.
        this.activity.deliverResult(activity, result, multiListResults, requestId);
    }
}
