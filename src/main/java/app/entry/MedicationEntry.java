/*
 * Describes a medication event type with a dosage and converts it between the export line tagged
 * 21 and a saved event type. Import maps the old group through the profile id map and records each
 * old event type id against the new one. Temperature imports later look up that map, so profiles
 * must be loaded before these lines, and these lines before readings.
 */
package app.entry;

import java.util.Map;

import app.data2.TemperatureRepository;
import app.text.ValueCodec;

public class MedicationEntry extends EventType2 {
	private int dosage;
	
	public MedicationEntry(long id, String name, int color, int sortIndex,
			long groupID, int limit, boolean hasBeenRealLimit, int dosage) {
		super(id, name, color, sortIndex, groupID, limit, hasBeenRealLimit);
		this.dosage = dosage;
	}

	public static void importMedicationEntry(
			Map<Long, Long> oldToNewProfileIdMap,
			Map<Long, Long> oldToNewEventTypeId, String[] params) {
		if (params.length != 7){
			return;
		}
		long oldId = Long.parseLong(ValueCodec.unquote(params[1]));
		String name = ValueCodec.unquote(params[2]);
		int color = Integer.parseInt(ValueCodec.unquote(params[3]));
		int sortIndex = Integer.parseInt(ValueCodec.unquote(params[4]));
		// An old group id that is absent from the map makes get return null, and unboxing that
		// null into a long throws NullPointerException.
		long groupID = oldToNewProfileIdMap.get(Long.parseLong(ValueCodec.unquote(params[5])));
		int limit = Integer.parseInt(ValueCodec.unquote(params[6]));		
		long newId = TemperatureRepository.getInstance().saveEventType(-1, name, color, sortIndex, false, groupID, limit, false);
		oldToNewEventTypeId.put(oldId, newId);
		
	}

	@Override
	public String toCsvLine() {
		return ValueCodec.encodeInt(21) + ";"
				+ ValueCodec.encodeLong(getId()) + ";" + ValueCodec.quote(getName()) + ";"
				+ ValueCodec.encodeInt(getColor2()) + ";"
				+ ValueCodec.encodeInt(getSortIndex()) + ";"
				+ ValueCodec.encodeLong(groupId)
				+ ";" + ValueCodec.encodeInt(getVisibility()) + "\n";
	}

}
