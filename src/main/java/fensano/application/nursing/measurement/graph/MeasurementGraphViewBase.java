/*
 * Draws a WHO percentile growth chart for one patient profile and overlays that patient's own
 * measurements on it. The constructors call initialize(), which sets the pixel scale.
 * loadPatient() picks the percentile table through createCurve(), sets the span in years and the
 * current age, then calls loadValues(), which maps each measurement date to a day index. onDraw()
 * lays out the axes, grid, five percentile curves, the current-age marker and the data line; it
 * only runs once updateOptions() has set the ready flag and lowerLimit. Subclasses supply the unit
 * conversion, table, lower bound and maximum span.
 */
package fensano.application.nursing.measurement.graph;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import who.percentile.WhoTableBase;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;
import fensano.library.utilities.filedialog.ProgressbarDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.data.DatabaseRegistry;

import app.data2.MainDatabase;
import app.data2.MeasurementRepository;

import app.entry.Entry;
import app.entry.MeasurementEntry;
import app.entry.NoteEntry;

import app.ui.ThemeColors;

import app.util2.AgeCalculator;
import app.util2.AgeSpan;
import app.util2.AppLogger;
import app.util2.UiUtils;
import app.util2.TextFormatter;

/**
 * Shared chart base; each subclass decides which measurement field, table and unit system one
 * chart uses.
 */
public abstract class MeasurementGraphViewBase extends View {
    /**
     * Per instance. initialize() sets it to its own
     * scale(1).
     */
    private int unitSize = 1;
    /**
     * Number of days shown on the x axis; the start value covers three years of 30.4375-day
     * months, which truncates to 1095 days.
     */
    private int totalDays = (int)(3 * 12 * 30.4375);
    private int backgroundColor;
    /**
     * Field initializers run before the constructor body while density is still 0, so these
     * strokes are 0 until initialize() recomputes them.
     */
    private int thickStroke = scale(3);
    private int thinStroke = scale(1);
    /**
     * Y-axis bounds in display units: onDraw derives upperLimit from the 97th percentile, and
     * updateOptions derives lowerLimit from getDefaultMinValue().
     */
    private int upperLimit = -1;
    private int lowerLimit = -1;
    /**
     * ageYears receives the whole-month part of the current age, and ageRemainderDays the leftover
     * weeks and days; onDraw turns both into the day position of the age marker.
     */
    private int ageYears = 0;
    private int ageRemainderDays = 0;
    private int numberYears = 3;
    /**
     * Pixels per scale unit: 3 in preview mode, otherwise the display density; scale() multiplies
     * by it.
     */
    private float density = 0.f;
    private Paint paint = new Paint();
    private Paint gridPaint = new Paint();
    private WhoTableBase curveData = null;
    /**
     * Maps a day index since birth to one measured value in chart units; only the last value
     * loaded for a given day is kept.
     */
    private Map<Integer, Double> valuesByDay = null;
    /**
     * Holds the largest day index among the loaded measurements, or -1 when there are none;
     * drawDataLine uses it to decide whether to reach past the visible range.
     */
    private double latestValue = -1;
    private NoteEntry patientRecord = null;
    private MainDatabase patientRepository = DatabaseRegistry.getInstance().getDatabase();
    /**
     * Preview mode renders with a fixed density and a white background, and reports progress to
     * progressDialog.
     */
    private boolean previewMode = false;
    private ProgressbarDialog progressDialog = null;
    /**
     * Set by updateOptions() and cleared on detach; onDraw paints nothing until it is true.
     */
    private boolean ready = false;

    public MeasurementGraphViewBase(Context p_context, AttributeSet p_attrs) {
        super(p_context, p_attrs);
        initialize();
    }

    /**
     * Offscreen or preview constructor: no attribute set; previewMode must be set before
     * initialize() reads it.
     */
    public MeasurementGraphViewBase(Context p_context, ProgressbarDialog p_progressDialog) {
        super(p_context);
        previewMode = true;
        progressDialog = p_progressDialog;
        initialize();
    }

    /**
     * Lower y bound in the raw units that toDisplayUnits() accepts; updateOptions converts it.
     */
    protected abstract int getDefaultMinValue();
    public abstract int getMaxNumberYears();
    /**
     * Converts a raw or table value into the unit shown on the y axis; the percentile curves and
     * the y bounds go through it.
     */
    public abstract Double toDisplayUnits(Double p_value);
    /**
     * Returns the value to plot for one measurement in chart units, or null to skip that
     * measurement.
     */
    protected abstract Double extractValue(MeasurementEntry p_measurement);
    protected abstract int getYLabelId();
    /**
     * Returns the percentile table for the profile; when it returns null, onDraw draws nothing.
     */
    protected abstract WhoTableBase createCurve(NoteEntry p_record);

