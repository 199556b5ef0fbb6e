/*
 * Shows statistics for a chosen date range, either as an hour-average graph or as per-day values,
 * and redraws when entries, the session, the profile or the settings change. Change callbacks only
 * set refreshPending, and the refresh runs while the activity is resumed. refreshViews updates the
 * navigation arrows and labels, then calls showResults(null, null), which starts a
 * DayGraphCalculationThread under a new request id. The thread hands its result back through
 * deliverResult, which calls showResults again to fill the chosen panel and write the graph for
 * the current session type. The range and mode live in the shared DayGraphSettings singleton,
 * which the chooser activities change; onActivityResult then refreshes.
 */
package fensano.application.nursing.view.daygraph;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.ButtonBaseActivity;
import app.base.RequestCode;
import app.entry.EntryCategory;
import app.entry.EntryListener;
import app.entry.NoteEntry;
import app.settings2.SummationResult;
import app.statistics.StatisticGraphPanel;
import app.statistics.StatisticListPanel;
import app.statistics.StatisticPanel;
import app.ui.ThemeColors;
import app.ui.icons.ButtonStyles;
import app.ui.icons.ThemeManager;

import graph.AllGraphWriter;
import graph.EventGraphWriter;
import graph.NursingGraphWriter;
import graph.PumpingGraphWriter;
import graph.SleepingGraphWriter;

