package app.data2;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.util2.AppLogger;
import app.util2.TrackingEvent;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out one shared SQLiteDatabase under a reference count. Every openDatabase call must be
 * paired with exactly one release.
 */
public class DatabaseManager {

    private DatabaseHelper databaseHelper;
    private SQLiteDatabase database;
    private AtomicInteger refCount;

    private long idleCycles = 0;
    private long openCount = 0;

    private boolean warned = false;

    public DatabaseManager() {
        refCount = new AtomicInteger();
        databaseHelper = new DatabaseHelper();
    }

    public void processDatabase(SQLiteDatabase database, long from, boolean isPreload) {
        databaseHelper.processFirst(database, from, isPreload);
        databaseHelper.processSecond(database, from, isPreload);
    }

    public synchronized void release() {
        // The database is only closed after more than 1000 releases down to zero references
        if (refCount.decrementAndGet() == 0) {
            idleCycles++;
            openCount = 0;
            if (idleCycles > 1000) {
                Log.e("Nursing", "closeDatabase");
                database.close();
                idleCycles = 0;
            }
        } else {
            openCount++;
        }

        // openCount is cleared on every drop to zero, so it counts releases while references stay
        // open. The warning logs once per instance.
        if (!warned && openCount > 50000000) {
            warned = true;
            AppLogger.logWithSeverity(TrackingEvent.Error, "OPEN COUNT > 50000000: " + openCount);
        }
    }

    public void writeFreshDump() {
        SQLiteDatabase database = openDatabase();
        database.beginTransaction();
        databaseHelper.writeFreshDump();
        database.endTransaction();
        release();
    }

    public void restoreFromFile(File file) {
        SQLiteDatabase database = openDatabase();
        database.beginTransaction();
        databaseHelper.copyFile(file, "");
        database.endTransaction();
        release();
    }


    public void runScript(String content) {
        SQLiteDatabase database = openDatabase();
        database.beginTransaction();
        databaseHelper.executeScript(content);
        database.endTransaction();
        release();
    }

    public void exportToFile(File file) {
        closeHelper();
        SQLiteDatabase database = openDatabase();
        database.beginTransaction();
        databaseHelper.copyFile(file, ".nursing");
        database.endTransaction();
        release();
    }

    public synchronized SQLiteDatabase openDatabase() {
        // The first reference opens the database, and so does any open after closeHelper closed
        // it. An unpaired release leaves the count below zero, so later opens never reach 1.
        if (refCount.incrementAndGet() == 1 || !database.isOpen()) {
            database = databaseHelper.getWritableDatabase();
        }
        return database;
    }

    /**
     * The shared database for callers that hold it over several statements (SyncDatabase). It is
     * counted like openDatabase, so the idle close in release cannot close it under them, and it
     * must be paired with exactly one close.
     */
    public SQLiteDatabase getWritableDatabase() {
        return openDatabase();
    }

    /**
     * Gives back a database taken with getWritableDatabase; the same as release.
     */
    public void close() {
        release();
    }

    public void closeHelper() {
        // Any failure while closing is ignored so callers continue.
        try {
            databaseHelper.close();
        } catch (Exception e) {
        }
    }

    public boolean isValidBackup(File file) {
        return databaseHelper.validate(file);
    }
}
