/*
 * Supplement with a unit mode, exported as a four-field row tagged 18. importSupplement saves a
 * new item through FoodStore and records the old-to-new id in the map it receives.
 */
package app.entry;

import app.data2.FoodStore;
import app.data2.SettingsBase;
import app.text.ValueCodec;

import java.util.Map;

public class Supplement {
	private long id = -1;
	private String name = "";
	private int unit = SettingsBase.MODE_NONE;

	/**
	 * The id arrives as an int and is widened into the long field.
	 */
	public Supplement(int id, String name, int unit) {
		this.id = id;
		this.name = name;
		this.unit = unit;
	}

	public static void importSupplement(Map<Long,Long> profileMap, String[] tmpline) {
		// Fields: id, name and unit. Field 0 is not read, and rows with another field count are
		// skipped.
		if(tmpline.length != 4){
			return;
		}
		long id = Long.parseLong(ValueCodec.unquote(tmpline[1]));
		String name = ValueCodec.unquote(tmpline[2]);
		int unit = Integer.parseInt(ValueCodec.unquote(tmpline[3]));
		
		long newId = FoodStore.getInstance().saveItem(-1, name, unit);
		// The parameter is named profileMap, but it receives the supplement id mappings.
		profileMap.put(id, newId);
	}

	public String toCsvLine() {
		String csvLine = "";
		csvLine += ValueCodec.encodeInt(18) + ";";
		csvLine += ValueCodec.encodeLong(id) + ";";						
		csvLine += ValueCodec.quote(name) + ";";
		csvLine += ValueCodec.encodeInt(unit);			

		csvLine += "\n";

		return csvLine;
	}

	public long getId() {
		return id;
	}

	public String getName() {	
		return name;
	}

	public int getUnit() {

		return this.unit;
	}
}
