/*
 * Saves each kind of entry directly through its store singleton, without any screen, then reads it
 * back by id or by profile and checks that the fields come through unchanged. The @Before method
 * runs first-start setup and then takes the main database and the first profile's id, which every
 * test passes as the owner of its rows. Times come either from ago, which counts back from the
 * single `now` captured per instance, or from at, which builds fixed calendar times. Because of
 * this, a read value can be compared with a freshly built Date. New rows are inserted with id -1,
 * and the returned id is used to read them back.
 */
package fensano.application.nursing.data;

import fensano.application.nursing.FreshInstall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.alarm.AlarmScheduler;
import app.data.DatabaseRegistry;
import app.data2.AmountEntry;
import app.data2.DatedEntry;
import app.data2.EventDatabase;
import app.data2.FoodCompositeStore;
import app.data2.FoodStore;
import app.data2.MainDatabase;
import app.data2.MeasurementRepository;
import app.data2.PumpingRepository;
import app.data2.SleepingCompositeStore;
import app.data2.SleepingRepository;
import app.data2.TemperatureRepository;
import app.entry.CompositeEntry;
import app.entry.Entry;
import app.entry.EntryType;
import app.entry.EventRecord;
import app.entry.EventType;
import app.entry.EventType2;
import app.entry.FeedingEntry;
import app.entry.Identity;
import app.entry.MeasurementEntry;
import app.entry.NoteEntry;
import app.entry.PumpingEntry;
import app.entry.TimedEntry;
import fensano.application.nursing.AppStart;

/** Each kind of entry saved through the store the screens call and read back. */
@RunWith(FreshInstall.class)
public class StoresTest {
    /**
     * Milliseconds in an hour, 60 × 60 × 1000, used by ago to turn fractional hours into an
     * offset.
     */
    private static final long HOUR = 3600000L;
    private MainDatabase db;
    private long profile;
    /**
     * Captured once, so that two calls such as ago(2) give equal Dates and assertEquals on stored
     * times can pass; reading the clock on each call would make them differ.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void start() {
        // The profile id is only looked up after first-start setup has run, and every test uses it
        // as the owner of its rows.
        new AppStart().firstStart();
        db = DatabaseRegistry.getInstance().getDatabase();
        profile = db.getFirstProfile(false).getId();
    }

    /** A time on the given day of March 2026. */
    private static Date at(int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Zeroes every field, including seconds and milliseconds, so that two calls with the same
        // arguments give equal Dates. Without it, the current seconds would leak into the result.
        calendar.clear();
        calendar.set(2026, Calendar.MARCH, day, hour, minute);
        return calendar.getTime();
    }

    private Date ago(double hours) {
        // Fractional hours are allowed: ago(1.5) is now − 5,400,000 ms. The cast truncates toward
        // zero.
        return new Date(now - (long) (hours * HOUR));
    }

    @Test
    public void nursingAndItsGroup() {
        FoodStore store = FoodStore.getInstance();
        // The first side is inserted with group -1, and the group it ends up in is read back from
        // the stored entry's amount on the next line.
        long left = store.insertEntry(new DatedEntry(-1, profile, ago(2), ago(1.5), EntryType.Nursing_Left, -1), true);
        long group = store.getEntry(left, EntryType.Nursing_Left).getAmount();
        // The right side joins the left side's group. It starts and is inserted later, so the
        // composite is expected to list it second.
        store.insertEntry(new DatedEntry(-1, profile, ago(1.5), ago(1), EntryType.Nursing_Right, group), true);

        Entry read = store.getEntry(left, EntryType.Nursing_Left);
        assertEquals(ago(2), read.getStartTime());
        assertEquals(ago(1.5), read.getEndTime());
        CompositeEntry composite = FoodCompositeStore.getInstance().loadComposite(group);
        assertEquals(2, composite.getChildren().size());
        assertEquals(EntryType.Nursing_Right, composite.getChildren().get(1).getType());
    }

