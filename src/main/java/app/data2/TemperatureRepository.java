/*
 * Temperature repository on EventDatabaseBase. Its overrides name the Temperature, TemperatureType
 * and comment tables, the change type, the category and the search type. They also turn rows into
 * entries and event types. Each event row becomes a TemperatureEntry whose event type is fetched
 * through findEventType by its EventTypeRef, so that lookup runs once per row read.
 */
package app.data2;

import app.data.DataUtils;
import app.entry.Entry;
import app.entry.EntryCategory;
import app.entry.EntryListener;
import app.entry.EntryType;
import app.entry.EventType2;
import app.entry.MedicationEntry;
import app.entry.TemperatureEntry;

import java.util.Date;

public class TemperatureRepository extends EventDatabaseBase
{
	private static TemperatureRepository instance;
	
	public static TemperatureRepository getInstance() {
		if(instance == null) {
			instance = new TemperatureRepository();
		}

		return instance;
	}

	@Override
	protected Entry readEvent(ResultCursor cursor) {
		long id = cursor.getLong("Id");
		long profileRef = cursor.getLong("ProfileRef");
		Date date = new Date(cursor.getLong("Time"));
		long eventTypeId = cursor.getLong("EventTypeRef");
		double value = cursor.getDouble("Value");

		// The result is cast to MedicationEntry, the class that readEventType builds for each type
		// row.
		MedicationEntry eventType = (MedicationEntry) findEventType("Id = " + eventTypeId);
		return new TemperatureEntry(id, eventType, profileRef, date, value);
	}

	@Override
	protected EventType2 readEventType(ResultCursor cursor) {
		long id = cursor.getLong("Id");
    	String text = DataUtils.unescape(cursor.getString("Text"));
		boolean visible = cursor.getInt("IsVisible") == 2;
		int color = cursor.getInt("Color");
		int position = cursor.getInt("Position");
		long profileId = cursor.getLong("ProfileRef");
		int profileType = cursor.getInt("Type");
		// IsTemperature is passed to the type unchanged, as an int.
		int isTemperature = cursor.getInt("IsTemperature");

		return new MedicationEntry(id, text, color, position, profileId, profileType, visible, isTemperature);
	}

	@Override
	protected String getCommentConnectionTable() {
		return "CommentTemperatureConnection";
	}

	@Override
	protected String getCommentTable() {
		return "CommentTemperature";
	}

	/**
	 * Event-type changes report the same TemperatureEntryChanged value that getChangedEventType
	 * returns for entries.
	 */
	@Override
	protected EntryListener.EntryChange getEventTypeChangedAction() {
		return EntryListener.EntryChange.TemperatureEntryChanged;
	}

	@Override
	protected EntryCategory getEntryType() {
		return EntryCategory.Temperature;
	}

	@Override
	public EntryListener.EntryChange getChangedEventType() {
		return EntryListener.EntryChange.TemperatureEntryChanged;
	}

	@Override
	protected String getEventTable() {
		return "Temperature";
	}

	@Override
	protected EntryType getSearchType() {
		return EntryType.Temperature;
	}

	@Override
	protected String getEventTypeTable() {
		return "TemperatureType";
	}
}
