/*
 * Concrete store for the event category, created once on first request and reused after. It
 * supplies the Event, EventType, CommentEvent and CommentEventConnection table names and the
 * listener actions that the base class uses. It also turns cursor rows into EventEntry and
 * CustomEventType objects.
 */
package app.data2;

import app.entry.CustomEventType;
import app.entry.Entry;
import app.entry.EntryCategory;
import app.entry.EntryListener;
import app.entry.EntryType;
import app.entry.EventEntry;
import app.entry.EventType2;
import app.data.DataUtils;

import java.util.Date;

public class EventDatabase extends EventDatabaseBase {
	private static EventDatabase instance;

	/**
	 * The first call creates the instance, and later calls return the same one.
	 */
	public static EventDatabase getInstance() {
		if(instance == null) instance = new EventDatabase();
		return instance;
	}

	@Override
	protected Entry readEvent(ResultCursor query) {
		long id = query.getLong("Id");
		long profileRef = query.getLong("ProfileRef");
		Date time = new Date(query.getLong("Time"));
		long eventRef = query.getLong("EventTypeRef");
		double value = query.getDouble("Value");

		// Each event row triggers a second query to resolve its type by EventTypeRef. Reading a
		// list of events therefore costs one extra query per row.
		EventType2 eventType = findEventType("Id = " + eventRef);

		return new EventEntry(id, (CustomEventType) eventType, profileRef, time, value);
	}

	@Override
	protected EventType2 readEventType(ResultCursor query) {
		long id = query.getLong("Id");
		// Text is unescaped here to match the DataUtils.escape applied in saveEventType.
		String text = DataUtils.unescape(query.getString("Text"));
		// stored as 2 when visible, 1 when hidden
		boolean isVisible = query.getInt("IsVisible") == 2;
		int color = query.getInt("Color");
		int position = query.getInt("Position");
		long profileRef = query.getLong("ProfileRef");
		int type = query.getInt("Type");

		return new CustomEventType(id, text, color, position, profileRef, type, isVisible);
	}

	@Override
	protected String getCommentConnectionTable() {
		return "CommentEventConnection";
	}

	@Override
	protected String getCommentTable() {
		return "CommentEvent";
	}

	@Override
	protected EntryListener.EntryChange getEventTypeChangedAction() {
		return EntryListener.EntryChange.EventTypeChanged;
	}

	@Override
	protected EntryCategory getEntryType() {
		return EntryCategory.Event;
	}

	@Override
	public EntryListener.EntryChange getChangedEventType() {
		return EntryListener.EntryChange.EventEntryChanged;
	}

	@Override
	protected String getEventTable() {
		return "Event";
	}

	@Override
	protected app.entry.EntryType getSearchType() {
		return EntryType.Event;
	}

	@Override
	protected String getEventTypeTable() {
		return "EventType";
	}
}