    @Test
    public void feedingWithItemUnitAndMeal() {
        FoodStore store = FoodStore.getInstance();
        // Both feedings pass -1 as their group, so the formula feeding does not join the apple's
        // group. The composite check below therefore expects one child.
        long id = store.addFeeding(-1, profile, ago(1), ago(0.5), "Apple", "g", 50, -1, EntryType.Feeding_Food, true);
        store.addFeeding(-1, profile, ago(1), ago(0.5), "Formula A", "ml", 120, -1, EntryType.Feeding_Formula, true);

        FeedingEntry read = (FeedingEntry) store.getEntry(id, EntryType.Feeding_Food);
        assertEquals("Apple", read.getSupplement().getName());
        // The unit passed as "g" is read back through getFood, and the item name through
        // getSupplement.
        assertEquals("g", read.getFood().getName());
        assertEquals(50, read.getAmount2(), 0);
        assertEquals(1, FoodCompositeStore.getInstance().loadComposite(read.getAmount()).getChildren().size());
        // Item visibility: 0 visible, 2 built in (formula, mother milk, water) and left out of the item list
        assertEquals(1, store.getVisibleItems().size());
        // Two items were added by the two feedings, while the visible list above expects only one
        // of them.
        assertEquals(2, store.getAllItems().size());
    }

    @Test
    public void sleepingInADaysWindow() {
        SleepingRepository store = SleepingRepository.getInstance();
        // Runs from 23:30 on day 9 to 00:30 on day 10, so it reaches into the queried day. The
        // crying entry ends at 23:59 on day 9, so it does not.
        long overMidnight = store.insertEntry(new DatedEntry(-1, profile, at(9, 23, 30), at(10, 0, 30), EntryType.Sleeping, -1), true);
        store.insertEntry(new DatedEntry(-1, profile, at(9, 22, 0), at(9, 23, 59), EntryType.Crying, -1), true);
        // Starts at 23:30 on day 10 and ends at 01:00 on day 11, so it overlaps the queried day as
        // well.
        long intoNextDay = store.insertEntry(new DatedEntry(-1, profile, at(10, 23, 30), at(11, 1, 0), EntryType.Sleeping, -1), true);

        // the window of 10 March holds every entry that overlaps it, newest first
        List<Entry> day = store.getAfter(profile, at(10, 14, 0));
        // The two sleeps overlap the queried day and the crying entry does not, giving a size of
        // 2. The later start comes first in the result.
        assertEquals(2, day.size());
        assertEquals(intoNextDay, day.get(0).getId());
        assertEquals(overMidnight, day.get(1).getId());
        // The crying entry was inserted with its own group, so the over-midnight sleep's composite
        // holds only itself.
        assertEquals(1, SleepingCompositeStore.getInstance().loadComposite(day.get(1).getAmount()).getChildren().size());
    }

    @Test
    public void pumpingWithAmount() {
        PumpingRepository store = PumpingRepository.getInstance();
        long id = store.insertEntry(new AmountEntry(-1, profile, EntryType.Pumping_Both, ago(1), ago(0.5), -1, 80.5), true);

        PumpingEntry read = (PumpingEntry) store.getEntry(id, EntryType.Pumping_Both);
        // The fractional amount 80.5 must come back exactly, which is why the delta is 0.
        assertEquals(80.5, read.getAmount3(), 0);
        assertEquals(EntryType.Pumping_Both, read.getType());
        assertEquals(ago(0.5), read.getEndTime());
    }

    @Test
    public void eventAndEventType() {
        EventDatabase store = EventDatabase.getInstance();
        // The name contains quote characters, and the assertion below expects them to be read back
        // unchanged.
        long type = store.saveEventType(-1, "Bath 'warm'", 0xff00ff00, 0, false, profile, 0, false);
        // The entry refers to the new type by the id that saveEventType returned, with a value of
        // 0.
        long id = store.insertEntry(new app.data2.EventEntry(-1, profile, ago(1), type, 0), true);

        EventType2 readType = store.getEventTypes(profile).get(0);
        assertEquals("Bath 'warm'", readType.getName());
        // IsVisible: a new type is stored as 1 and reads as not highlighted; 2 marks it highlighted
        assertFalse(readType.isHidden());
        // Passing true here makes isHidden read true afterwards, as the next line asserts.
        store.setEventTypeVisible(type, true);
        assertTrue(store.getEventTypeById(type).isHidden());
        TimedEntry read = (TimedEntry) store.getEntries(profile).get(0);
        assertEquals(id, read.getId());
        assertEquals(type, read.getType2().getId());
    }