    /**
     * Truncates toward zero; with density 2.625, scale(3) gives 7.
     */
    public int scale(int p_value) {
        return (int)(p_value * density);
    }

    /**
     * Multiplier applied to percentile table values before toDisplayUnits(); the base returns 1.
     */
    public double getCorrectionFactor() {
        return 1.0;
    }

    public void decreaseNumberYears() {
        setNumberYears(numberYears - 1);
    }

    public int getNumberYears() {
        return numberYears;
    }

    public void increaseNumberYears() {
        setNumberYears(numberYears + 1);
    }

    /**
     * Clamps the span to between 1 and getMaxNumberYears(); for example, 12 with a maximum of 5
     * gives 5 years and 1826 days. It then reloads the values and redraws.
     */
    public void setNumberYears(int p_years) {
        numberYears = Math.max(1, Math.min(getMaxNumberYears(), p_years));
        totalDays = (int)(numberYears * 365.25);
        loadValues();
    }

    /**
     * Without a loaded profile nothing is read and the previous map is kept.
     */
    private void loadValues() {
        if (patientRecord == null) {
            return;
        }

        // Every entry is cast to MeasurementEntry, so the repository must only return that type
        // here.
        List<Entry> data = MeasurementRepository.getInstance().getEntries(patientRecord.getId());
        valuesByDay = new HashMap<>();
        latestValue = -1;
        for (Entry entry : data) {
            MeasurementEntry measurement = (MeasurementEntry) entry;
            Double value = extractValue(measurement);
            if (value == null) {
                continue;
            }

            AgeSpan difference = new AgeCalculator().computeDifference(patientRecord.getDate(), measurement.getDate());
            // Approximates the days since birth as months times 30.4375 plus weeks and days; for
            // example, 2 months, 1 week and 3 days give 70.875, which truncates to day 70.
            int dayIndex = (int)(difference.totalMonths * 30.4375 + difference.monthWeeks * 7 + difference.monthDays);
            // A later entry for the same day overwrites an earlier one.
            valuesByDay.put(dayIndex, value);
            latestValue = Math.max(latestValue, dayIndex);
        }
        invalidate();
    }

    /**
     * Lets a caller paint onto its own canvas: updateOptions() sets ready first, so the draw path
     * runs fully instead of only scheduling a redraw.
     */
    public void drawGraph(Canvas canvas) {
        updateOptions();
        draw(canvas);
    }

    // Daily resolution for the first five years, one index per month afterwards
    private Integer convertDayIndex(int p_index) {
        // Up to day 1826 the table index equals the day; beyond it, each 30.4375 days adds one
        // index. For example, day 1900 gives 1826 + (int)(74 / 30.4375) + 1 = 1829.
        if (p_index <= 1826) {
            return p_index;
        } else {
            return 1826 + (int) ((p_index - 1826) / 30.4375) + 1;
        }
    }

    protected void initialize() {
        // Preview rendering uses a fixed density of 3 so its output size does not depend on the
        // device.
        density = previewMode ? 3.f : MyApplication.getAppContext().getResources().getDisplayMetrics().density;
        unitSize = scale(1);
        thickStroke = scale(2);
        thinStroke = scale(1);
        gridPaint.setPathEffect(new DashPathEffect(new float[]{2, 2}, 0));
        gridPaint.setColor(MyApplication.getAppContext().getResources().getColor(R.color.TextColor_Primary_Light));
        backgroundColor =  previewMode ? Color.WHITE : UiUtils.resolveThemeColor(R.attr.Background_Graph, getContext());

        // The preview path skips this step, which reads getMaxNumberYears() from the subclass and
        // may clamp the span.
        if (!previewMode) {
            updateNumberYears(false);
        }
    }

