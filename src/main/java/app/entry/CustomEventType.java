/*
 * Defines a user-created event type and its round trip through the export format. toCsvLine writes
 * a seven-field row tagged 10. importEventType reads the same fields back, saves a new type
 * through EventDatabase and records the old-to-new id in eventTypeMap. EventEntry.importEvent
 * reads that map, so event types have to be imported before the events that refer to them.
 */
package app.entry;

import app.data2.EventDatabase;
import app.text.ValueCodec;
import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;

import java.util.Map;

public class CustomEventType extends EventType2 {
	public CustomEventType(long id, String name, int color, int sortIndex, long profileId, int visibility, boolean hidden) {
		super(id, name, color, sortIndex, profileId, visibility, hidden);		
	}

	/**
	 * Builds an unsaved type with id and sort index -1, an empty name, the first colour wheel
	 * colour, the current profile as group, visibility 0 and not hidden.
	 */
	public static CustomEventType createDefault()
	{
		int defaultVisibility = 0;
		boolean hidden = false;
		return new CustomEventType(-1, "", MyApplication.getAppContext().getResources().getColor(R.color.Color_Wheel_Color_0), -1, SessionManager.getInstance().getCurrentProfileId(), defaultVisibility, hidden);
	}
	
	@Override
	public String toCsvLine() {
		String csvLine = "";
		csvLine += ValueCodec.encodeInt(10) + ";";		
		csvLine += ValueCodec.encodeLong(getId()) + ";";
		csvLine += ValueCodec.quote(getName()) + ";";
		csvLine += ValueCodec.encodeInt(getColor2()) + ";";
		csvLine += ValueCodec.encodeInt(getSortIndex()) + ";";
		// groupId is the field the constructor fills from profileId, so this column holds the
		// owning profile.
		csvLine += ValueCodec.encodeLong(groupId) + ";";
		csvLine += ValueCodec.encodeInt(getVisibility());

		csvLine += "\n";

		return csvLine;
	}

	public static void importEventType(Map<Long,Long> profileMap, Map<Long,Long> eventTypeMap, String[] tmpline) {
		// Rows with any other field count are skipped. Field 0 is the tag and is not read; fields
		// 1 to 6 follow the order toCsvLine writes.
		if(tmpline.length != 7){
			return;
		}
		
		long oldTypeid = Long.parseLong(ValueCodec.unquote(tmpline[1]));
		String eventTypeName = ValueCodec.unquote(tmpline[2]);
		int color = Integer.parseInt(ValueCodec.unquote(tmpline[3]));
		int sortIndex = Integer.parseInt(ValueCodec.unquote(tmpline[4]));
		
		//check profile id!!
		long oldProfileId = Long.parseLong(ValueCodec.unquote(tmpline[5]));
		// An old profile id missing from profileMap makes get return null, and unboxing that null
		// into a long throws NullPointerException.
		long profileId = profileMap.get(oldProfileId);
		int visibility = Integer.parseInt(ValueCodec.unquote(tmpline[6]));
		
		// The id -1 is passed for a new row. The returned id is stored so that later event rows
		// can be remapped to it.
		long newId = EventDatabase.getInstance().saveEventType(-1, eventTypeName, color, sortIndex, false, profileId, visibility, false);
		eventTypeMap.put(oldTypeid, newId);	
	}
}
