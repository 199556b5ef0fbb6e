package fensano.application.nursing.files;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.alarm.AlarmScheduler;
import app.data.DatabaseRegistry;
import app.data2.AmountEntry;
import app.data2.DatedEntry;
import app.data2.EventDatabase;
import app.data2.EventEntry;
import app.data2.FoodStore;
import app.data2.MeasurementEntry;
import app.data2.MeasurementRepository;
import app.data2.PumpingCompositeStore;
import app.data2.PumpingRepository;
import app.data2.SleepingCompositeStore;
import app.data2.SleepingRepository;
import app.data2.TemperatureRepository;
import app.entry.Entry;
import app.entry.EntryCategory;
import app.entry.EntryType;
import app.entry.EventRecord;
import app.entry.EventType;

import fensano.application.nursing.AppStart;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;

import java.io.File;
import java.util.Date;

/** The data a user has recorded, put in through the app's own screens and stores, and read back. */
final class Records {
    private Records() {
    }

    /** Starts and stops a nursing timer on the day page. */
    static void nurse(AppStart device, int startButton) {
        device.click(startButton);
        device.idle(1000);
        device.click(R.id.Food_StopButton);
    }

    /** One record of every other kind for the current profile, from the given whole second on. */
    static void addAllKinds(long start) {
        long profile = SessionManager.getInstance().getCurrentProfileId();
        FoodStore.getInstance().addFeeding(-1, profile, new Date(start), new Date(start + 300000), "Apple", "g", 50, -1, EntryType.Feeding_Food, false);
        SleepingRepository.getInstance().insertEntry(new DatedEntry(-1, profile, new Date(start + 600000), new Date(start + 1200000), EntryType.Sleeping, SleepingCompositeStore.getInstance().insertNewEntry()), true);
        PumpingRepository.getInstance().insertEntry(new AmountEntry(-1, profile, EntryType.Pumping_Left, new Date(start + 1300000), new Date(start + 1400000), PumpingCompositeStore.getInstance().insertNewEntry(), 80.0), true);
        MeasurementRepository.getInstance().insertEntry(new MeasurementEntry(-1, profile, new Date(start + 1500000), 3.5, 50.0, 35.0), true);
        long bath = EventDatabase.getInstance().saveEventType(-1, "Bath", 0xff0000ff, 0, false, profile, 0, true);
        EventDatabase.getInstance().insertEntry(new EventEntry(-1, profile, new Date(start + 1600000), bath, 0.0), true);
        AlarmScheduler.getInstance().saveAlarm(-1, EventType.Event_Daily, new Date(start + 1650000), 0, bath, profile, EventType.Category.Event);
        long fever = TemperatureRepository.getInstance().getEventTypes(-1).get(0).getId();
        TemperatureRepository.getInstance().insertEntry(new EventEntry(-1, profile, new Date(start + 1700000), fever, 37.5), true);
    }

    /** The number of rows of a table in a database file (a copy the app made). */
    static long rows(File database, String table) {
        try (SQLiteDatabase copy = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            return DatabaseUtils.queryNumEntries(copy, table);
        }
    }

    /**
     * The current profile's entries and reminders as the CSV export writes them, one a line; with
     * typed, each line starts with its type and leaves out the quoted whole numbers, which there
     * are type codes and local ids (of profile, items, links) that an import gives anew.
     */
    static String lines(boolean typed) {
        long profile = SessionManager.getInstance().getCurrentProfileId();
        StringBuilder lines = new StringBuilder();
        for (Entry entry : DatabaseRegistry.getInstance().getAggregator().getSortedEntries(profile, new EntryCategory[]{EntryCategory.Food, EntryCategory.Sleeping, EntryCategory.Pumping, EntryCategory.Event, EntryCategory.Measurement, EntryCategory.Temperature})) {
            lines.append(typed ? entry.getType() + " " + entry.serialize().replaceAll("\"-?\\d+\"", "#") : entry.serialize());
        }
        for (EventRecord reminder : AlarmScheduler.getInstance().queryAlarmsForProfileAndEvents(profile)) {
            lines.append(typed ? reminder.getType() + " " + reminder.serialize().replaceAll("\"-?\\d+\"", "#") : reminder.serialize());
        }
        return lines.toString();
    }
}
