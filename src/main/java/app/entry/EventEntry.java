/*
 * Event entry tied to a custom event type, plus the import of an exported event row. The import
 * remaps the type and profile ids through maps filled earlier and stores a new
 * app.data2.EventEntry through EventDatabase. It then attaches each comment to the returned id.
 */
package app.entry;

import app.data2.EventCompositeStore;
import app.data2.EventDatabase;
import app.text.ValueCodec;
import app.util2.DateHelper;

import java.util.Date;
import java.util.Map;

public class EventEntry extends TimedEntry {
	public EventEntry(EventEntry entry) {
		super(entry);		
	}

	public EventEntry(long id, CustomEventType type, long amount, Date time, double value) {
		super(id, type, EntryType.Event, amount, time, value);
	}
	
	@Override
    public Entry copy()
    {
        return new EventEntry(this);
    }

	public static void importEvent(Map<Long,Long> profileMap, Map<Long,Long> eventTypeMap, String[] tmpline) {
		// The six fields mirror TimedEntry.serialize: time, event type id, joined comments,
		// profile id and value. Field 0 is not read.
		if(tmpline.length != 6){
			return;
		}
		
		Date entryTime = DateHelper.getInstance().parseExportDate(ValueCodec.unquote(tmpline[1]));
		// Unboxing throws NullPointerException when the type id or profile id was not put into its
		// map by earlier import rows.
		long eventTypeId = eventTypeMap.get(Long.parseLong(ValueCodec.unquote(tmpline[2])));
		long profileId = profileMap.get(Long.parseLong(ValueCodec.unquote(tmpline[4])));
		double value = Double.parseDouble(ValueCodec.unquote(tmpline[5]));
		
		//save entry
		long newEntryId = EventDatabase.getInstance().insertEntry(new app.data2.EventEntry(-1, profileId, entryTime, eventTypeId, value), false);
		
		//save comments
		String commentString = ValueCodec.unquote(tmpline[3]);
		// The comment field is split into individual items, and each item is added to the new
		// entry.
		String[] tokens = ValueCodec.splitItems(commentString);
		for (String comment : tokens) {
			EventCompositeStore.getInstance().addComment(newEntryId, comment, true, false);
		}
	}

	
}
