/*
 * Pumping entry whose side and start time are worked out from separate left and right start times,
 * not from the inherited fields. Values given through setSide or setStartTime are therefore never
 * returned by the getters.
 */
package app.data;

import java.util.Date;

import app.entry.EntryType;

import app.util2.DateHelper;

public class PumpingEntry extends Entry {

    private Date leftStartTime = null;
    private Date rightStartTime = null;

	@Override
	public EntryType getSide() {
		// Both times set gives Pumping_Both, one set gives that side, and neither set gives
		// Undefined.
		if (leftStartTime != null && rightStartTime != null) {
			return EntryType.Pumping_Both;
		} else if (leftStartTime != null) {
			return EntryType.Pumping_Left;
		} else if (rightStartTime != null) {
			return EntryType.Pumping_Right;
		}
		return EntryType.Undefined;
	}

	/**
	 * Returns the earlier non-null time, or null if both are null; with left at 10:05 and right at
	 * 10:00 it returns the right time. Equal times return the left time.
	 */
	public Date getEarliestStart() {
		if (leftStartTime == null) {
			return rightStartTime;
		} else if (rightStartTime == null) {
			return leftStartTime;
		} else {
			if (rightStartTime.before(leftStartTime)) {
				return rightStartTime;
			} else {
				return leftStartTime;
			}
		}
	}
    @Override
    public String toString() {
        return super.toString() + " -> StartObjectPumping: LeftStartTime = " + ((leftStartTime == null) ? ("null") : (DateHelper.getInstance().formatDateTimeWithMillis(leftStartTime))) +
                ", RightStartTime = " + ((rightStartTime == null) ? ("null") : (DateHelper.getInstance().formatDateTimeWithMillis(rightStartTime)));
    }

    /**
     * We return the earliest start date always.
     * @return The earliest start date
     */
    @Override
    public Date getStartTime() {
     // Uses the earlier of the two sides, so sorting by start time orders pumping entries by
     // whichever side began first.
     return getEarliestStart();
    }

    public Date getLeftStartTime() {
        return leftStartTime;
    }

    public Date getRightStartTime() {
        return rightStartTime;
    }

    public void setLeftStartTime(Date leftStartTime) {
        this.leftStartTime = leftStartTime;
    }

    public void setRightStartTime(Date rightStartTime) {
        this.rightStartTime = rightStartTime;
    }
}