import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener;
import fensano.application.nursing.SessionManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DayGraphActivity extends ButtonBaseActivity implements EntryListener, SessionListener {
    /**
     * Static, so it is shared by every instance; each started calculation takes the next number,
     * and only the result carrying the latest number clears calculating.
     */
    private static int latestRequestId = 0;
    private NursingGraphWriter nursingWriter = new NursingGraphWriter();
    private PumpingGraphWriter pumpingWriter = new PumpingGraphWriter();
    private SleepingGraphWriter sleepingWriter = new SleepingGraphWriter();
    private EventGraphWriter eventWriter = new EventGraphWriter();
    private AllGraphWriter allWriter = new AllGraphWriter();
    private DayGraphSettings settings = DayGraphSettings.getInstance();
    /**
     * True between onResume and onPause; while false, refreshes are only recorded in
     * refreshPending.
     */
    private boolean resumed2 = false;
    private boolean refreshPending = false;
    private StatisticGraphPanel hourAverageView = null;
    private StatisticListPanel dayValueView = null;
    /**
     * Starts as dayValueView in onCreate and is reassigned by showResults from the value mode;
     * showResults stops early while it is null.
     */
    private StatisticPanel currentView = null;
    /**
     * Set when a calculation starts and cleared only by the result of the latest request; the
     * delayed placeholder is shown only while it is still set.
     */
    private boolean calculating = false;

    /**
     * The flag is cleared only when the refresh actually runs, so a change reported while paused
     * is replayed by onResume.
     */
    private void refreshIfPending() {
        if (!refreshPending) return;
        if (resumed2) {
            refreshPending = false;
            refreshViews();
        }
    }

    /**
     * Rebuilds the header on every call, including re-binding all click listeners, and always ends
     * by starting a fresh calculation through showResults(null, null).
     */
    private void refreshViews() {
        View previousDateLong = findViewById(R.id.PreviousDateLong);
        View nextDateLong = findViewById(R.id.NextDateLong);
        View previousDate = findViewById(R.id.PreviousDate);
        View nextDate = findViewById(R.id.NextDate);
        settings.getRangeSpan();
        // The All and Today ranges have no neighbouring range to step to, so all four arrows are
        // hidden; other ranges show them with their arrow backgrounds.
        if (settings.getRangeSpan() == DayGraphSettings.TimeRange.All || settings.getRangeSpan() == DayGraphSettings.TimeRange.Today) {
            previousDate.setVisibility(View.GONE);
            nextDate.setVisibility(View.GONE);
            previousDateLong.setVisibility(View.GONE);
            nextDateLong.setVisibility(View.GONE);
        } else {
            previousDate.setVisibility(View.VISIBLE);
            previousDate.setBackgroundResource(R.drawable.background_arrow_left);
            nextDate.setBackgroundResource(R.drawable.background_arrow_right);
            nextDate.setVisibility(View.VISIBLE);
            previousDateLong.setBackgroundResource(R.drawable.background_arrow_double_left);
            previousDateLong.setVisibility(View.VISIBLE);
            nextDateLong.setBackgroundResource(R.drawable.background_arrow_double_right);
            nextDateLong.setVisibility(View.VISIBLE);
        }
        TextView btnTimeLabel = (TextView) findViewById(R.id.Time_Button);
        btnTimeLabel.setText(settings.getRangeLabel());
        TextView tvDate = (TextView) findViewById(R.id.Date);
        tvDate.setText(settings.getDateRangeText());
        String typeLabel = settings.getValueModeLabel();
        TextView btnTypeLabel = (TextView) findViewById(R.id.Type_Button);
        btnTypeLabel.setText(typeLabel);
        // OnClickListener for Time button
        btnTimeLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DayGraphChangeTimeActivity.launch(DayGraphActivity.this);
            }
        });
        // OnClickListener for Expand icon
        findViewById(R.id.ExpandIcon).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DayGraphChangeTimeActivity.launch(DayGraphActivity.this);
            }
        });
        // The type label and its expand icon share one listener, so both open the value-type
        // chooser.
        View.OnClickListener clickOnValueType = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DayGraphChangeTypeActivity.launch(DayGraphActivity.this);
            }
        };
        findViewById(R.id.Type_Button).setOnClickListener(clickOnValueType);
        findViewById(R.id.TypeExpandIcon).setOnClickListener(clickOnValueType);

        // A null result never matches the current range, so this always starts a new background
        // calculation.
        showResults(null, null);
    }

    /**
     * Called from DayGraphCalculationThread, so all view work is posted to the UI thread. A null
     * result is ignored and leaves calculating set. A result from an older request is still passed
     * to showResults, but only the latest request id clears calculating, so an older result cannot
     * cancel the placeholder for a newer one.
     */
    public void deliverResult(final DayGraphActivity activity, final SummationResult result, final List<SummationResult> multiListResults, final int requestId) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    settings.setEntries(result.getSparseKeys());
                    showResults(result, multiListResults);
                    if (requestId == latestRequestId) {
                        activity.calculating = false;
                    }
                }
            }
        });
    }

    /**
     * Runs 1500 ms after a calculation starts. It does nothing if a newer request has started
     * since or if the result already arrived; otherwise it swaps the content for the calculating
     * layout and clears the entries.
     */
    private void showCalculatingState(Date showStart, Date showEnd, int requestId) {
        if (requestId != latestRequestId) {
            return; // nur delayed Anzeige wenn dieses Ereignis zu erwartendes normales ist
        }
        if (calculating) {
            ViewGroup contentView = (ViewGroup) findViewById(R.id.ContentView);
            contentView.removeAllViews();
            ThemeManager.getInstance().inflateLayout(R.layout.part_summation_feeding, contentView, true);
            TextView titleView = (TextView) findViewById(R.id.Title);
            titleView.setText(R.string.label_graph_calculating_data_1);
            settings.setEntries(new ArrayList<>());
        }
    }

    /**
     * With no usable result it starts a calculation and returns; with one it fills the panel
     * chosen by the value mode, then draws the graph for the current session type.
     */
    private void showResults(SummationResult result, List<SummationResult> multiListResults) {
        final Date currentStart = settings.getStartDate();
        final Date currentEnd = settings.getEndDate();
        // The result counts as current only if its start and end are the same Date objects the
        // settings return now; otherwise, and for null, a new calculation is started.
        if (result == null || currentStart != result.getStartDate() || currentEnd != result.getEndDate()) {
            // For example, with latestRequestId at 4 this request becomes 5, and any result still
            // arriving for 4 will no longer clear calculating.
            final int requestId = latestRequestId + 1;
            latestRequestId = requestId;
            calculating = true;
            DayGraphCalculationThread calc = new DayGraphCalculationThread(settings.getStats(), currentStart, currentEnd, this, requestId);
            calc.start();
            // The Handler posts to the calling UI thread, so the placeholder check runs there; a
            // result that arrives within 1500 ms clears calculating first and the placeholder
            // never appears.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showCalculatingState(currentStart, currentEnd, requestId);
                }
            }, 1500);
            return;
        }
        // The content is cleared before the panels and graph writers fill it again.
        ViewGroup contentView = (ViewGroup) findViewById(R.id.ContentView);
        contentView.removeAllViews();
        if (currentView == null) return;
        currentView.setData(result, multiListResults);
        SessionListener.SessionType sessionType = SessionManager.getInstance().getSessionType();
        // Only HourAverage and DayValue pick a panel; any other mode returns with the content left
        // empty.
        if (settings.getValueMode() == DayGraphSettings.ValueMode.HourAverage) {
            currentView = hourAverageView;
        } else if (settings.getValueMode() == DayGraphSettings.ValueMode.DayValue) {
            currentView = dayValueView;
        } else {
            return;
        }
        currentView.setData(result, multiListResults);
        // The graph writers get this flag so that their drawing matches the panel shown.
        boolean hourAverage = currentView == hourAverageView;
        // write graphs:
        if (sessionType == SessionListener.SessionType.Nursing) {
            nursingWriter.write(this, result, hourAverage);
        } else if (sessionType == SessionListener.SessionType.Pumping) {
            pumpingWriter.write(this, result, hourAverage);
        } else if (sessionType == SessionListener.SessionType.Sleeping) {
            sleepingWriter.write(this, result, hourAverage);
        } else if (sessionType == SessionListener.SessionType.Event) {
            eventWriter.write(this, result, hourAverage);
        } else if (sessionType == SessionListener.SessionType.All) {
            allWriter.write(this, result);
        }
        // The panel redraws only after its data is set and the graph is written.
        currentView.refresh();
    }

    @Override
    public int getPageId() {
        return R.layout.page_daygraph;
    }

    /**
     * This listener and the four that follow all do the same thing: mark a refresh as pending and
     * run it at once if the activity is resumed.
     */
    @Override
    public void onEntryChanged(EntryListener.EntryChange change) {
        refreshPending = true;
        refreshIfPending();
    }

    /**
     * Data changes do not trigger a refresh here; only the other callbacks do.
     */
    @Override
    public void onDataChanged(Long entryID, EntryCategory entryCategory) {
    }

    @Override
    public void onSessionChanged(SessionListener.SessionType sessionType) {
        refreshPending = true;
        refreshIfPending();
    }

    @Override
    public void onRefresh() {
        refreshPending = true;
        refreshIfPending();
    }

    @Override
    public void onProfileChanged(NoteEntry n) {
        refreshPending = true;
        refreshIfPending();
    }

    @Override
    public void onReset() {
        refreshPending = true;
        refreshIfPending();
    }

    /**
     * The result code and data are not checked; only the request code decides. The time chooser
     * path calls updateStartDate before refreshing so the header and calculation use the new
     * range. The type chooser also launches under ChangeTime, so it takes the first branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCode.ChangeTime.ordinal()) {
            settings.updateStartDate();
            refreshViews();
        } else if (requestCode == RequestCode.ChangeVisibility.ordinal()) {
            refreshViews();
        }
    }

    /**
     * Registers with the database and the session manager, builds both panels from the same outer
     * layout, wires the four step buttons and runs the first refresh.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database.addListener(this);
        SessionManager.getInstance().addSessionListener(this);
        // Grafiken:
        View outerLayout = findViewById(R.id.OuterLayoutView);
        hourAverageView = new StatisticGraphPanel(outerLayout);
        dayValueView = new StatisticListPanel(outerLayout);
        // Day values are the panel used until showResults picks one from the value mode.
        currentView = dayValueView;
        findViewById(R.id.Spacer).setBackgroundColor(ThemeColors.getInstance().getDarkVariant());
        // Buttons:
        View button1 = findViewById(R.id.PreviousDate);
        ButtonStyles.applyPressedBackground(button1);
        button1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The single arrows step one unit of the range and the double arrows step by the
                // multiple step; -1 moves back and +1 moves forward, and each click refreshes at
                // once.
                settings.shiftRange(DayGraphSettings.StepMode.Single, -1);
                refreshViews();
            }
        });

        View button2 = findViewById(R.id.PreviousDateLong);
        ButtonStyles.applyPressedBackground(button2);
        button2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.shiftRange(DayGraphSettings.StepMode.Multiple, -1);
                refreshViews();
            }
        });

        View button3 = findViewById(R.id.NextDate);
        ButtonStyles.applyPressedBackground(button3);
        button3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.shiftRange(DayGraphSettings.StepMode.Single, +1);
                refreshViews();
            }
        });

        View button4 = findViewById(R.id.NextDateLong);
        ButtonStyles.applyPressedBackground(button4);
        button4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.shiftRange(DayGraphSettings.StepMode.Multiple, +1);
                refreshViews();
            }
        });
        // This first refresh runs directly, before onResume, so the first calculation starts
        // during creation.
        refreshViews();
    }

    @Override
    protected void onDestroy() {
        // Unregisters both listeners before the base class is destroyed, so no change callbacks
        // reach this activity afterwards.
        database.removeListener(this);
        SessionManager.getInstance().removeSessionListener(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // From here on, changes are only recorded until onResume.
        resumed2 = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed2 = true;
        // Runs any refresh that was recorded while the activity was paused.
        refreshIfPending();
    }
}
