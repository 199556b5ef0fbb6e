/*
 * Presents an in-progress timer entry, kept as source, in the composite form with the composite
 * running type and id -1. Every time it reports is read live from source.
 */
package app.entry;

import app.util2.DateHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Composite entry for a timer that is still running; start and end are both the timer's start.
 */
public class RunningEntry extends CompositeEntry {
	private app.data.Entry source;

	public RunningEntry(app.data.Entry runningEntry) {
		super(-1, runningEntry.getProfileRef(),
				EntryType.CompositeRunning);

		source = runningEntry;
	}
	@Override
	public String toString() {
		return "RunningEntry: " + ((source.getStartTime() == null) ? "null" : DateHelper.getInstance().formatDateTimeSeconds(source.getStartTime()));
	}
	@Override
	public long getElapsedSince(Date currentTime) {
		// Gives the whole seconds since the timer started, truncated by integer division, so
		// 90,500 ms later gives 90.
		return (long) (currentTime.getTime() - this.getStartTime().getTime()) / (long) 1000;	
	}

	@Override
	public Date getEndTime() {
		return source.getStartTime();
	}

	@Override
	public Date getStartTime() {
		return source.getStartTime();
	}

	@Override
	public List<Entry> getChildren() {
		// A fresh empty list is returned on each call, so nothing a caller adds to it is kept.
		return new ArrayList<Entry>();
	}

	public app.data.Entry getSource(){
		return source;
	}
}
