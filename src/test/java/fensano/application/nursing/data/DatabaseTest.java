/*
 * Drives MainDatabase and its stores after a first start of the app. The tests check the config
 * rows written on first start, and that settings are read back by a new SettingsManager after the
 * helper is closed. They check that DatabaseAggregator sorts, finds and clears entries across the
 * food, sleeping and pumping stores. They also check that an older ChangeLog triggers an upgrade
 * that keeps rows, and that export after a sync line writes one file.
 */
package fensano.application.nursing.data;

import fensano.application.nursing.FreshInstall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.util.Date;
import java.util.List;

import app.data.DatabaseAggregator;
import app.data.DatabaseRegistry;
import app.data2.AmountEntry;
import app.data2.DatedEntry;
import app.data2.FoodStore;
import app.data2.MainDatabase;
import app.data2.PumpingRepository;
import app.data2.SleepingRepository;
import app.data2.SyncDatabase;
import app.data2.TemperatureRepository;
import app.entry.Entry;
import app.entry.EntryCategory;
import app.entry.EntryType;
import app.entry.EventType2;
import app.settings.SettingsManager;
import app.util2.FileHelper;
import fensano.application.nursing.AppStart;

/** The database as the app opens, fills, reopens and upgrades it. */
@RunWith(FreshInstall.class)
public class DatabaseTest {
    /**
     * The three categories the aggregator is asked to merge in the cross-store test.
     */
    private static final EntryCategory[] TIMED = {EntryCategory.Food, EntryCategory.Sleeping, EntryCategory.Pumping};

    /**
     * Runs the app's first start so the registry holds an opened database, then returns that
     * database.
     */
    private MainDatabase start() {
        new AppStart().firstStart();
        return DatabaseRegistry.getInstance().getDatabase();
    }

    /**
     * One fixed reference time per test instance. Every ago() value in a test is measured from the
     * same instant, so equal arguments give equal dates.
     */
    private final long now = System.currentTimeMillis();

    /**
     * Hours become milliseconds, truncated to a long: ago(4.5) is now minus 16,200,000 ms.
     */
    private Date ago(double hours) {
        return new Date(now - (long) (hours * 3600000L));
    }

    @Test
    public void firstStartStoresTheDefaultsAndTheFirstProfile() {
        MainDatabase db = start();

        assertEquals("false", db.getConfigValue("SyncEnabled"));
        assertEquals("-1", db.getConfigValue("SyncLastDate"));
        assertEquals("1", db.getConfigValue(SettingsManager.eulaKey));
        // 140 is the version written on a fresh install; the upgrade test expects the same value
        // after upgrading from 45.
        assertEquals("140", db.getConfigValue("ChangeLog"));
        assertEquals(1, db.getProfileCount());
        // the first profile gets its temperature type, unmarked and asking for a value
        EventType2 type = TemperatureRepository.getInstance().getEventTypes(db.getFirstProfile(false).getId()).get(0);
        assertEquals(false, type.isHidden());
        assertEquals(1, type.getVisibility());
    }

    @Test
    public void aSettingSurvivesReopeningTheDatabase() {
        start();
        SettingsManager.getInstance().setString("LastExportDir", "/sdcard/x", false);
        SettingsManager.getInstance().setInt("HeadUnit", 1, false);

        // The helper is closed first, so the new SettingsManager must find the two values in what
        // was stored, not in the open connection.
        DatabaseRegistry.getInstance().getDatabase().closeHelper();
        SettingsManager reopened = new SettingsManager();
        assertEquals("/sdcard/x", reopened.getString("LastExportDir"));
        assertEquals(1, reopened.getInt("HeadUnit"));
    }

    @Test
    public void aggregatorSortsFindsAndDeletesAcrossStores() {
        long profile = start().getFirstProfile(false).getId();
        // The three spans are 5 to 4.5, 4 to 1 and 3 to 2 hours ago. They do not overlap, so in
        // start order they run nursing, sleeping, pumping.
        FoodStore.getInstance().insertEntry(new DatedEntry(-1, profile, ago(5), ago(4.5), EntryType.Nursing_Left, -1), true);
        SleepingRepository.getInstance().insertEntry(new DatedEntry(-1, profile, ago(4), ago(1), EntryType.Sleeping, -1), true);
        PumpingRepository.getInstance().insertEntry(new AmountEntry(-1, profile, EntryType.Pumping_Left, ago(3), ago(2), -1, 60), true);
        DatabaseAggregator aggregator = DatabaseRegistry.getInstance().getAggregator();

        List<Entry> sorted = aggregator.getSortedEntries(profile, TIMED);
        assertEquals(EntryType.Nursing_Left, sorted.get(0).getType());
        assertEquals(EntryType.Sleeping, sorted.get(1).getType());
        assertEquals(EntryType.Pumping_Left, sorted.get(2).getType());
        assertEquals(ago(5), aggregator.findEarliest(profile, TIMED).getStartTime());
        // findLatest picks sleeping even though pumping starts later: sleeping ends 1 hour ago,
        // the latest end of the three.
        assertEquals(EntryType.Sleeping, aggregator.findLatest(profile, TIMED).getType());
        // Clearing only the sleeping category leaves nursing and pumping, 2 of the 3 entries.
        aggregator.clearEntries(new EntryCategory[]{EntryCategory.Sleeping}, false);
        assertEquals(2, aggregator.getSortedEntries(profile, TIMED).size());
        assertNull(aggregator.findEarliest(profile, new EntryCategory[]{EntryCategory.Sleeping}));
    }

    @Test
    public void versionUpdateOnAnExistingDatabaseKeepsItsRows() {
        MainDatabase db = start();
        long profile = db.getFirstProfile(false).getId();
        long id = FoodStore.getInstance().addFeeding(-1, profile, ago(2), ago(1), "Pear", "g", 30, -1, EntryType.Feeding_Food, true);
        // Writing an older ChangeLog makes the next MainDatabase see the stored version as
        // outdated.
        db.setConfigValue("ChangeLog", "45");

        // the next start finds the older version and runs every upgrade step from 45
        MainDatabase next = new MainDatabase();
        assertTrue(next.needsVersionUpgrade());
        next.checkVersion();
        next.closeHelper();
        // After the upgrade, ChangeLog is back at the current 140, and the value under
        // addOldColorsKey is set as part of the steps from 45.
        assertEquals("140", db.getConfigValue("ChangeLog"));
        assertEquals("true", db.getConfigValue(SettingsManager.addOldColorsKey));
        assertNotNull(FoodStore.getInstance().getEntry(id, EntryType.Feeding_Food));
        assertEquals(1, db.getProfileCount());
    }

    @Test
    public void exportAfterASyncLineWasApplied() {
        MainDatabase db = start();
        // Applying this line creates a second profile, taking the count from 1 to 2.
        SyncDatabase.getInstance().applySyncLine("1;u-1;Info;7;Name=Ben=1;BirthDate=1000=0;Position=1=0;Gender=1=0");
        assertEquals(2, db.getProfileCount());

        // the export of DataMigrationActivity closes and reopens the database
        File dir = FileHelper.getCacheTempDir();
        // The export must leave exactly one file in the cache temp dir, and the profile count must
        // still be 2 once the database is back open.
        db.getHelper().exportToFile(dir);
        assertEquals(1, dir.listFiles().length);
        assertEquals(2, db.getProfileCount());
    }
}
