/*
 * Models a nursing session as a range entry with a start, an end and a side type, and converts it
 * to and from the semicolon-separated export text. The two static builders parse string fields
 * into dates and an entry type, create a fresh food composite, and store the entry under the first
 * profile through the food store. The instance side gives the export line, a localized label and a
 * debug string, and reports export code 5 to shared code.
 */
package app.entry;

import android.content.res.Resources;

import app.data.DatabaseRegistry;
import app.data2.DatedEntry;
import app.data2.FoodCompositeStore;
import app.data2.FoodStore;
import app.text.ValueCodec;
import app.util2.DateHelper;
import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;

import java.util.Date;

public class BreastfeedingEntry extends RangeEntry {

	
	public BreastfeedingEntry(long id, long profileRef, Date startTime,
			Date endTime, EntryType type, long compositionRef) {
		super(id, profileRef, startTime, endTime, type, compositionRef);
		
	}

	/**
	 * Needs at least three fields: start, end and entry type code. The entry always goes to the
	 * new composite and the first profile; id -1 marks a new row.
	 */
	public static void addBreastfeeding(String[] params) {
		// These fields are parsed as given, without unquoting, and a missing field throws
		// ArrayIndexOutOfBoundsException instead of being skipped.
		Date startTime = DateHelper.getInstance().parseExportDate(params[0]);
		Date endTime = DateHelper.getInstance().parseExportDate(params[1]);
		EntryType entryType = EntryType.fromCode(Integer
				.parseInt(params[2]));
		
		// Every call creates a new composite, so importing the same line twice gives two entries
		// with separate composites.
		long entryComposite = FoodCompositeStore.getInstance().insertNewEntry();
		long profileRef =  DatabaseRegistry.getInstance().getDatabase().getFirstProfile(false).getId();
		FoodStore.getInstance().insertEntry(new DatedEntry(-1, profileRef,
					startTime, endTime, entryType, entryComposite), false);	
		
	}

	public static void importBreastfeeding(String[] params) {
		// A line whose field count is not exactly four is dropped silently. Field 0 is not read,
		// and fields 1 to 3 hold start, end and type.
		if (params.length != 4){
			return;
		}
		Date dateRaw = DateHelper.getInstance().parseExportDate(params[1]);
		Date startTimeRaw = DateHelper.getInstance().parseExportDate(params[2]);
		EntryType entryType = EntryType.fromCode(Integer
				.parseInt(params[3]));
		long entryComposite = FoodCompositeStore.getInstance().insertNewEntry();
		long profileRef =  DatabaseRegistry.getInstance().getDatabase().getFirstProfile(false).getId();
		FoodStore.getInstance().insertEntry(new DatedEntry(-1, profileRef,
					dateRaw, startTimeRaw, entryType, entryComposite), false);			
	}

	public String getSideLabel() {
		Resources res = MyApplication.getAppContext().getResources();
		// Only the two nursing sides get a label. Any other type yields an empty string, which
		// getLabel still appends after a space.
		if (type == EntryType.Nursing_Left) {
			return res.getString(R.string.label_left);
		} else if (type == EntryType.Nursing_Right) {
			return res.getString(R.string.label_right);
		}
		return "";
	}
	@Override
	protected int getTypeCode() {
		return 5;
	}	
		

	/**
	 * Field order is: type code, quoted start, quoted end, entry type code, getAmount (printed as
	 * CompId in toString), quoted item list, profile id. The line ends with a newline.
	 */
	@Override
	public String serialize() {
		return ValueCodec.encodeInt(getTypeCode())+
				";"+
				ValueCodec.quote(DateHelper.getInstance().formatDateTimeSeconds(getStartTime()))+
			";"+
		ValueCodec.quote(DateHelper.getInstance().formatDateTimeSeconds(getEndTime()))+
		";"+
		ValueCodec.encodeInt(getType().getCode())+
		";"+
		ValueCodec.encodeLong(getAmount()) + 
		";"+		
		ValueCodec.quote(ValueCodec.encodeItems(getAmount(), EntryCategory.Food))+";"+ValueCodec.encodeLong(getProfileRef())+"\n";
	}

	@Override
	public boolean equals(Object o) {
		// The object must be the same concrete class before the inherited comparison runs, so a
		// sleeping or pumping entry with equal fields never matches.
		if (!(o instanceof BreastfeedingEntry)) {
			return false;
		} else {
			return super.equals(o);
		}
	}

	@Override
	public String getLabel() {
		String start = DateHelper.getInstance().formatDateTime(getStartTime());
		String end = DateHelper.getInstance().formatDateTime(getEndTime());
		return MyApplication.getAppContext().getResources().getString(R.string.label_breastfeeding) + " " + start + " - " + end + " "
				+ getSideLabel();
	}


	@Override
	public String toString() {
		// getAmount is printed here under the CompId tag, and it is the same value that serialize
		// writes in its fifth field.
		return getId() + " - "
				+ DateHelper.getInstance().formatDateTimeSeconds(startTime) + " - "
				+ DateHelper.getInstance().formatDateTimeSeconds(endTime) + " Breast: " + type
				+ " - " + "CompId: " + getAmount();
	}

	public BreastfeedingEntry(BreastfeedingEntry from){
		super(from);
	}

	@Override
	public Entry copy() {
		
		// The copy constructor passes all state to the parent's copy constructor, since this class
		// adds no fields.
		return new BreastfeedingEntry(this);
	}

	@Override
	public long getId() {
		return id;
	}
	

}