    /**
     * Loading the same profile id again is a no-op unless p_force is true.
     */
    public void loadPatient(long p_id, boolean p_force) {
        if (!p_force && patientRecord != null && patientRecord.getId() == p_id) {
            return;
        }

        patientRecord = patientRepository.getProfile(p_id);
        curveData = null;
        // A missing profile, a missing birth date or component id 2 leaves curveData null, so
        // onDraw stops before drawing a chart.
        if (patientRecord == null || patientRecord.getDate() == null || patientRecord.getComponentId() == 2) {
            invalidate();
            return;
        }

        curveData = createCurve(patientRecord);

        AgeSpan difference = new AgeCalculator().computeDifference(patientRecord.getDate(), new Date());
        // The span grows with age and is capped at 5 regardless of getMaxNumberYears(); for
        // example, 800 days gives 800/365 + 1 = 3 years.
        numberYears = Math.min(5, (int)(difference.totalDays / 365) + 1);
        totalDays = (int)(numberYears * 365.25);
        // ageYears is filled from the span's total months; the age marker in onDraw multiplies it
        // by 30.4375 to get days.
        ageYears = difference.totalMonths;
        ageRemainderDays = difference.monthWeeks * 7 + difference.monthDays;
        loadValues();
    }

    /**
     * Clamps the current span to the subclass maximum and, if asked, force-reloads the profile
     * that SessionManager marks as current.
     */
    public void updateNumberYears(boolean p_reload) {
        if (numberYears > getMaxNumberYears()) {
            setNumberYears(getMaxNumberYears());
        }

        if (p_reload) {
            loadPatient(SessionManager.getInstance().getCurrentProfileId(), p_reload);
        }
    }

    /**
     * Must run before onDraw can paint: it fixes lowerLimit in display units, sets ready, and
     * rereads the measurements.
     */
    public void updateOptions() {
        AppLogger.logDebug("updateOptions: " + ready);
        // For example, the head view's default minimum of 31 is converted and truncated to an int
        // before it becomes the bottom of the y axis.
        lowerLimit = (int)toDisplayUnits((double)getDefaultMinValue()).doubleValue();
        ready = true;
        loadValues();
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing ready makes the next attach recompute the options before painting.
        ready = false;
    }

