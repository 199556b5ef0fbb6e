/*
 * Dated measurement with optional weight, length and head values, each a nullable Double. The
 * start and end time are the same stored time. serialize writes a six-field row tagged 12, and
 * importMeasurement reads it back, remaps the profile and inserts a new app.data2.MeasurementEntry
 * through MeasurementRepository. setMeasurement and getMeasurement route a MeasurementType to the
 * matching field.
 */
package app.entry;

import android.content.res.Resources;

import app.data2.MeasurementRepository;
import app.measure.MeasurementType;
import app.text.ValueCodec;
import app.util2.DateHelper;
import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;

import java.util.Date;
import java.util.Map;

public class MeasurementEntry extends Entry {
	private Date time = null;	
	private Double weight = null;
	private Double length = null;
	private Double head = null;
	/**
	 * Kept alongside the profile id passed to Entry's constructor, and copied by the copy
	 * constructor.
	 */
	private long profileId = -1;
	
	public MeasurementEntry(long id, long profileId, Date time, Double weight, Double length, Double head) {
		super(id, profileId, EntryType.Measurement);
		
		this.time = time;
		this.weight = weight;
		this.length = length;
		this.head = head;
		this.profileId = profileId;
	}	
	

	/**
	 * Copies the references, so the Date object is shared with the source entry.
	 */
	public MeasurementEntry(MeasurementEntry entry) {
		super(entry);
		
		time = entry.time;
		weight = entry.weight;
		length = entry.length;
		head = entry.head;
		profileId = entry.profileId;
	}

	public static void importMeasurement(Map<Long,Long> profileMap, String[] tmpline) {
		// Fields: time, profile id, weight, length and head. The three values go to decodeDouble
		// directly rather than through unquote.
		if(tmpline.length != 6)
			return;

		Date entryTime = DateHelper.getInstance().parseExportDate(ValueCodec.unquote(tmpline[1]));
		// An unmapped profile id makes unboxing throw NullPointerException.
		long profileId = profileMap.get(Long.parseLong(ValueCodec.unquote(tmpline[2])));
		Double weight = ValueCodec.decodeDouble(tmpline[3]);
		Double length = ValueCodec.decodeDouble(tmpline[4]);					
		Double head = ValueCodec.decodeDouble(tmpline[5]);
		
		MeasurementRepository database = MeasurementRepository.getInstance();
		database.insertEntry(new app.data2.MeasurementEntry(-1, profileId, entryTime, weight, length, head), false);		
	}

	public void setMeasurement(MeasurementType measurementType, Double value)
	{
		// Other measurement types are ignored and leave every field unchanged.
		if(measurementType == MeasurementType.Weight)
		{
			this.weight = value;
		}
		else if(measurementType == MeasurementType.Length)
		{
			this.length = value;
		}
		else if(measurementType == MeasurementType.Head)
		{
			this.head = value;
		}
	}
	
	@Override
	public String serialize() {
		DateHelper timeformat = DateHelper.getInstance();

		String output = "";
		output += ValueCodec.encodeInt(12) + ";";
		output += ValueCodec.quote(timeformat.formatDateTimeSeconds(getStartTime())) + ";";		
		output += ValueCodec.encodeLong(this.getProfileRef()) + ";";
		// The nullable encoder is used because any of the three values may be absent.
		output += ValueCodec.encodeNullableDouble(weight) + ";";
		output += ValueCodec.encodeNullableDouble(length) + ";";		
		output += ValueCodec.encodeNullableDouble(head);
		output += "\n";		

		return output;
	}

	public Double getMeasurement(MeasurementType measurementType)
	{
		if(measurementType == MeasurementType.Weight)
		{
			return weight;
		}
		else if(measurementType == MeasurementType.Length)
		{
			return length;
		}
		else if(measurementType == MeasurementType.Head)
		{
			return head;
		}
		else
		{
			// Types other than the three handled here yield null, the same result as a value that
			// was never measured.
			return null;
		}
	}
	
	@Override
    public Entry copy()
    {
        return new MeasurementEntry(this);
    }

	/**
	 * Returns the entry id, not a measured value.
	 */
	@Override
	public long getAmount() {
		return id;
	}

	@Override
	public Date getEndTime() {
		return time;
	}

	@Override
	public String getLabel() {
		Resources res = MyApplication.getAppContext().getResources();
		String output = res.getString(R.string.label_addon_measurement);

		// Shows the date only, without the time of day, unlike the event label in TimedEntry.
		output += " " + DateHelper.getInstance().formatDate(getStartTime());

		return output;
	}

	@Override
	public Date getStartTime() {
		return time;
	}

	public Date getDate() {
		return this.time;
	}

	public Double getHead() {
		return head;
	}
	public Double getLength() {
		return length;
	}
	public Double getWeight() {
		return weight;
	}
	
	public void setTime(Date time) {
		this.time = time;
	}	
		

	public void setHead(Double head) {
		this.head = head;
	}	
	
	public void setLength(Double length) {
		this.length = length;
	}
	
	public void setWeight(Double weight) {
		this.weight = weight;
	}
}
