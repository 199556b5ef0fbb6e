/*
 * Models a sleep period as a range entry with export code 4, a copy constructor for duplicates,
 * and a localized label showing its start and end.
 */
package app.entry;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;

import app.util2.DateHelper;

import java.util.Date;

public class SleepingEntry extends RangeEntry {


	public SleepingEntry(long id, long profileRef, Date startTime, Date endTime,
			EntryType type, long compositionRef) {
		super(id, profileRef, startTime, endTime, type, compositionRef);
	}

	@Override
	protected int getTypeCode() {
		return 4;
	}
	public SleepingEntry(SleepingEntry from){
		super(from);
	}
	@Override
	public Entry copy(){
		return new SleepingEntry(this);
	}
	@Override
	public long getElapsedSince(Date currentTime) {
		// Counts from the end of the sleep, not its start, so a sleep that ended at 10:00 gives
		// 1800 at 10:30. The seconds are truncated.
		return (long) (currentTime.getTime() - this.getEndTime().getTime()) / (long) 1000;
	}

	@Override
	public String getLabel() {
		String start = DateHelper.getInstance().formatDateTime(startTime);
		String end = DateHelper.getInstance().formatDateTime(endTime);
		return MyApplication.getAppContext().getResources().getString(R.string.label_addon_sleeping) + " " + start + " - " + end;
	}


}
