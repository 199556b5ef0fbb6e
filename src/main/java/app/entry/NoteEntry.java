/*
 * Holds a named, dated record with an optional image, and builds profiles from two forms of export
 * line. Both importers unquote each field, save a new profile through the database registry with
 * id -1, and record the old id against the returned one in the caller's map so later lines can be
 * remapped. Instances write their own line tagged 13, and they are compared and hashed by id
 * alone.
 */
package app.entry;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.data.DatabaseRegistry;
import app.text.ValueCodec;

import java.util.Date;
import java.util.Map;

public class NoteEntry {
	private String name;
	private long entryId;
	private long timestamp;
	private Date date;
	private byte[] imageBytes;
	
	private int componentId;

	public NoteEntry(long entryId, String name, Date date, long timestamp, int componentId, byte []imageBytes) {
		super();
		this.entryId = entryId;
		this.name = name;
		this.date = date;
		this.timestamp = timestamp;
		this.componentId = componentId;
		this.imageBytes = imageBytes;
	}
	

	public static void importLongEntry(Map<Long, Long> oldToNewIdMap,
			String[] params) {
		// Six fields means the long form, which carries an image index in field 5. Any other count
		// is skipped.
		if (params.length != 6){
			return; // corrupt
		}
		long oldProfileId = Long.parseLong(ValueCodec.unquote(params[1]));
		String name = ValueCodec.unquote(params[2]);
		long lastTimestamp = Long.parseLong(ValueCodec.unquote(params[3]));
		long averageDuration = Long.parseLong(ValueCodec.unquote(params[4]));
		int imageIndex = Integer.parseInt(ValueCodec.unquote(params[5]));
		
		long newId = DatabaseRegistry.getInstance().getDatabase().updateProfile(-1, name, lastTimestamp, averageDuration, imageIndex, false, false);
		oldToNewIdMap.put(oldProfileId, newId);
		
	}
	public static void importShortEntry(Map<Long, Long> oldToNewIdMap, String[] params){
		if (params.length != 5){
			return;
		}
		long oldProfileId = Long.parseLong(ValueCodec.unquote(params[1]));
		String name = ValueCodec.unquote(params[2]);
		long lastTimestamp = Long.parseLong(ValueCodec.unquote(params[3]));
		long averageDuration = Long.parseLong(ValueCodec.unquote(params[4]));
		
		// The short form has no image index, so the fixed index 2 is stored in its place.
		long newId = DatabaseRegistry.getInstance().getDatabase().updateProfile(-1, name, lastTimestamp, averageDuration, 2, false, false);
		oldToNewIdMap.put(oldProfileId, newId);		
		
	}
	
	
	public String toExportLine() {
		return ValueCodec.encodeInt(13)+ ";"
				+ ValueCodec.encodeLong(getId()) + ";" + ValueCodec.quote(getName()) + ";"
				+ ValueCodec.encodeLong(getDate().getTime()) + ";"
				+ ValueCodec.encodeLong(getTimestamp()) + ";"
				+ ValueCodec.encodeInt(getComponentId()) + "\n";
	}


	public Bitmap getImage() {
		// The bytes are decoded on each call, so every call returns a new Bitmap. With no bytes
		// stored, the result is null.
		if (imageBytes != null){
			return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
		}		
		return null;
	}


	@Override
	public boolean equals(Object o) {
		if (!(o instanceof NoteEntry)) {
			return false;
		}
		NoteEntry toCompare = (NoteEntry) o;
		if (getId() == toCompare.getId()) {
			return true;
		}
		return false;
	}

	public String getShortName() {
		// Names longer than 20 characters are cut to their first 20 and given an ellipsis, so a
		// 25-character name becomes 23 characters. Names of 20 or fewer characters are returned
		// whole.
		if (name.length() > 20) {
			return name.substring(0, 20) + "...";
		} else {
			return name;
		}
	}

	public Date getDate() {
		return date;
	}

	public int getComponentId() {
		return componentId;
	}

	public long getId() {
		return entryId;
	}

	public String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		// Casting the long id to int keeps only its low 32 bits, which stays consistent with
		// equals because equal ids give equal hashes.
		return (int) getId();
	}

	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public String toString() {
		return entryId + " - " + name + " - " + timestamp + " - " + date;
	}



}
