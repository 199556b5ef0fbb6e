/*
 * Paints one day of the chart as a horizontal bar bitmap. The bitmap holds a date label, colored
 * ranges or marks for the nursing, sleeping, pumping and event entries of the chosen session type,
 * and grid lines. timeToX maps a time of day to a pixel column between textHeight and width.
 * startX and endX clamp entries that begin or end on another day to the bar's left or right edge.
 * renderCached serves bitmaps from DateBitmapCache and renders and stores them on a miss;
 * drawCached only copies an existing bitmap onto a canvas.
 */
package app.nursing.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.data2.EventDatabase;
import app.data2.FoodStore;
import app.data2.PumpingRepository;
import app.data2.SleepingRepository;

import app.entry.BreastfeedingEntry;
import app.entry.Entry;
import app.entry.EntryType;
import app.entry.EventEntry;
import app.entry.FeedingEntry;
import app.entry.RangeEntry;

import app.ui.ThemeColors;
import app.util2.DateHelper;

import fensano.application.nursing.SessionListener;
import fensano.application.nursing.view.graphview.GraphLayer;

public class TimelinePainter extends GraphLayer {

    private final int height;
    private final int width;

    /**
     * Draws alternating rising and falling strokes zigWidth wide around the vertical center and
     * clips the last stroke at xEnd. Example: scale 1 with xStart 0 and xEnd 7 draws 0-3 rising,
     * 3-6 falling and 6-7 rising.
     */
    private void drawZigzag(Canvas canvas, int xStart, int xEnd ) {
        boolean drawTop = true;

        int heightOffset = (int) (5f * scale);
        int zigWidth = (int) (3f * scale);

        for (int i = xStart; i < xEnd; ) {
            int i2 = Math.min(i + zigWidth, xEnd);
            boolean drawDown = true;
            if (drawTop == true) {
                canvas.drawLine(i, height / 2 + heightOffset, i2, height / 2 - heightOffset, paint);
                drawDown = true;
            } else {
                canvas.drawLine(i, height / 2 - heightOffset, i2, height / 2 + heightOffset, paint);
                drawDown = false;
            }
            drawTop = !drawDown;
            i = i2;
        }
    }


    private void drawEventMark(Canvas canvas, int xStart, int xEnd ) {
        // draw square
        int heightOffset = (int) (7f * scale);
        // Event marks reach 7 * scale above and below center, taller than the 5 * scale bars from
        // drawBar.
        canvas.drawRect(xStart, height / 2 - heightOffset, xEnd, height / 2 + heightOffset, paint);
    }


    public TimelinePainter(Context context, int width, int height, float scale) {
        super(scale, context);
        this.height = height;
        this.width = width;
    }

    /**
     * Builds a painter with the same width and height as the given one; BitmapRenderThread creates
     * its instance this way.
     */
    public TimelinePainter(Context context, TimelinePainter painter) {
        super(painter, context);

        // copy values
        this.height = painter.height;
        this.width = painter.width;
    }


    private boolean isSameDay(Date d1, Date d2) {
        return DateHelper.getInstance().isSameDay(d1,d2);
    }

