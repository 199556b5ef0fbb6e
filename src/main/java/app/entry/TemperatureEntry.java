/*
 * Models a temperature reading as a timed entry tied to an event type, and moves it between the
 * export line tagged 20 and the temperature repository. Import needs the event type id map filled
 * first, because the reading's type is looked up there by its old id. It also needs the profile
 * map to find the reading's owner.
 */
package app.entry;

import java.util.Date;
import java.util.Map;

import app.data2.EventEntry;
import app.data2.TemperatureCompositeStore;
import app.data2.TemperatureRepository;
import app.text.ValueCodec;
import app.util2.DateHelper;

public class TemperatureEntry extends TimedEntry {

	public TemperatureEntry(long id, MedicationEntry eventType,
			long profileRef, Date time, double value) {
		super(id, eventType, EntryType.Temperature, profileRef, time, value);
	}

	public static void importTemperatureEntry(Map<Long, Long> oldToNewProfileIdMap,
			Map<Long, Long> oldToNewEventTypeId, String[] params) {
		if (params.length != 6){
			return;
		}
		Date dateRaw = DateHelper.getInstance().parseExportDate(ValueCodec.unquote(params[1]));
		long oldMedicationId = Long.parseLong(ValueCodec.unquote(params[2]));
		// An old event type id missing from the map gives null, and unboxing that null throws
		// NullPointerException, so event types must be imported before readings.
		long eventTypeId = oldToNewEventTypeId.get(oldMedicationId);
		long profileRef = oldToNewProfileIdMap.get(Long.parseLong(ValueCodec.unquote(params[4])));
		double temperature = Double.parseDouble(ValueCodec.unquote(params[5]));
		
		// The entry is inserted before its comments because each comment is attached to the
		// returned id. The item list in field 3 supplies one comment per item.
		long id = TemperatureRepository.getInstance().insertEntry(new EventEntry(-1, profileRef, dateRaw, eventTypeId, temperature), false);
		
		String note = ValueCodec.unquote(params[3]);
		String[] composites = ValueCodec.splitItems(note);	
		for (String comment:composites){
			TemperatureCompositeStore.getInstance().addComment(id, comment, true, false);
		}
		
	}

	@Override
	public String serialize() {
		// Export tag 20. Field order is: date, event type id, item list, profile id, value.
		return ValueCodec.encodeInt(20) + ";" + 
		ValueCodec.quote(DateHelper.getInstance().formatDateTimeSeconds(getStartTime())) + ";"
				+ ValueCodec.encodeLong(getType2().getId()) + ";" + ValueCodec.quote(ValueCodec.encodeItems(getAmount(),EntryCategory.Temperature)) + ";"
				+ ValueCodec.encodeLong(getProfileRef()) + ";"
				+ ValueCodec.encodeDouble(getValue()) + "\n";
	}

	public TemperatureEntry(TemperatureEntry from){
		super(from);
	}
	@Override
	public Entry copy(){
		return new TemperatureEntry(this);
	}

	@Override
	public String toString() {
		return "TemperatureEntry: " + super.toString();
	}

}
