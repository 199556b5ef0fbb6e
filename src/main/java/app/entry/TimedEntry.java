/*
 * Base class for entries that happen at one instant and carry an event type and a numeric value.
 * Start and end time both return the same stored time. serialize writes a six-field row tagged 9,
 * which EventEntry.importEvent reads back. The type-related getters all delegate to the
 * EventType2, so it must be set before they are called.
 */
package app.entry;

import android.content.res.Resources;

import app.text.ValueCodec;
import app.util2.DateHelper;
import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;

import java.util.Date;

public abstract class TimedEntry extends Entry {
	private Date time = null;
	private EventType2 type2 = null;
	/**
	 * Stays -1 until a value is given through the constructor or setValue.
	 */
	private double value = -1;
	
	public TimedEntry(long id, EventType2 type2, EntryType type, long amount, Date time, double value) {
		super(id, amount, type);

		this.time = time;
		this.type2 = type2;
		this.value = value;
	}

	public TimedEntry(TimedEntry other) {
		super(other);

		time = other.time;
		type2 = other.type2;
		value = other.value;		
	}
	
	@Override
	public String serialize() {
		
		DateHelper timeformat = DateHelper.getInstance();
		
		String output = "";
		output += ValueCodec.encodeInt(9) + ";";
		output += ValueCodec.quote(timeformat.formatDateTimeSeconds(getStartTime())) + ";";
		// The event type's id is exported, and import remaps it through the event type map.
		output += ValueCodec.encodeLong(this.getType2().getId()) + ";";
		
		// The comments are encoded from getAmount, which is this entry's id here.
		String joinedComments =  ValueCodec.encodeItems(getAmount(), EntryCategory.Event);
		output += ValueCodec.quote(joinedComments) + ";";
		output += ValueCodec.encodeLong(this.getProfileRef()) + ";";		
		output += ValueCodec.encodeDouble(this.value);		
		output += "\n";



		return output;
	}

	@Override
	public long getAmount() {
		return id;
	}
	
	/**
	 * Always returns 1 in this class.
	 */
	public double getFactor()
	{
		return 1;
	}

	@Override
	public Date getEndTime() {
		return time;
	}

	@Override
	public String getLabel() {
		Resources res = MyApplication.getAppContext().getResources();
		String output = res.getString(R.string.label_addon_event);
		output += " " + DateHelper.getInstance().formatDateTime(getStartTime());

		return output;
	}

	@Override
	public Date getStartTime() {
		return time;
	}
	
	public int getTypeCode2()
	{
		// Returns the event type's colour, not an EntryType code.
		return this.getType2().getColor2();
	}

	public EventType2 getType2() {
		return type2;
	}

	public String getTypeDisplayName()
	{
		return this.getTypeName();
	}
	
	public String getTypeName()
	{
		return type2.getName();
	}
	
	public double getValue()
	{
		return value;
	}
	
	public void setTime(Date time) {
		this.time = time;
	}
	
	public void setType(EventType2 type2)
	{
		this.type2 = type2;
	}

	public void setValue(double value) {
		this.value = value;
	}
}
