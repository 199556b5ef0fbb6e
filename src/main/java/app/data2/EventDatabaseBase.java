/*
 * Stores timestamped events and the user-defined event types they refer to, in two tables named by
 * the subclass, through the inherited preferences database. Most event reads go through
 * queryEvents, which builds a select with optional profile and filter clauses and converts each
 * row with the subclass's readEvent. Event-type reads use readEventType. Writes notify listeners
 * with the subclass's change actions, and for the Event category they also reschedule or cancel
 * alarms. findStartObject returns null, and saveStartObject and deleteStartObject do nothing, so
 * events have no start-time state.
 */
package app.data2;

import android.content.ContentValues;

import app.alarm.AlarmScheduler;
import app.data.DataUtils;
import app.entry.Entry;
import app.entry.EntryCategory;
import app.entry.EntryListener;
import app.entry.EntryType;
import app.entry.EventRecord;
import app.entry.EventType;
import app.entry.EventType2;
import app.util2.AppLogger;
import app.util2.TrackingEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public abstract class EventDatabaseBase extends SettingsBase implements EntryRepository, StartObjectStore {
	/**
	 * filter must not be null, and an empty filter returns all types. Rows are not ordered, so
	 * findEventType gets whichever matching row the database returns first.
	 */
	private List<EventType2> queryEventTypes(String filter) {
		String cmd = "Select * FROM " + getEventTypeTable();

		if(!filter.isEmpty()) {
			cmd += " WHERE " + filter;
		}

		ResultCursor query = preferences.queryRaw(cmd);
		List<EventType2> result = new ArrayList<>();
		while(query.moveToNext()) {
			EventType2 event = readEventType(query);
			result.add(event);
		}

		return result;
	}

	/**
	 * filter must not be null. Example: profileRef 5 and filter "Time < 100" give "... FROM Event
	 * WHERE ProfileRef = 5  AND Time < 100 order by Time DESC LIMIT 1". With profileRef -1 and "Id
	 * = 7" the filter becomes the only WHERE clause.
	 */
	private List<Entry> queryEvents(long profileRef, String filter, Boolean isDesc, String postfix) {
		List<Entry> result = new ArrayList<>();

		String ascString = isDesc ? "DESC" : "ASC";
		String cmd = "Select Id, ProfileRef, Time, EventTypeRef, Value " +
				"FROM " + getEventTable() + " ";
		if(profileRef > -1) {
			cmd += "WHERE ProfileRef = " + profileRef + " ";

			if(!filter.isEmpty()) {
				cmd += " AND " + filter;
			}
		} else if(!filter.isEmpty()) {
			cmd += " WHERE " + filter;
		}
		cmd += " order by Time " + ascString + " " + postfix;

		ResultCursor query = preferences.queryRaw(cmd);
		while(query.moveToNext()) {
			Entry entry = readEvent(query);
			result.add(entry);
		}

		return result;
	}

	/**
	 * Returns null when no type row has this id.
	 */
	public EventType2 getEventTypeById(long id) {
		String cmd = "Select * FROM " + getEventTypeTable() + " " +
				"WHERE Id=" + id;

		ResultCursor query = preferences.queryRaw(cmd);
		EventType2 result = null;
		if(query.moveToNext()) {
			result = readEventType(query);
		}

		return result;
	}

	// first event type matching the given filter, or null
	protected EventType2 findEventType(String filter) {
		List<EventType2> result = queryEventTypes(filter);
		if(result.size() > 0) {
			return result.get(0);
		}
		return null;
	}

	@Override
	public app.data.Entry findStartObject(long id) {
		return null;
	}

	@Override
	public Entry findCurrent(long profileRef) {
		return findLatest(profileRef);
	}

	/**
	 * Descending time order with LIMIT 1 yields the newest event of this type, and type must not
	 * be null.
	 */
	public Entry getLatestEventOfType(long profileRef, EventType2 type) {
		List<Entry> result = queryEvents(profileRef, "EventTypeRef = " + type.getId(), true, "LIMIT 1");
		if(result == null || result.size() == 0) return null;

		return result.get(0);
	}

	/**
	 * -1 returns types of all profiles, ordered by Position. Each type then gets its alarms from
	 * AlarmScheduler attached as sub-entries, which costs one alarm query per type.
	 */
	public List<EventType2> getEventTypes(long profileRef) {
		String cmd = "Select * FROM " + getEventTypeTable() + " ";
		if(profileRef > -1) {
			cmd += "WHERE ProfileRef = " + profileRef + " ";
		}
		cmd += "ORDER BY Position ASC";

		ResultCursor query = preferences.queryRaw(cmd);

		List<EventType2> result = new ArrayList<>();
		while(query.moveToNext()) {
			result.add(readEventType(query));
		}

		for(EventType2 eventType : result) {
			List<EventRecord> alarms = AlarmScheduler.getInstance().queryAlarmsByEvent(eventType.getId());
			for(EventRecord alarm : alarms) {
				eventType.addSubEntry(alarm);
			}
		}

		return result;
	}

	@Override
	public void saveStartObject(app.data.Entry entry) {
	}

	@Override
	public List<Entry> getEntries(long profileRef) {
		return queryEvents(profileRef, "", false, "");
	}

	@Override
	public int getEntryCount() {
		// Counts every event row across all profiles.
		return SqlHelper.countRows(getEventTable());
	}

	@Override
	public void deleteStartObject(app.data.Entry entry) {
	}

	@Override
	public Entry findEntry(long profileRef, EventType.Category eventType) {
		return findLatest(profileRef);
	}

	public void setEventTypeVisible(long id, boolean visible) {
		// Listeners here receive the entry-changed action, not the event-type action that
		// saveEventType sends.
		int visibleValue = visible ? 2 : 1;

		ContentValues values = new ContentValues();
		values.put("IsVisible", visibleValue);
		preferences.updateRecord(getEventTypeTable(), values, id);

		preferences.notifyListeners(getChangedEventType());
	}

	public void setEventValue(long id, double value) {
		ContentValues values = new ContentValues();
		values.put("Value", value);
		preferences.updateRecord(getEventTable(), values, id);

		preferences.notifyListeners(getChangedEventType());
	}

	/**
	 * A negative id creates a type at the end of the ordering: the highest Position across all
	 * profiles plus one, or 0 for an empty table. For example, positions 0 to 4 give the new type
	 * 5. pos is used only for updates. New types are stored with IsVisible 1, which EventDatabase
	 * reads as hidden.
	 */
	public long saveEventType(long id, String name, int color, int pos, boolean notify,
							  long profileRef, int type, boolean newTypeCreated) {
		ContentValues values = new ContentValues();
		values.put("Text", DataUtils.escape(name));
		values.put("Color", color);
		values.put("ProfileRef", profileRef);
		values.put("Type", type);

		if(id < 0) {
			String eventCmd = "Select Position FROM " + getEventTypeTable() + " " +
					"ORDER BY Position DESC LIMIT 1";
			ResultCursor posCursor = preferences.queryRaw(eventCmd);

			int value = 0;
			if(posCursor.moveToNext()) {
				value = posCursor.getInt("Position") + 1;
			}
			values.put("Position", value);

			values.put("IsVisible", 1);
			id = preferences.insertRecord(getEventTypeTable(), values);

			if(notify) {
				preferences.notifyListeners(getEventTypeChangedAction());
			}

			// A failure while writing analytics is caught and logged, so the new id is still
			// returned.
			if(newTypeCreated) {
				try {
					AppLogger.logWithSeverity(TrackingEvent.EventType, name + "|" + type + "|" + color);
				} catch(Exception e) {
					AppLogger.logDebug("write event type to analytics: " + e.getMessage());
				}
			}

		} else {
			values.put("Position", pos);
			preferences.updateRecord(getEventTypeTable(), values, id);
			if(notify) {
				preferences.notifyListeners(getEventTypeChangedAction());
			}
		}

		return id;
	}

	@Override
	public void removeEntry(long id, EntryType entryType) {
		Entry event = getEntry(id, entryType);
		if(event == null) return;
		preferences.deleteRecordSync(getEventTable(), id);
		preferences.notifyListeners(getChangedEventType());
	}

	@Override
	public long insertEntry(app.data2.Entry entry, boolean notify) {
		if(!(entry instanceof EventEntry)) {
			return -1;
		}
		EventEntry eventEntry = (EventEntry) entry;
		EventType2 eventType = getEventTypeById(eventEntry.eventId);

		ContentValues values = new ContentValues();
		values.put("Time", eventEntry.startTime.getTime());
		values.put("EventTypeRef", eventType.getId());
		values.put("ProfileRef", eventEntry.profileRef);
		values.put("Value", eventEntry.value);

		long id = -1;
		if(eventEntry.id < 0) {
			id = preferences.insertRecord(getEventTable(), values);

			if(notify) {
				preferences.notifyListeners(getChangedEventType());
			}

			// For the Event category, alarms are rescheduled after both inserts and updates,
			// regardless of notify.
			if(getEntryType() == EntryCategory.Event) {
				AlarmScheduler.getInstance().rescheduleType(getEntryType());
			}
		} else {
			id = eventEntry.id;
			preferences.updateRecord(getEventTable(), values, entry.id);

			if(notify) {
				preferences.notifyListeners(getChangedEventType());
			}

			if(getEntryType() == EntryCategory.Event) {
				AlarmScheduler.getInstance().rescheduleType(getEntryType());
			}
		}

		return id;
	}

	public List<EventType2> getAllEventTypes() {
		return getEventTypes(-1);
	}

	@Override
	public void clearEntries(boolean notify) {
		AppLogger.logInfo("clearEventDatabase");

		if(getEntryType() == EntryCategory.Event) {
			AlarmScheduler.getInstance().cancelAll();
		}

		String cmd = "DELETE FROM " + getEventTable();
		preferences.execWithoutSync(cmd);

		cmd = "DELETE FROM " + getEventTypeTable();
		preferences.execWithoutSync(cmd);

		cmd = "DELETE FROM " + getCommentConnectionTable();
		preferences.execWithoutSync(cmd);
		cmd = "DELETE FROM " + getCommentTable();
		preferences.execWithoutSync(cmd);

		if(getEntryType() == EntryCategory.Event) {
			cmd = "DELETE FROM Todo";
			preferences.execWithoutSync(cmd);
		}

		if(notify) {
			preferences.notifyListeners(getChangedEventType());
		}
	}

	/**
	 * The HashSet drops equal Date values that addTruncatedDate adds, so the SQL ordering is lost
	 * and the list is sorted again below.
	 */
	@Override
	public List<Date> getDates(long profileRef) {
		HashSet<Date> dates = new HashSet<>();

		Calendar cal = Calendar.getInstance();
		String cmd = "Select Time FROM " + getEventTable() + " " +
				"WHERE ProfileRef = " + profileRef + " " +
				"ORDER BY Time ASC";

		ResultCursor query = preferences.queryRaw(cmd);
		while(query.moveToNext()) {
			Date date = new Date(query.getLong("Time"));
			DataUtils.addTruncatedDate(cal, dates, date);
		}

		List<Date> dateList = new ArrayList<>(dates);
		// Returning -1 when o1 is later puts later dates first, so the list runs from newest to
		// oldest.
		Collections.sort(dateList, new Comparator<Date>() {
			@Override
			public int compare(Date o1, Date o2) {
				return o1.after(o2) ? -1 : 1;
			}
		});

		return dateList;
	}

	@Override
	public Entry findFirst(long profileRef) {
		List<Entry> result = queryEvents(profileRef, "", false, "LIMIT 1");
		if(result == null || result.size() == 0) return null;

		return result.get(0);
	}

	@Override
	public Entry findLatest(long profileRef) {
		List<Entry> result = queryEvents(profileRef, "", true, "LIMIT 1");
		if(result == null || result.size() == 0) return null;

		return result.get(0);
	}

	@Override
	public Entry findLatestBefore(long profileRef, Date now) {
		List<Entry> result = queryEvents(profileRef, "Time < " + now.getTime(), true, "LIMIT 1");
		if(result == null || result.size() == 0) return null;

		return result.get(0);
	}

	/**
	 * The profileRef argument is passed to getEntry as a row id. The one-element list holds that
	 * lookup's result, which is null when no row has that id.
	 */
	@Override
	public List<Entry> getEndingAfter(long profileRef) {
		List<Entry> result = new ArrayList<>();
		result.add(getEntry(profileRef, getSearchType()));

		return result;
	}

	// events of the last 24 hours
	@Override
	public List<Entry> getAllDescending(long profileRef) {
		// The cutoff is the current time minus one calendar day, and results are newest first.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, -1);
		return queryEvents(profileRef, "Time > " + cal.getTime().getTime(), true, "");
	}

	@Override
	public List<Entry> getAfter(long profileRef, Date endDate) {
		// Example: endDate at 14:00 on day D gives startDate at day D-1 23:59:59.999 and lastDate
		// at day D+1 00:00:00.000. The strict comparisons then keep every event on day D, newest
		// first.
		Calendar cal = Calendar.getInstance();
		cal.setTime(endDate);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
		cal.add(Calendar.DAY_OF_YEAR, -1);
		Date startDate = cal.getTime();

		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.add(Calendar.DAY_OF_YEAR, 2);
		Date lastDate = cal.getTime();

		return queryEvents(profileRef, "Time > '" + startDate.getTime() + "' AND " +
				"Time < '" + lastDate.getTime() + "'", true, "");
	}

	/**
	 * Profile -1 leaves the id as the only condition, and the entryType argument is not used.
	 */
	@Override
	public Entry getEntry(long id, EntryType entryType) {
		List<Entry> list = queryEvents(-1, "Id = " + id, false, "");
		if(list == null || list.size() == 0) return null;

		return list.get(0);
	}

	/**
	 * Returns false without changes when any event of any profile still references the type.
	 * Otherwise the type's alarms are deleted before its row, and listeners are notified only when
	 * isAutobackup is true.
	 */
	public boolean deleteEventType(long id, boolean isAutobackup) {
		String cmd = "SELECT Id FROM " + getEventTable() + " WHERE EventTypeRef = " + id;
		ResultCursor entryCursor = preferences.queryRaw(cmd);
		if(entryCursor.getCount() > 0) {
			return false;
		}

		AlarmScheduler.getInstance().deleteEventAlarms(id);

		preferences.deleteRecordSync(getEventTypeTable(), id);

		if(isAutobackup) {
			preferences.notifyListeners(getEventTypeChangedAction());
		}

		return true;
	}

	/**
	 * Both bounds are exclusive, and results are in ascending time order.
	 */
	public List<Entry> getBetween(long profileRef, Date startTime, Date endDate) {
		return queryEvents(profileRef, "Time > " + startTime.getTime() + " AND Time < " + endDate.getTime(), false, "");
	}

	/**
	 * The row readers receive a cursor already on a row and must not move it, because the query
	 * loops advance it with moveToNext.
	 */
	protected abstract EventType2 readEventType(ResultCursor query);

	protected abstract app.entry.Entry readEvent(ResultCursor query);

	protected abstract EntryType getSearchType();

	protected abstract String getEventTypeTable();

	protected abstract String getEventTable();

	protected abstract String getCommentTable();

	protected abstract String getCommentConnectionTable();

	protected abstract EntryListener.EntryChange getEventTypeChangedAction();

	protected abstract EntryCategory getEntryType();
}
