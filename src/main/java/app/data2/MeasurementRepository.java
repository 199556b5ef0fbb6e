/*
 * Stores measurement records in the Measurement table of the shared MainDatabase. Each record has
 * a time and three optional values, and the class is a lazily created singleton. Writes go through
 * insertEntry, which inserts when the entry's id is negative and updates otherwise. Every read
 * goes through queryMeasurements, which builds the SQL by joining a profile filter, an extra where
 * clause, the time order and a limit, then maps each row with readMeasurement. Changes notify
 * listeners with MeasurementEntryChanged, except an update without sync or a clear without notify.
 */
package app.data2;

import android.content.ContentValues;

import app.data.DatabaseRegistry;
import app.entry.Entry;
import app.entry.EntryListener;
import app.entry.EntryStore;
import app.entry.EntryType;
import app.entry.MeasurementEntry;
import app.util2.AppLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MeasurementRepository implements EntryStore
{
	/**
	 * Taken from the registry once, when the instance is built, and never reassigned here.
	 */
	private MainDatabase database = DatabaseRegistry.getInstance().getDatabase();
	private static MeasurementRepository instance;

	/**
	 * Synchronized, so concurrent first calls cannot create two instances; later calls return the
	 * cached one.
	 */
	public static synchronized MeasurementRepository getInstance() {
		if (instance == null) {
			instance = new MeasurementRepository();
		}

		return instance;
	}

	/**
	 * Read Measurement entry from ResultCursor.
	 */
	private MeasurementEntry readMeasurement(ResultCursor cursor) {
		long id = cursor.getLong("Id");
		long profileRef = cursor.getLong("ProfileRef");
		// Time holds epoch milliseconds, the value insertEntry writes from startTime.getTime().
		Date time = new Date(cursor.getLong("Time"));
		// When a column is null, the value is left null instead of being read
		// as a number. The same applies to LengthValue and HeadValue.
		Double valueA = cursor.isNull("WeightValue") ? null : cursor.getDouble("WeightValue");
		Double valueB = cursor.isNull("LengthValue") ? null : cursor.getDouble("LengthValue");
		Double valueC = cursor.isNull("HeadValue") ? null : cursor.getDouble("HeadValue");

		return new MeasurementEntry(id, profileRef, time, valueA, valueB, valueC);
	}

	@Override
	public void removeEntry(long id, EntryType entryType) {
		// Looking the row up first means an unknown id returns without deleting anything or
		// notifying listeners.
		if (getMeasurement(id) == null) {
			return;
		}

		database.deleteRecordSync("Measurement", id);
		database.notifyListeners(EntryListener.EntryChange.MeasurementEntryChanged);
	}

	/**
	 * Objects that are not app.data2.MeasurementEntry are rejected with -1 and nothing is written.
	 */
	@Override
	public long insertEntry(app.data2.Entry entry, boolean sync) {
		if (!(entry instanceof app.data2.MeasurementEntry))
			return -1;

		app.data2.MeasurementEntry typedEntry = (app.data2.MeasurementEntry) entry;

		ContentValues values = new ContentValues();
		// All columns are written on both insert and update. A null value is stored as SQL NULL,
		// which readMeasurement reads back as null.
		values.put("Time", typedEntry.startTime.getTime());
		values.put("ProfileRef", typedEntry.profileRef);
		values.put("WeightValue", typedEntry.valueA);
		values.put("LengthValue", typedEntry.valueB);
		values.put("HeadValue", typedEntry.valueC);

		long id;

		// A negative id marks a new entry: it is inserted, listeners are always notified, and the
		// database-assigned id is returned. A non-negative id updates that row, notifies only when
		// sync is set, and returns the entry's own id.
		if (typedEntry.id < 0) {
			id = database.insertRecord("Measurement", values);
			AppLogger.logDebug("Insert new measurement: Time: " + typedEntry.startTime.getTime() + ", ProfileRef: " + typedEntry.profileRef);
			database.notifyListeners(EntryListener.EntryChange.MeasurementEntryChanged);
		} else {
			database.updateRecord("Measurement", values, entry.id);
			if (sync) {
				AppLogger.logDebug("Update measurement: Time: " + typedEntry.startTime.getTime() + ", ProfileRef: " + typedEntry.profileRef);
				database.notifyListeners(EntryListener.EntryChange.MeasurementEntryChanged);
			}
			id = typedEntry.id;
		}

		return id;
	}

	@Override
	public void clearEntries(boolean notify) {
		// The measurement table and its comment tables are cleared without sync. Listeners are
		// told only when notify is set.
		database.execWithoutSync("DELETE FROM Measurement");
		database.execWithoutSync("DELETE FROM CommentMeasurementConnection");
		database.execWithoutSync("DELETE FROM CommentMeasurement");

    	if (notify) {
    		database.notifyListeners(EntryListener.EntryChange.MeasurementEntryChanged);
    	}
    }

	@Override
	public Entry getEntry(long id, EntryType entryType) {
		// A profileRef of -1 searches all profiles. An empty result gives null; otherwise the
		// first row is returned.
		List<Entry> entries = queryMeasurements(-1, "Id = " + id, true, "");
		if (entries.isEmpty()) {
			return null;
		}

		return entries.get(0);
	}

	/**
	 * Builds one SELECT over Measurement. A profileRef below 0 drops the profile filter. The where
	 * text is then either joined with AND or used as the only condition, and it must be valid SQL
	 * because it is concatenated as is. For example, profileRef 3, where "Time > 100", descending
	 * true and limit "LIMIT 1" give "...WHERE ProfileRef = 3  AND Time > 100 order by Time DESC
	 * LIMIT 1". descending is unboxed, so it must not be null.
	 */
	protected List<Entry> queryMeasurements(long profileRef, String where, Boolean descending, String limit) {
		List<Entry> result = new ArrayList<>();

		String direction = descending ? "DESC" : "ASC";
		String sql = "Select Id, ProfileRef, Time, WeightValue, LengthValue, HeadValue FROM Measurement ";
		if (profileRef > -1) {
			sql = "Select Id, ProfileRef, Time, WeightValue, LengthValue, HeadValue FROM Measurement "
					+ "WHERE ProfileRef = " + profileRef + " ";
			if (!where.isEmpty()) {
				sql += " AND " + where;
			}
		} else {
			if (!where.isEmpty()) {
				sql = "Select Id, ProfileRef, Time, WeightValue, LengthValue, HeadValue FROM Measurement "
						+ " WHERE " + where;
			}
		}
		sql += " order by Time " + direction + " " + limit;
		ResultCursor cursor = database.querySql(sql, new String[0]);

		while (cursor.moveToNext()) {
			result.add(readMeasurement(cursor));
		}

		return result;
	}

	public List<Entry> getByProfileRef(long profileRef, boolean descending) {
		return queryMeasurements(profileRef, "ProfileRef = " + profileRef, descending, "");
	}

	@Override
	public int getEntryCount() {
		return SqlHelper.count("Measurement");
	}

	@Override
	public List<Entry> getEntries(long profileRef) {
		return queryMeasurements(profileRef, profileRef + "", false, "");
	}

	/**
	 * The cast lets a null result through when no row has the id.
	 */
	public MeasurementEntry getMeasurement(long id) {
		return (MeasurementEntry) getEntry(id, EntryType.Measurement);
	}

	/**
	 * Measurements have no categories, so this is the latest measurement of the profile, or null
	 * when it has none.
	 */
	@Override
	public Entry findEntry(long profileRef, app.entry.EventType.Category category) {
		List<Entry> entries = queryMeasurements(profileRef, "", true, "LIMIT 1");
		return entries.isEmpty() ? null : entries.get(0);
	}
}