    @Test
    public void temperatureWithTheProfilesType() {
        TemperatureRepository store = TemperatureRepository.getInstance();
        // Taking get(0) relies on a profile already having a temperature type after first-start
        // setup. The profile test below expects exactly one type for a new profile.
        EventType2 type = store.getEventTypes(profile).get(0);
        long id = store.insertEntry(new app.data2.EventEntry(-1, profile, ago(1), type.getId(), 37.8), true);

        // The entry is read back under EntryType.Temperature and is expected to point to the
        // profile's type with the value 37.8.
        TimedEntry read = (TimedEntry) store.getEntry(id, EntryType.Temperature);
        assertEquals(37.8, read.getValue(), 0);
        assertEquals(type.getId(), read.getType2().getId());
    }

    @Test
    public void measurementKeepsMissingValues() {
        MeasurementRepository store = MeasurementRepository.getInstance();
        // The head value is null, and the test expects it to be read back as null rather than as
        // 0.
        long id = store.insertEntry(new app.data2.MeasurementEntry(-1, profile, ago(1), 4.2, 55.0, null), true);

        MeasurementEntry read = store.getMeasurement(id);
        assertEquals(4.2, read.getWeight(), 0);
        assertEquals(55.0, read.getLength(), 0);
        assertNull(read.getHead());
        // With one insert for this profile, the query by profile expects a single row.
        assertEquals(1, store.getByProfileRef(profile, true).size());
    }

    @Test
    public void commentsAndTheirLinks() {
        // Creates a group that holds no entries, only so that comments can be linked to its id.
        long group = FoodCompositeStore.getInstance().insertNewEntry();
        // The escaped double quotes in the text must round-trip. The two calls differ only in
        // their first flag.
        FoodCompositeStore.getInstance().addComment(group, "calm \"after\"", true, true);
        FoodCompositeStore.getInstance().addComment(group, "private", false, true);

        List<Identity> linked = FoodCompositeStore.getInstance().getLinkedComments(group);
        assertEquals(2, linked.size());
        // Linked comments come back in the order they were added, so the quoted text is at index
        // 0.
        assertEquals("calm \"after\"", linked.get(0).getKey());
        // Visibility 0 visible, 1 hidden: only the visible one is offered again
        assertEquals(1, FoodCompositeStore.getInstance().getComments(true).size());
        // Unlinks the second comment, "private". The query afterwards, with false, expects one
        // comment.
        FoodCompositeStore.getInstance().unlinkComment(group, linked.get(1).getId(), true);
        assertEquals(1, FoodCompositeStore.getInstance().getComments(false).size());
    }

    @Test
    public void reminder() {
        // Saving with id -1 returns the new alarm's id. The profile id is passed as the link, and
        // the read below expects it back as getLinkedId.
        long id = AlarmScheduler.getInstance().saveAlarm(-1, EventType.Nursing_Daily, ago(1), 0, -1, profile, EventType.Category.Nursing);

        EventRecord read = AlarmScheduler.getInstance().findAlarm(id);
        assertEquals(EventType.Nursing_Daily, read.getType());
        assertEquals(profile, read.getLinkedId());
        assertEquals(1, AlarmScheduler.getInstance().queryAlarmsForProfileAndEvents(profile).size());
    }

    @Test
    public void profileAndLogs() {
        // Id -1 creates a new profile. The birth time is passed in milliseconds and read back as a
        // Date equal to ago(100).
        long id = db.updateProfile(-1, "Ann", ago(100).getTime(), 1, 1, true, true);
        db.addLogEntry("a log line");
        db.queueLogEntry("a sync log line");
        // The flush runs before the queries, so the queued line is expected to be found in SyncLog
        // and the direct line in Log.
        db.flushPendingLogs();

        NoteEntry read = db.getProfile(id);
        assertEquals("Ann", read.getName());
        assertEquals(ago(100), read.getDate());
        // A newly created profile is expected to get exactly one temperature type.
        assertEquals(1, TemperatureRepository.getInstance().getEventTypes(id).size());
        // The cursor's moveToNext returns true only when at least one matching row exists.
        assertTrue(db.queryRaw("SELECT Id FROM Log WHERE Text = 'a log line'").moveToNext());
        assertTrue(db.queryRaw("SELECT Id FROM SyncLog WHERE Text = 'a sync log line'").moveToNext());
    }
}
