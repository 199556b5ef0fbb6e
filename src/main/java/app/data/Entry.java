/*
 * Plain mutable record holding an entry's ids, profile reference, start time, side, composite
 * reference, pause flag and category. toString prints all of these except the category, with the
 * start time formatted to milliseconds by DateHelper.
 */
package app.data;

import java.util.Date;

import app.entry.EntryCategory;
import app.entry.EntryType;

import app.util2.DateHelper;

/**
 * A single data record (entry) with its start time.
 */
public class Entry {

    /**
     * Starts at -1, as compositeRef does, while profileRef starts at 0 and type starts at
     * Undefined until a setter changes them.
     */
    private long id = -1;

    private long profileRef = 0;
    private Date startTime = null;
    private EntryType side = null;
    private long compositeRef = -1;
	private boolean paused = false;

	private EntryCategory type = EntryCategory.Undefined;

    @Override
    public String toString() {
        // Subclasses such as PumpingEntry extend this string rather than replace it.
        return "Id=" + this.getId() + ", ProfileRef:" + this.profileRef + " - " + DateHelper.getInstance().formatDateTimeWithMillis(this.startTime) + " - " + this.side +
                " - CompositeRef:" + compositeRef + " - Pause:" + paused;
    }

    public long getCompositeRef() {
        return compositeRef;
    }

    public EntryType getSide() {
        return side;
    }

    public long getId() {
        return id;
    }

    public EntryCategory getType() {
        return type;
    }

	public long getProfileRef() {
		return profileRef;
	}

    public Date getStartTime() {
        return startTime;
    }

	public boolean isPaused() {
		return paused;
	}

	public void setCompositeRef(long compositeId) {
        compositeRef = compositeId;
    }

    public void setSide(EntryType side) {
        this.side = side;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setType(EntryCategory type) {
        this.type = type;
    }

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public void setProfileRef(long profileRef) {
		this.profileRef = profileRef;
	}

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }
}
