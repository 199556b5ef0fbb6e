/*
 * Persists pumping sessions in the Pumping table, and each profile's running start state in
 * PumpingStartTimeTable. The class is a lazily created singleton over the shared MainDatabase.
 * Reads pass through queryOrdered into queryPumping, which joins a profile filter, a where clause,
 * ORDER BY StartTime, a direction and a limit, then maps rows with readPumping. New amount entries
 * go through insert, which first creates a composite group when none is given; existing ones are
 * rewritten in insertEntry. Both write paths cancel and reschedule pumping alarms, and they notify
 * listeners with PumpingEntryChanged only when sync is set.
 */
package app.data2;

import android.content.ContentValues;

import app.alarm.AlarmScheduler;
import app.data.DataUtils;
import app.data.DatabaseRegistry;
import app.entry.Entry;
import app.entry.EntryCategory;
import app.entry.EntryListener;
import app.entry.EntryType;
import app.entry.EventType;
import app.entry.PumpingEntry;
import app.util2.AppLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PumpingRepository extends SettingsBase implements EntryRepository, StartObjectStore
{
	private MainDatabase database = DatabaseRegistry.getInstance().getDatabase();
	private static PumpingRepository instance;
	
	/**
	 * Supplies the where fragments used by getAfter, getEndingAfter and getAllDescending.
	 */
	private final SqlHelper filters = new SqlHelper();
	
	/**
	 * Private, so instances come only from getInstance.
	 */
	private PumpingRepository() {}

	/**
	 * Read pumping-entry from entry-cursor.
	 */
	private PumpingEntry readPumping(ResultCursor cursor) {
		long id = cursor.getLong("Id");
		long profileRef = cursor.getLong("ProfileRef");
		// StartTime and EndTime hold epoch milliseconds, matching what insert and insertEntry
		// write.
		Date startTime = new Date(cursor.getLong("StartTime"));
		Date endTime = new Date(cursor.getLong("EndTime"));
		EntryType type = EntryType.fromCode(cursor.getInt("Type"));
		double amount = cursor.getDouble("Amount");
		// ConnectionRef holds the composite id that insert stores, creating a new PumpingComposite
		// row when needed.
		long connectionId = cursor.getLong("ConnectionRef");

		return new PumpingEntry(id, profileRef, startTime, endTime, type, amount, connectionId);
	}

	/**
	 * Builds the SELECT the same way as the measurement query, except that the order clause comes
	 * from orderBy. A profileRef below 0 drops the profile filter. For example, getOverlapping(2,
	 * s, e) gives "...WHERE ProfileRef = 2  AND EndTime > s AND StartTime < e ORDER BY StartTime
	 * ASC". descending must not be null.
	 */
	private List<Entry> queryPumping(long profileRef, String where, Boolean descending, String limit, String orderBy) {
		List<Entry> result = new ArrayList<>();

		String direction = descending ? "DESC" : "ASC";
		String sql = "Select Id, ProfileRef, StartTime, EndTime, Type, ConnectionRef, Amount FROM Pumping ";
		if (profileRef > -1) {
			sql = "Select Id, ProfileRef, StartTime, EndTime, Type, ConnectionRef, Amount FROM Pumping "
					+ "WHERE ProfileRef = " + profileRef + " ";
			if (!where.isEmpty()) {
				sql += " AND " + where;
			}
		} else {
			if (!where.isEmpty()) {
				sql = "Select Id, ProfileRef, StartTime, EndTime, Type, ConnectionRef, Amount FROM Pumping "
						+ " WHERE " + where;
			}
		}
		// orderBy carries the ORDER BY keyword itself, so only the direction and limit are
		// appended after it.
		sql += " " + orderBy + " " + direction + " " + limit;
		ResultCursor cursor = database.queryRaw(sql);

		while (cursor.moveToNext()) {
			result.add(readPumping(cursor));
		}

		return result;
	}

	public static PumpingRepository getInstance() {
		if (instance == null) {
			instance = new PumpingRepository();
		}
        
		return instance;
	}
	
	/**
	 * Changes only the Amount column. Listeners are not notified and alarms are left untouched.
	 */
	public void updateAmount(long id, double amount) {
		ContentValues values = new ContentValues();
		values.put("Amount", amount);

		database.updateRecord("Pumping", values, id);
	}

	@Override
	public void removeEntry(long id, EntryType entryType) {
		// An unknown id returns early, without deleting or notifying.
		Entry entry = getEntry(id, entryType);
		if (entry == null) {
			return;
		}

		long connectionRef = entry.getAmount();

		database.deleteRecordSync("Pumping", id);
		PumpingCompositeStore.getInstance().removeIfEmpty(connectionRef);

		// Listeners are notified on every removal that finds the row; no sync flag is involved.
		database.notifyListeners(EntryListener.EntryChange.PumpingEntryChanged);
	}

	@Override
	public long insertEntry(app.data2.Entry entry, boolean sync) {
		// Anything other than a DatedEntry is logged and rejected with -1.
		if (!(entry instanceof DatedEntry)) {
			AppLogger.logError("EntryDatabasePumping", "wrong update object: " + entry);
			return -1;
		}

		ContentValues values = new ContentValues();

		if (entry instanceof AmountEntry) {
			AmountEntry amountEntry = (AmountEntry) entry;
			// A new AmountEntry (negative id) is handed whole to insert, which returns the new row
			// id. For an existing one, only its amount is staged here, and the remaining columns
			// are added below.
			if (amountEntry.id < 0) {
				return insert(amountEntry.profileRef, amountEntry.type, amountEntry.startTime, amountEntry.endDate,
						amountEntry.compositeRef, amountEntry.amount, sync);

			}
			values.put("Amount", amountEntry.amount);

		} else if (entry.id < 0) {
			AppLogger.logError("EntryDatabasePumping", "wrong update object with id < 0: " + entry);
			return -1;
		}

		// Amount is staged only for amount entries, so updating any other dated entry sends no
		// Amount value.
		if (entry instanceof DatedEntry) {
			long id = -1;
			DatedEntry dated = (DatedEntry) entry;

			values.put("StartTime", entry.startTime.getTime());
			values.put("EndTime", dated.endDate.getTime());
			values.put("Type", entry.type.getCode());
			values.put("ConnectionRef", entry.compositeRef);
			values.put("ProfileRef", entry.profileRef);

			database.updateRecord("Pumping", values, entry.id);
			id = dated.id;

			if (sync) {
				database.notifyListeners(EntryListener.EntryChange.PumpingEntryChanged);
			}

			// Alarms for the profile are cancelled and pumping alarms rescheduled after each
			// update, whether or not sync is set.
			AlarmScheduler.getInstance().cancelNotificationsForProfile(EntryCategory.Pumping, entry.profileRef);
			AlarmScheduler.getInstance().rescheduleType(EntryCategory.Pumping);

			return id;
		}


		return -1;
	}

	@Override
	public void clearEntries(boolean notify) {
    	AppLogger.logInfo("clearPumpingDatabase");
    	// Clears rows of every profile from the pumping, start-time, composite and comment tables.
    	// Only notify decides whether listeners hear of it.
    	database.execWithoutSync("DELETE FROM Pumping");
    	database.execWithoutSync("DELETE FROM PumpingStartTimeTable");
    	database.execWithoutSync("DELETE FROM PumpingComposite");
    	database.execWithoutSync("DELETE FROM CommentPumpingComposite");
    	database.execWithoutSync("DELETE FROM CommentPumping");
    	
	    if (notify) {
	    	database.notifyListeners(EntryListener.EntryChange.PumpingEntryChanged);
	    }
    }

	/**
	 * Find the earliest overall
	 */
	@Override
	public Entry findFirst(long profileRef) {
		// Ascending StartTime with LIMIT 1 returns the earliest entry of the profile, or null if
		// there is none.
		List<Entry> entries = queryOrdered(profileRef, "", false, "LIMIT 1");
		return entries == null || entries.size() == 0 ? null : entries.get(0);
	}

	/**
	 * Latest entry that started before the given time.
	 */
	@Override
	public Entry findLatestBefore(long profileRef, Date start) {
		// The comparison is strict, so an entry starting exactly at start is skipped. Descending
		// order with LIMIT 1 picks the nearest earlier one: starts 100, 200 and 300 with start 300
		// give the entry at 200.
		List<Entry> entries = queryOrdered(profileRef, "StartTime < " + start.getTime(), true, "LIMIT 1");
		return entries == null || entries.size() == 0 ? null : entries.get(0);
	}

	@Override
	public Entry getEntry(long id, EntryType entryType) {
		// profileRef -1 searches across all profiles.
		List<Entry> entries = queryOrdered(-1, "Id = " + id, false, "");
		return entries == null || entries.size() == 0 ? null : entries.get(0);
	}

	@Override
	public Entry findLatest(long profileRef) {
		// Latest means the greatest StartTime, not the most recently inserted row.
		List<Entry> entries = queryOrdered(profileRef, "", true, "LIMIT 1");
		return entries == null || entries.size() == 0 ? null : entries.get(0);
	}

	@Override
	public void saveStartObject(app.data.Entry obj) {
		// Any entry that is not an app.data.PumpingEntry causes a ClassCastException here.
		app.data.PumpingEntry pumping = (app.data.PumpingEntry) obj;

		// Each side's start time becomes epoch milliseconds, or null when that side has not
		// started. findStartObject turns a null back into an unset side.
		Long seconds = pumping.getLeftStartTime() == null ? null : Long.valueOf(pumping.getLeftStartTime().getTime());
		Long millsecondsRight = pumping.getRightStartTime() == null ? null : Long.valueOf(pumping.getRightStartTime().getTime());

		ContentValues values = new ContentValues();
	
		values.put("StartTimeLeft", seconds);
		values.put("StartTimeRight", millsecondsRight);
		values.put("ConnectionRef", pumping.getCompositeRef());
		values.put("ProfileRef", pumping.getProfileRef());

		// A negative id inserts a row and stores the new id on the object. Otherwise the update
		// matches by ProfileRef, not id, so every start row of that profile is overwritten.
		if (pumping.getId() < 0) {
			pumping.setId(database.insertRecord("PumpingStartTimeTable", values));
		} else {
			database.updateDatabaseWithoutSync("PumpingStartTimeTable", values, "ProfileRef = " + pumping.getProfileRef());
		}
	}

	@Override
	public void deleteStartObject(app.data.Entry obj) {
		// Matches by the object's profile, not its id, so every start row of that profile is
		// removed.
		String sql = "DELETE FROM PumpingStartTimeTable WHERE ProfileRef = " + obj.getProfileRef();
		database.execWithoutSync(sql);
	}

	/**
	 * A negative compositeRef first creates a new composite group and uses its id, so every row
	 * inserted here carries a composite reference. The returned id is the one insertRecord gives.
	 */
	public long insert(long profileRef, EntryType type, Date start, Date end, long compositeRef, double amount, boolean sync) {
		if (compositeRef < 0) {
			compositeRef = createCompositeId();
		}
		
		ContentValues values = new ContentValues();
		values.put("StartTime", start.getTime());
		values.put("EndTime", end.getTime());
		values.put("Type", type.getCode());
		values.put("ConnectionRef", compositeRef);
		values.put("ProfileRef", profileRef);
		values.put("Amount", amount);
				
		long id = database.insertRecord("Pumping", values);
			// With sync set, an INSERT text is built only for the debug log and is not executed;
			// the row was already inserted above.
			if (sync) {
				String sql = "INSERT INTO Pumping (StartTime, EndTime, Type, ConnectionRef, ProfileRef, Amount) VALUES('"
                            + start.getTime() + "'," + end.getTime() + "," + type.getCode() + "," + compositeRef + "," + profileRef + ", " + amount + ")";
                AppLogger.logDebug("cmd: " + sql);
            }


		if (sync) {
			database.notifyListeners(EntryListener.EntryChange.PumpingEntryChanged);
		}
		
		// Alarms are reset after every insert, regardless of sync.
		AlarmScheduler.getInstance().cancelNotificationsForProfile(EntryCategory.Pumping, profileRef);
		AlarmScheduler.getInstance().rescheduleType(EntryCategory.Pumping);

		return id;
	}

	/**
	 * Entries overlap the range when they end after start and begin before end, so entries that
	 * only touch an endpoint are excluded. For the range 100 to 200, an entry from 150 to 250
	 * matches, but one from 200 to 300 does not.
	 */
	public List<Entry> getOverlapping(long profileRef, Date start, Date end) {
		return queryOrdered(profileRef, "EndTime > " + start.getTime() + " AND StartTime < " + end.getTime(), false, "");
	}

	@Override
	public app.data.PumpingEntry findStartObject(long profileRef) {
		// Stays null when the profile has no start row; otherwise only the first row is read.
		app.data.PumpingEntry entry = null;
		String sql = "Select Id, StartTimeLeft, StartTimeRight, ProfileRef, ConnectionRef FROM PumpingStartTimeTable WHERE ProfileRef = " + profileRef;
		ResultCursor result = database.queryRaw(sql);
	    
		// Only the first row is used. A side whose column is null keeps no start
		// time.
		if(result.moveToNext()) {
			entry = new app.data.PumpingEntry();
			if (!result.isNull("StartTimeLeft")) {
				Date left = new Date(result.getLong("StartTimeLeft"));
				entry.setLeftStartTime(left);
			}
			if (!result.isNull("StartTimeRight")) {
				Date right = new Date(result.getLong("StartTimeRight"));
				entry.setRightStartTime(right);
			}
			entry.setId(result.getLong("Id"));
			entry.setProfileRef(result.getLong("ProfileRef"));
			entry.setCompositeRef(result.getInt("ConnectionRef"));
		}

		return entry;
	}

	private List<Entry> queryOrdered(long profileRef, String where, Boolean descending, String limit) {
		return queryPumping(profileRef, where, descending, limit, "ORDER BY StartTime");
	}

	@Override
	public List<Date> getDates(long profileRef) {
		return DataUtils.getSortedDayStarts(profileRef, "Pumping");
	}

	@Override
	public List<Entry> getAfter(long profileRef, Date time) {
		return queryOrdered(profileRef, filters.afterDate(time), true, "");
	}

	@Override
	public Entry findCurrent(long profileRef) {
		// The current pumping entry is the one with the greatest StartTime. findEntry likewise
		// ignores the category and returns the same result.
		return findLatest(profileRef);
	}

	@Override
	public int getEntryCount() {
		return SqlHelper.count("Pumping");
	}

	@Override
	public List<Entry> getEndingAfter(long time) {
		// profileRef -1 searches every profile.
		return queryOrdered(-1, filters.endingAfter(time), false, "");
	}

	@Override
	public List<Entry> getEntries(long profileRef) {
		return queryOrdered(profileRef, "", false, "");
	}

	@Override
	public List<Entry> getAllDescending(long profileRef) {
		return queryOrdered(profileRef, filters.all(), true, "");
	}

	@Override
	public Entry findEntry(long profileRef, EventType.Category category) {
		return findLatest(profileRef);
	}

	public long createCompositeId() {
		// Called by insert when no composite reference is given. It returns the id of the new
		// PumpingComposite row.
		long id = database.createNewComposite(null, "PumpingComposite", "Name", EntryListener.EntryChange.PumpingEntryChanged, true);
		return id;
	}

	@Override
	public EntryListener.EntryChange getChangedEventType() {
		return EntryListener.EntryChange.PumpingEntryChanged;
	}
}
