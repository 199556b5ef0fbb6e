/*
 * Food source that belongs to a group. It is exported as a five-field row tagged 19, and the
 * matching import saves a new unit through FoodStore and records the old-to-new id in unitMap.
 */
package app.entry;

import app.data2.FoodStore;
import app.data2.SettingsBase;
import app.text.ValueCodec;

import java.util.Map;

public class FoodSource {
	private final long id;
	private String name = "";
	private int size = SettingsBase.MODE_NONE;
	private long groupId = -1;

	public FoodSource(long id, long groupId, String name, int size) {
		this.id = id;
		this.name = name;
		this.size = size;	
		this.groupId = groupId;
	}	

	public static void importFoodSource(Map<Long,Long> supplementMap, Map<Long,Long> unitMap, String[] tmpline) {
		// Fields: id, name, size and group id. The group id is remapped through supplementMap, and
		// a missing key makes unboxing throw NullPointerException.
		if(tmpline.length != 5){
			return;
		}
		long id = Long.parseLong(ValueCodec.unquote(tmpline[1]));
		String name = ValueCodec.unquote(tmpline[2]);
		int size = Integer.parseInt(ValueCodec.unquote(tmpline[3]));
		long supplementId = supplementMap.get(Long.parseLong(ValueCodec.unquote(tmpline[4])));
		
		long newId;
		newId = FoodStore.getInstance().saveUnit(-1, name, size, supplementId);
		
		unitMap.put(id, newId);
	}

	public String toCsvLine() {
		String csvLine = "";
		csvLine += ValueCodec.encodeInt(19) + ";";
		csvLine += ValueCodec.encodeLong(id) + ";";						
		csvLine += ValueCodec.quote(name) + ";";
		csvLine += ValueCodec.encodeInt(size) + ";";
		// The last column is the owning group id, which import remaps.
		csvLine += ValueCodec.encodeLong(groupId);

		csvLine += "\n";

		return csvLine;
	}

	public long getId() {
		return id;
	}

	public String getName() {	
		return name;
	}
}