    @Override
    protected void onDraw(Canvas p_canvas) {
        // The first draw after attach or creation only prepares the state; updateOptions()
        // invalidates, so a second pass does the painting.
        if (!ready) {
            updateOptions();
            return;
        }

        super.onDraw(p_canvas);

        if (curveData == null) {
            return;
        }

        Resources resources = MyApplication.getAppContext().getResources();
        int margin = scale(12);
        int lowerMargin = scale(11);
        int textHeight = scale(10);
        int textColor = resources.getColor(R.color.TextColor_Primary_Light);

        paint.setColor(textColor);
        paint.setStrokeWidth(unitSize);
        paint.setTextSize(margin);

        // Converts the right edge of the chart to a table index, clamped to the last entry; an
        // empty table gives -1 and stops painting.
        int upperIndex = convertDayIndex(totalDays);
        if (upperIndex > curveData.percentile97.size() - 1) {
            upperIndex = curveData.percentile97.size() - 1;
        }

        if (upperIndex < 0) {
            AppLogger.logError("MeasurementGraphViewBase", "Percentile could not be loaded -> stop painting");
            return;
        }

        // The top of the y axis is the 97th percentile at the right edge, in display units, plus
        // 1, truncated.
        upperLimit = (int)(toDisplayUnits(curveData.percentile97.get(upperIndex) * getCorrectionFactor()) + 1);

        int canvasHeight = getHeight() - unitSize;
        int canvasWidth = getWidth() - unitSize;
        paint.setTextSize(textHeight);
        int upperLimitWidth = TextFormatter.measureTextWidth(upperLimit + "", paint);
        int extra = previewMode ? scale(15) : 0;

        // Left edge of the plot: the margin, the widest y label (upperLimit), a gap of 5 units,
        // and the preview padding.
        int upperLeft = margin + upperLimitWidth + unitSize * 5 + extra;
        int validYears = numberYears * 12;

        // Integer pixels per y unit. For example, a canvas height of 600 at density 1 with no
        // padding gives 600 - 33 = 567; a range of 59 units then gives 9 pixels per unit.
        int yLength = (((canvasHeight
                        - margin
                        - lowerMargin
                        - textHeight
                        - extra
                        - extra) / (upperLimit - lowerLimit)));

        // Integer pixels per month; the x grid works in months (validYears holds months, not
        // years).
        int xLength = ((canvasWidth - upperLeft - extra) / validYears);

        int graphHeight = yLength * (upperLimit - lowerLimit);
        int graphWidth = xLength * validYears;
        int lowerRight = upperLeft + graphWidth;
        // upperRight is the y coordinate of the plot's bottom edge, because canvas y grows
        // downward from the top line at y = extra.
        int upperRight = extra + graphHeight;

        if (previewMode) {
            p_canvas.drawText(patientRecord.getName(),
                              scale(2),
                              paint.getTextSize() + scale(2),
                              paint);
        }

        String yDescription = resources.getString(getYLabelId());
        TextFormatter.measureTextWidth(yDescription, paint);
        p_canvas.save();
        // Rotating about the label's start point by -90 degrees draws the y caption upward along
        // the left side.
        p_canvas.rotate(-90, margin + extra, canvasHeight / 2);
        p_canvas.drawText(yDescription, margin + extra, canvasHeight / 2, paint);
        p_canvas.restore();

        String xDescription = resources.getString(R.string.graph_age);
        int xDescriptionWidth = TextFormatter.measureTextWidth(xDescription, paint);
        p_canvas.drawText(xDescription,
                          canvasWidth / 2 - xDescriptionWidth / 2,
                          canvasHeight - extra,
                          paint);

        p_canvas.drawLine(upperLeft, extra, lowerRight, extra, paint);
        p_canvas.drawLine(upperLeft, upperRight, lowerRight, upperRight, paint);
        p_canvas.drawLine(upperLeft, extra, upperLeft, upperRight, paint);
        paint.setStrokeWidth(thickStroke);
        p_canvas.drawLine(lowerRight, extra, lowerRight, upperRight + textHeight + unitSize * 3, paint);
        paint.setStrokeWidth(thinStroke);

        paint.setTextSize(textHeight);
        float density = this.density;
        // Labels every interval units so labelled lines sit at least about 50 unscaled units
        // apart; for example, 27 pixels per unit at density 3 is 9 per unit, so 50 / 9 = 5.5
        // truncates to a label every 5 units.
        int interval = Math.max(1, (int)(50 / ((float)yLength / density)));
        for (int i = 0; i < upperLimit - lowerLimit; i++) {
            int y = upperRight - yLength * i;
            // Lines for labelled values are solid; the others use the dashed gridPaint.
            boolean drawText = ((lowerLimit + i) % interval == 0);
            if (drawText) {
                String numberString = "" + (lowerLimit + i);

                int helpMargin = unitSize * 2;
                // Shifts single-digit labels further right so they sit close to the axis.
                if (lowerLimit + i < 10) {
                    helpMargin -= unitSize * 5;
                }
                p_canvas.drawText(numberString, upperLeft - upperLimitWidth - helpMargin, y + unitSize * 3, paint);
            }

            if (!drawText) {
                p_canvas.drawLine(upperLeft, y, lowerRight, y, gridPaint);
            }
            else {
                p_canvas.drawLine(upperLeft, y, lowerRight, y, paint);
            }
        }

        if (progressDialog != null) {
            progressDialog.updateProgress(30);
        }

        // Steps month by month; only even months get ticks, month numbers within the year, or year
        // boundaries.
        for (int i = 0; i < validYears; i++) {
            int x = upperLeft + i * xLength;

            if (i > 0) {
                // Month labels appear only for spans under 6 years, and month lines only for spans
                // under 10 years.
                if (i % 2 == 0) {
                    int ageMonths = i % 12;
                    if (ageMonths > 0) {
                        String numberString = "" + ageMonths;
                        int helpMargin = textHeight;
                        helpMargin += unitSize * 2;
                        int textWidth = TextFormatter.measureTextWidth(numberString, paint);
                        if (numberYears < 6) {
                            p_canvas.drawText(numberString, x - textWidth / 2, upperRight + helpMargin, paint);
                        }

                        if (numberYears < 10) {
                            p_canvas.drawLine(x, extra, x, upperRight, paint);
                        }
                    }
                    else {
                        // This local counts full years at this tick and hides the field;
                        // this.numberYears below is the total span.
                        int numberYears = i / 12;
                        String descriptionString;
                        if (numberYears > 1) {
                            descriptionString = resources.getString(R.string.label_years);
                        } else {
                            descriptionString = resources.getString(R.string.label_year);
                        }
                        // For spans over 5 years the unit word is cut to its first letter, and
                        // over 10 years it is dropped, leaving just the number.
                        if (this.numberYears > 5) {
                            descriptionString = descriptionString.substring(0, 1);
                        }
                        if (this.numberYears > 10) {
                            descriptionString = "";
                        }
                        String helpString = (numberYears + " " + descriptionString).trim();

                        int helpMargin = textHeight;
                        helpMargin += unitSize * 3;

                        int textWidth = TextFormatter.measureTextWidth(helpString, paint);
                        p_canvas.drawText(helpString, x - textWidth / 2, upperRight + helpMargin + textHeight, paint);
                        paint.setStrokeWidth(thickStroke);
                        p_canvas.drawLine(x, extra, x, upperRight + helpMargin, paint);
                        paint.setStrokeWidth(thinStroke);
                    }
                }
            }

            // The birth label at the left edge and the total span at the right edge are drawn in
            // each loop pass at the same position.
            String description = resources.getString(R.string.label_birth);
            int textWidth = TextFormatter.measureTextWidth(description, paint);
            int helpMargin = textHeight + textHeight;
            helpMargin += unitSize * 3;
            p_canvas.drawText(description, upperLeft - textWidth / 2, upperRight + helpMargin, paint);

            String yearsLabel = numberYears > 1 ? resources.getString(R.string.label_years) : resources.getString(R.string.label_year);
            if (numberYears > 5) {
                yearsLabel = yearsLabel.substring(0, 1);
            }
            if (numberYears > 10) {
                yearsLabel = "";
            }
            description = (numberYears + " " + yearsLabel).trim();

            textWidth = TextFormatter.measureTextWidth(description, paint);
            p_canvas.drawText(description, lowerRight - textWidth, upperRight + helpMargin, paint);
        }
        if (progressDialog != null) {
            progressDialog.updateProgress(60);
        }

        // Draws the five percentile curves in order from 3 to 97; the two outer pairs share
        // colours.
        drawPercentileCurve(p_canvas,
                            curveData.percentile3,
                            graphWidth,
                            graphHeight,
                            upperLeft,
                            upperRight,
                            lowerRight,
                            "3 %",
                            resources.getColor(R.color.who_red),
                            backgroundColor);
        drawPercentileCurve(p_canvas,
                            curveData.percentile15,
                            graphWidth,
                            graphHeight,
                            upperLeft, upperRight,
                            lowerRight,
                            "15 %",
                            resources.getColor(R.color.who_orange),
                            backgroundColor);
        drawPercentileCurve(p_canvas,
                            curveData.percentile50,
                            graphWidth,
                            graphHeight,
                            upperLeft,
                            upperRight,
                            lowerRight,
                            "50 %",
                            resources.getColor(R.color.who_green),
                            backgroundColor);
        drawPercentileCurve(p_canvas,
                            curveData.percentile85,
                            graphWidth,
                            graphHeight,
                            upperLeft,
                            upperRight,
                            lowerRight,
                            "85 %",
                            resources.getColor(R.color.who_orange),
                            backgroundColor);
        drawPercentileCurve(p_canvas,
                            curveData.percentile97,
                            graphWidth,
                            graphHeight,
                            upperLeft,
                            upperRight,
                            lowerRight,
                            "97 %",
                            resources.getColor(R.color.who_red),
                            backgroundColor);

        paint.setColor(ThemeColors.getInstance().getSecondaryColor());
        // Current age in days: ageYears holds months and is multiplied by 30.4375. For example, 14
        // months and 10 days give 436 days, which at 720 pixels over 1095 days lands 286 pixels
        // right of upperLeft.
        int x = (int)(ageYears * 30.4375 + ageRemainderDays);

        paint.setStrokeWidth(thickStroke);
        x = upperLeft + (int)((graphWidth * 1.) / totalDays * x);
        p_canvas.drawLine(x, extra, x, upperRight + textHeight + unitSize * 3, paint);
        paint.setStrokeWidth(thinStroke);
        paint.setColor(resources.getColor(R.color.TextColor_Primary_Light));

        drawDataLine(p_canvas, graphWidth, graphHeight, upperLeft, upperRight);

        paint.setColor(textColor);
        paint.setTextSize(scale(8));
        String description = "WHO Standards";
        int textWidth = TextFormatter.measureTextWidth(description, paint);
        p_canvas.drawText(description, canvasWidth - textWidth - extra, canvasHeight - extra, paint);

        if (progressDialog != null) {
            progressDialog.updateProgress(90);
        }
    }