    /**
     * A time on a different day than date is moved to 00:00 of its own day, which timeToX maps to
     * barOffset, the left edge of the bar; a same-day time is mapped directly.
     */
    public int startX(Date date, Date time, int barOffset) {
        int x;
        // time is on the same day of render-date
        if (isSameDay(date, time)) {
            x = timeToX(time, barOffset);
        } else {
            // time is on different day -> set to 00:00 of the render-date
            {
                Calendar cal = Calendar.getInstance();
                cal.setTime(time);

                // 0 hours
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);

                time = cal.getTime();
            }

            x = timeToX(time, barOffset);
        }
        return x;
    }


    /**
     * A time on another day is moved to 23:59:59.999 of its own day, which lands on the last
     * pixel. Example: width 500 and barOffset 20 give 86399 s * 480 / 86400 = 479, so x is 499.
     */
    private int endX(Date date, Date time, int barOffset) {
        int x;
        // time is on the same day
        if (isSameDay(date, time)) {
            int curtX = timeToX(time, barOffset);
            x = curtX;
        } else {
            // time is on different day -> set to 24:00 of the render-date
            {
                Calendar cal = Calendar.getInstance();
                cal.setTime(time);

                // 24 hours
                cal.set(Calendar.HOUR_OF_DAY, 23);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.SECOND, 59);
                cal.set(Calendar.MILLISECOND, 999);


                time = cal.getTime();
            }

            x = timeToX(time, barOffset);
        }
        return x;
    }


    /**
     * Maps a time to x = barOffset + seconds since local midnight * (width - barOffset) / 86400.
     * Example: width 500, barOffset 20 and 12:00 give 43200 * 480 / 86400 = 240, so x is 260.
     */
    private int timeToX(Date time, int barOffset) {

        // round down to full 24 hours of given day
        Calendar curCal = Calendar.getInstance();
        curCal.setTime(time);
        curCal.set(Calendar.MILLISECOND, 0);
        curCal.set(Calendar.SECOND, 0);
        curCal.set(Calendar.HOUR_OF_DAY, 0);
        curCal.set(Calendar.MINUTE, 0);
        Date curDayStart = curCal.getTime();


        Calendar eveCal = Calendar.getInstance();
        eveCal.setTime(time);

        // These are the zone offsets at midnight and at the time itself; they differ only when a
        // daylight-saving switch lies between the two.
        int curOffset = curCal.getTimeZone().getOffset(curCal.getTime().getTime());
        int evenOffset = eveCal.getTimeZone().getOffset(eveCal.getTime().getTime());

        int offset = (evenOffset - curOffset) / 1000; // factor 1000 for milliseconds


        Date midnight = curDayStart;

        // distribute 24 hours over the pixels
        double totalSeconds2Display = 24 * 60 * 60;
        double renderWidth = (double) (width - barOffset) /  totalSeconds2Display;



        int x = 0;
        if (offset == 0) {
            // first method to calculate horizontal position of drawn event

            long diff = (time.getTime() - midnight.getTime()) / 1000;
            double xPrefix = (double)diff * renderWidth;
            x = (int) xPrefix + barOffset;

        } else {
            // Elapsed seconds since midnight leave out a skipped hour or count a repeated one, so
            // the change in offset is added back as pixels. Example: after a one-hour
            // spring-forward switch, 12:00 is 39600 elapsed seconds (220 px) plus 3600 s (20 px),
            // which lands at 260 as on a normal day.
            int addWidth = (int) ((double) offset * renderWidth);

            // second method if evenOffset is different (e.g. DST-switch):
            // the offset difference to the day start is added as x shift

            long diff = (time.getTime() - midnight.getTime()) / 1000;
            double xPrefix = (double)diff * renderWidth;

            x = (int) xPrefix + barOffset + addWidth;
        }

        return x;
    }



    /**
     * Collects the pixel columns covered by left-side pumping and by all other pumping entries,
     * then colors each canvas column. Columns in both sets get the both-sides color; the rest get
     * the color of their side. Columns outside the canvas width are ignored.
     */
    private void drawPumping(Date date, Canvas canvas, List<Entry> pumping) {

        List<Integer> left = new ArrayList<>();
        List<Integer> right = new ArrayList<>();


        for (Entry e: pumping) {
            Date startTime = e.getStartTime();
            Date endTime = e.getEndTime();

            int startX = startX(date, startTime, textHeight);
            int endX = endX(date, endTime, textHeight);

            // A range that starts and ends on the same pixel still gets one column.
            if (startX == endX)
                endX++;

            // Every type other than Pumping_Left, including Pumping_Both, counts as right.
            List<Integer> target2Add = e.getType() == EntryType.Pumping_Left
                    ? left
                    : right;
            for (int i = startX; i < endX; i++) {
                target2Add.add(i);
            }
        }

        for (int i = 0; i < canvas.getWidth(); i++) {
            if ((left.contains(i)) && (right.contains(i))) {
                paint.setColor(ThemeColors.getInstance().getDimColor(EntryType.Pumping_Both));
                drawBar(canvas, i, i + 1);
            } else if (left.contains(i)) {
                paint.setColor(ThemeColors.getInstance().getDimColor(EntryType.Pumping_Left));
                drawBar(canvas, i, i + 1);
            } else if (right.contains(i)) {
                paint.setColor(ThemeColors.getInstance().getDimColor(EntryType.Pumping_Right));
                drawBar(canvas, i, i + 1);
            }
        }
    }


    /**
     * Layers are drawn in a fixed order (nursing, sleeping, pumping, events, then grid lines), so
     * later layers paint over earlier ones where they overlap.
     */
    public Bitmap render(Date date, List<Integer> ticks, SessionListener.SessionType sessionType, long currentProfile) {

        // create bitmap for 24 hours graphic
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        output.eraseColor(Color.TRANSPARENT);


        Canvas canvas = new Canvas(output);

        canvas.drawLine(0, 0, width, 0, paint);

        String renderString = " " + DateHelper.getInstance().formatDate(date);
        canvas.drawText(renderString, 0, (int) (13 * scale), paint);


        // draw entries on bar
        if (sessionType == SessionListener.SessionType.All
                || sessionType == SessionListener.SessionType.Nursing) {

            // get entries for browsed session
            FoodStore dataSource = FoodStore.getInstance();
            List<Entry> entries = dataSource.getAfter(currentProfile, date);

            // draw entries on bar
            for (Entry entry : entries) {

                // Breastfeeding entries and feeding entries with a stored end time are drawn as
                // ranges; other feeding entries become a fixed 5 pixel mark at their start time.
                boolean doRenderUntilNow = false;
                if (entry instanceof BreastfeedingEntry) {
                    doRenderUntilNow = true;
                } else if (entry instanceof FeedingEntry) {
                    FeedingEntry feedEntry = (FeedingEntry) entry;
                    if (feedEntry.getRawEndTime() != null) {
                        doRenderUntilNow = true;
                    }
                }

                if (doRenderUntilNow == true) {
                    RangeEntry brEntry = (RangeEntry) entry;

                    Date startTime = brEntry.getStartTime();
                    Date endTime = brEntry.getEndTime();

                    int startX = startX(date, startTime, textHeight);
                    int endX = endX(date, endTime, textHeight);


                    if (startX == endX)
                        endX++;

                    paint.setColor(ThemeColors.getInstance().getDimColor(brEntry.getType()));
                    drawBar(canvas, startX, endX);
                    // Setting the paint back to the text color keeps the grid lines drawn at the
                    // end in that color.
                    paint.setColor(textColor);

                } else if (entry instanceof FeedingEntry) {

                    int x = timeToX(entry.getStartTime(), textHeight);
                    paint.setColor(ThemeColors.getInstance().getDimColor(entry.getType()));
                    drawBar(canvas, x, x + 5);
                    paint.setColor(textColor);

                }
            }

        }

        // draw sleeping on bar
        if ((sessionType == SessionListener.SessionType.All) || (sessionType == SessionListener.SessionType.Sleeping)) {
            // get sleeping sessions within browsed session
            SleepingRepository sleepingDataSource = SleepingRepository.getInstance();
            List<Entry> sleepingList = sleepingDataSource.getAfter(currentProfile, date);

            // draw sleeping sessions on bar
            for (Entry entry : sleepingList) {

                Date startTime = entry.getStartTime();
                Date endTime = entry.getEndTime();

                int startX = startX(date, startTime, textHeight);
                int endX = endX(date, endTime, textHeight);

                if (startX == endX)
                    endX++;

                if (entry.getType() == EntryType.Sleeping) {
                    paint.setColor(ThemeColors.getInstance().getDimColor(entry.getType()));
                    drawBar(canvas, startX, endX);
                } else if (entry.getType() == EntryType.Crying) {
                    paint.setColor(ThemeColors.getInstance().getDimColor(entry.getType()));
                    drawBar(canvas, startX, endX);

                    // The crying range gets the crying fill first and then a zigzag in the text
                    // color on top.
                    paint.setColor(textColor);
                    drawZigzag(canvas, startX, endX);
                }
            }
            paint.setColor(textColor);
        }

        // draw pumping on bar
        if ((sessionType == SessionListener.SessionType.All) || (sessionType == SessionListener.SessionType.Pumping)) {
            // get pumping sessions within browsed session
            PumpingRepository pumpingDataSource = PumpingRepository.getInstance();

            List<Entry> pumpingSessions = pumpingDataSource.getAfter(currentProfile, date);

            // draw pumping sessions on bar
            drawPumping(date, canvas, pumpingSessions);

            paint.setColor(textColor);
        }

        // draw events on bar
        if ((sessionType == SessionListener.SessionType.All) || (sessionType == SessionListener.SessionType.Event)) {
            // get events within browsed session
            EventDatabase eventsDataSource = EventDatabase.getInstance();
            List<Entry> events = eventsDataSource.getAfter(currentProfile, date);

            // draw event marks on bar
            for (Entry e2 : events) {
                EventEntry ee = (EventEntry) e2;

                int startX = timeToX(e2.getStartTime(), textHeight);
                // Event colors come from the event's own type rather than from the theme colors.
                paint.setColor(ee.getType2().getColor2());
                drawEventMark(canvas, startX, startX + 5);
                paint.setColor(textColor);
            }
        }

        // draw bar borders
        drawGridLines(canvas, paint, 0, height, ticks);
        canvas.save();

        return output;
    }

    /**
     * Copies the cached bitmap for date's day onto the canvas at left/top and returns true. When
     * nothing is cached it returns false without drawing, so rendering is up to the caller.
     */
    public boolean drawCached(Canvas canvas, long top, long left, Date date) {
        // try to load bitmap from cache
        Bitmap cached = null;

        cached = DateBitmapCache.getInstance().getBitmap(date);
        if (cached != null) {
            canvas.drawBitmap(cached, left, top, paint);
            return true;
        }
        return false;
    }

    /**
     * Fills from left to left2, 5 * scale above and below the vertical center, in the current
     * paint color.
     */
    public void drawBar(Canvas canvas, int left, int left2) {
        // draw square
        int heightOffset = (int) (5f * scale);
        canvas.drawRect(left, height / 2 - heightOffset, left2, height / 2 + heightOffset, paint);
    }

    /**
     * Returns the cached bitmap for date's day if one exists. Otherwise it renders the day and
     * stores the result, passing requestedDates on so the cache evicts days outside that list, or
     * evicts nothing when the list is null.
     */
    public Bitmap renderCached(List<Date> requestedDates, Date date, int textHeight, List<Integer> ticks, SessionListener.SessionType sessionType, long currentProfile) {

        // try to load bitmap from cache
        Bitmap cached = null;

        cached = DateBitmapCache.getInstance().getBitmap(date);

        if (cached != null) {
            return cached;
        } else {
            // generate bitmap
            Bitmap rendered = render(date, ticks, sessionType, currentProfile);

            // store bitmap in cache
            DateBitmapCache.getInstance().store(requestedDates, date, rendered);

            return rendered;
        }
    }

}
