/*
 * Maps the food category, or any other category, onto a table name and column names when
 * constructed, then builds SQL strings over the shared database to read, write and delete timed
 * entries. insertEntry writes a new row or updates an existing one, gives the entry a composite
 * reference from the category's store if it lacks one, and then reschedules that category's
 * alarms. Reads go through buildSelectQuery and the subclass's readEntry, which turns one cursor
 * row into an entry. queryFirst is left to subclasses for single ordered lookups.
 */
package app.data2;

import android.content.ContentValues;

import app.alarm.AlarmScheduler;
import app.data.DatabaseRegistry;
import app.entry.Entry;
import app.entry.EntryCategory;
import app.entry.EntryListener;
import app.entry.EntryType;
import app.util2.AppLogger;
import app.util2.DateHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class EntryDatabaseBase extends SettingsBase implements EntryRepository, StartObjectStore {
	protected final String startTimeName;
	protected final String timeTableName;
	protected final String firstTypeColumn;
	protected final String linkColumn;
	protected final String profileRefName;
	protected final String pauseColumn;
	protected final String tableName;
	protected final String startTimeColumn;
	protected final String endTimeColumn;
	protected final String typeColumn;
	protected final String linkRefColumn;
	protected final String profileRefColumn;
	private final MainDatabase database;
	private final EntryCategory entryType;
	public final EntryListener.EntryChange entryChangedType;
	protected final SqlHelper queryBuilder = new SqlHelper();

	/**
	 * Food selects the Nursing and StartTimeTable names. Every other category falls through to the
	 * Sleeping tables, so adding a category here means adding a branch.
	 */
	protected EntryDatabaseBase(EntryCategory entryType) {
		database = DatabaseRegistry.getInstance().getDatabase();
		this.entryType = entryType;

		if(entryType == EntryCategory.Food) {
			timeTableName = "StartTimeTable";
			startTimeName = "StartTime";
			firstTypeColumn = "Breast";
			linkColumn = "MealRef";
			pauseColumn = "Pause";
			profileRefName = "ProfileRef";
			tableName = "Nursing";
			startTimeColumn = "StartTime";
			endTimeColumn = "EndTime";
			typeColumn = "Breast";
			linkRefColumn = "MealRef";
			profileRefColumn = "ProfileRef";
			entryChangedType = EntryListener.EntryChange.FoodEntryChanged;
		} else {
			timeTableName = "SleepingStartTimeTable";
			startTimeName = "StartTime";
			firstTypeColumn = "Type";
			linkColumn = "ConnectionRef";
			pauseColumn = "Pause";
			profileRefName = "ProfileRef";
			tableName = "Sleeping";
			startTimeColumn = "StartTime";
			endTimeColumn = "EndTime";
			typeColumn = "Type";
			linkRefColumn = "ConnectionRef";
			profileRefColumn = "ProfileRef";
			entryChangedType = EntryListener.EntryChange.SleepingEntryChanged;
		}
	}

	/**
	 * A negative id means a new row: it is inserted and the database id is returned. Otherwise the
	 * row with that id is updated and the same id is returned. The cast throws for any entry that
	 * is not a DatedEntry.
	 */
	@Override
	public long insertEntry(app.data2.Entry entry, boolean notify) {
		DatedEntry datedEntry = (DatedEntry) entry;

		if(notify) AppLogger.logDebug("EntryDatabaseBase::updateEntry: id=" + datedEntry.id +
				", profileRef=" + datedEntry.profileRef +
				", startTime=" + DateHelper.getInstance().formatDateTimeWithMillis(datedEntry.startTime) +
				", endTime=" + DateHelper.getInstance().formatDateTimeWithMillis(datedEntry.endDate) +
				", type=" + datedEntry.type + ", connectionRef=" + datedEntry.compositeRef);

		ContentValues values = new ContentValues();
		values.put(startTimeColumn, datedEntry.startTime.getTime());
		values.put(endTimeColumn, datedEntry.endDate.getTime());
		values.put(typeColumn, datedEntry.type.getCode());
		values.put(profileRefColumn, datedEntry.profileRef);

		// A negative composite reference is replaced before writing with a new one allocated by
		// the category store. The entry object itself is changed, so the caller sees the new
		// reference.
		if(datedEntry.compositeRef < 0) {
			datedEntry.compositeRef = getEntryCache().insertNewEntry();
		}
		values.put(linkRefColumn, datedEntry.compositeRef);

		long id;
		if(datedEntry.id < 0) {
			id = database.insertRecord(tableName, values);

			if(notify) AppLogger.logDebug("cmd: " + "INSERT INTO " + tableName +
					" (" + startTimeColumn + ", " + endTimeColumn + ", " + typeColumn + ", " + linkRefColumn + ", " + profileRefColumn + ")" +
					" VALUES(" + "'" + datedEntry.startTime.getTime() + "'," + datedEntry.endDate.getTime()+
					"," + datedEntry.type.getCode() + "," + datedEntry.compositeRef + "," + datedEntry.profileRef+ ")");
		} else {
			database.updateRecord(tableName, values, datedEntry.id);
			id = datedEntry.id;

			if(notify) AppLogger.logDebug("cmd: " + "UPDATE " + tableName +
					" (" + startTimeColumn + ", " + endTimeColumn + ", " + typeColumn + ", " + linkRefColumn + ", " + profileRefColumn + ")" +
					" VALUES(" + "'" + datedEntry.startTime.getTime() + "'," + datedEntry.endDate.getTime()+
					"," + datedEntry.type.getCode() + "," + datedEntry.compositeRef + "," + datedEntry.profileRef+ ")");
		}

		// The alarm steps below run whether or not notify is set. Notifications for the profile
		// are cancelled before the whole category is rescheduled.
		if(notify) {
			database.notifyListeners(entryChangedType);
		}
		AlarmScheduler.getInstance().cancelNotificationsForProfile(entryType, datedEntry.profileRef);
		AlarmScheduler.getInstance().rescheduleType(entryType);

		return id;
	}

	@Override
	public void deleteStartObject(app.data.Entry entry) {
		// Deletes every start-time row of the entry's profile, not just one.
		String cmd = "DELETE FROM " + timeTableName + " WHERE " + profileRefName + " = " + entry.getProfileRef();
		database.execWithoutSync(cmd);
	}

	/**
	 * The entry is read first, so an unknown id returns without deleting or notifying. Its
	 * getAmount value is taken before the row is gone and handed to removeIfEmpty on the category
	 * store.
	 */
	protected void deleteEntry(long id, EntryType entryType, String tableName) {
		app.entry.Entry nursing = getEntry(id, entryType);
		if (nursing == null) return;
		long amount = nursing.getAmount();
		database.deleteRecordSync(tableName, id);
		getEntryCache().removeIfEmpty(amount);

		database.notifyListeners(entryChangedType);
	}

	@Override
	public Entry getEntry(long id, EntryType entryType) {
		// buildSelectQuery(-1) adds no WHERE clause, so appending WHERE Id here gives valid SQL.
		// Only the first row is read, and the result is null when none matches.
		String cmd = buildSelectQuery(-1) + " WHERE " + "Id=" + id;
		ResultCursor query = database.queryRaw(cmd);
		Entry entry = null;
		if(query.moveToNext()) {
			entry = readEntry(query);
		}

		return entry;
	}

	/**
	 * A null filter returns an empty list without querying, and an empty filter adds no clause.
	 * isDesc is unboxed, so it must not be null. Example: profileRef 3 and filter "EndTime > 0"
	 * give "... WHERE ProfileRef = 3  AND EndTime > 0 ORDER BY StartTime DESC" followed by
	 * relatedValues, such as "LIMIT 1".
	 */
	protected List<Entry> queryEntries(long profileRef, String filter, Boolean isDesc,
									   String relatedValues) {
		List<Entry> data = new ArrayList<>();

		if(filter == null) return data;

		if(!filter.isEmpty()) {
			if(profileRef < 0) {
				filter = " WHERE " + filter;
			} else {
				filter = " AND " + filter;
			}
		}
		String ascString = isDesc ? "DESC" : "ASC";

		String cmd = buildSelectQuery(profileRef) + " " + filter + " ORDER BY " + startTimeColumn + " " + ascString + " " +
				relatedValues;
		ResultCursor query = database.queryRaw(cmd);
		while(query.moveToNext()) {
			Entry entry = readEntry(query);
			data.add(entry);
		}

		return data;
	}

	/**
	 * Any profileRef of -1 or less selects all profiles. The trailing space lets callers append a
	 * clause directly.
	 */
	protected String buildSelectQuery(long profileRef) {
		String cmd = "Select Id, ProfileRef, " +
				startTimeColumn + ", " +
				endTimeColumn + ", " +
				typeColumn + ", " +
				linkRefColumn +
				" FROM " + tableName + " ";
		if(profileRef > -1) {
			cmd += "WHERE " + profileRefColumn + " = " + profileRef + " ";
		}
		return cmd;
	}

	protected abstract Entry readEntry(ResultCursor query);
	protected abstract Entry queryFirst(long profileRef, String ascString, String relatedValues);
	/**
	 * The category store is looked up in the registry on each call rather than being kept in a
	 * field.
	 */
	private CompositeStore getEntryCache() {
		return DatabaseRegistry.getInstance().getBaseDatabase(entryType);
	}

	@Override
	public void removeEntry(long id, EntryType entryType) {
		deleteEntry(id, entryType, tableName);
	}

	/**
	 * The oldest and newest lookups differ only in sort order and pass no extra clause.
	 */
	@Override
	public Entry findFirst(long profileRef) {
		return queryFirst(profileRef, "ASC", "");
	}

	@Override
	public Entry findLatest(long profileRef) {
		return queryFirst(profileRef, "DESC", "");
	}

	@Override
	public EntryListener.EntryChange getChangedEventType() {
		return entryChangedType;
	}
}