    /**
     * Plots one table curve day by day. Each day is looked up through convertDayIndex(), scaled by
     * getCorrectionFactor() and toDisplayUnits(), and joined to the previous point. The caption is
     * written at the right end.
     */
    private void drawPercentileCurve(Canvas p_canvas, Map<Integer, Double> p_data, int p_xLength, int p_yLength, int p_upperLeft, int p_upperRight, int p_lowerRight, String p_description, int p_textColor, int p_backgroundColor) {
        Double value;

        // Pixels per day horizontally and per display unit vertically; these must match the grid
        // math in onDraw.
        double valuePerX = (p_xLength * 1.) / totalDays;
        double valuePerY = (p_yLength * 1.) / (upperLimit - lowerLimit);
        int textHeight = scale(10);
        float oldTextSize = paint.getTextSize();

        paint.setTextSize(textHeight);
        paint.setFakeBoldText(true);
        paint.setStrokeWidth(scale(2));
        paint.setColor(p_textColor);

        float oldX = -1, oldY = -1, x, y;
        for (int i = 0; i < totalDays; i++) {
            value = p_data.get(convertDayIndex(i));

            value = toDisplayUnits(value * getCorrectionFactor());

            x = (float)(p_upperLeft + i * valuePerX);
            y = (float)(p_upperRight - (value - lowerLimit) * valuePerY);

            // The -1 start values keep the first point from being joined to anything.
            if (oldX > 0 && oldY > 0) {
                p_canvas.drawLine(oldX, oldY, x, y, paint);
            }

            // On the last day the caption is placed right-aligned at the plot edge, on a
            // background-coloured box, and kept at least one text height from the top.
            if (i == totalDays - 1) {
                int textWidth = TextFormatter.measureTextWidth(p_description, paint);
                x = p_lowerRight - textWidth - unitSize * 2;
                y = Math.max(textHeight, y - 3 * unitSize);

                paint.setColor(p_backgroundColor);
                p_canvas.drawRect(x, y - textHeight, x + textWidth, y, paint);
                paint.setColor(p_textColor);
                p_canvas.drawText(p_description, x, y, paint);
            }

            oldX = x;
            oldY = y;
        }
        paint.setFakeBoldText(false);
        paint.setTextSize(oldTextSize);
    }

    /**
     * Joins the patient's measurements in day order across the visible range, and counts how many
     * points it used.
     */
    private void drawDataLine(Canvas p_canvas, int p_xLength, int p_yLength, int p_upperLeft, int p_upperRight) {
        double valuePerX = (p_xLength * 1.) / totalDays;
        double valuePerY = (p_yLength * 1.) / (upperLimit - lowerLimit);
        double value;
        float oldX = -1, oldY = -1, x, y;

        paint.setStrokeWidth(scale(3));
        int count = 0;

        for (int i = 0; i < totalDays; i++) {
            if (valuesByDay.containsKey(i)) {
                ++count;
                value = valuesByDay.get(i);
                x = (float)(p_upperLeft + i * valuePerX);
                y = (float)(p_upperRight - (value - lowerLimit) * valuePerY);

                if (oldX > 0 && oldY > 0) {
                    p_canvas.drawLine(oldX, oldY, x, y, paint);
                }

                oldX = x;
                oldY = y;
            }
        }

        // Connect to the first measurement beyond the visible range
        if (latestValue > totalDays) {
            // Only the first measurement between totalDays and day 1826 is joined, so the line
            // runs off the right edge toward it.
            for (int i = totalDays; i <= 5 * 365.25; i++) {
                if (valuesByDay.containsKey(i)) {
                    ++count;
                    value = valuesByDay.get(i);
                    x = (float)(p_upperLeft + i * valuePerX);
                    y = (float)(p_upperRight - (value - lowerLimit) * valuePerY);

                    if (oldX > 0 && oldY > 0) {
                        p_canvas.drawLine(oldX, oldY, x, y, paint);
                    }
                    break;
                }
            }
        }

        // A single measurement is marked with a cross
        if (count == 1) {
            // The cross arms reach 5 scaled units from the point on each axis.
            int disturbMargin = scale(5);

            p_canvas.drawLine(oldX - disturbMargin,
                              oldY - disturbMargin,
                              oldX + disturbMargin,
                              oldY + disturbMargin,
                              paint);
            p_canvas.drawLine(oldX - disturbMargin,
                              oldY + disturbMargin,
                              oldX + disturbMargin,
                              oldY - disturbMargin,
                              paint);
        }

        paint.setStrokeWidth(thinStroke);
    }
}
