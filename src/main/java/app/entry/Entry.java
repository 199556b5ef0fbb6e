/*
 * Base for all logged entries: it holds id, profile reference and type, and leaves times, amount,
 * label, serialization and copying to subclasses. typeCode maps the concrete class, and for
 * composite groups their type, to a numeric code that equals and hashCode build on.
 * getElapsedSince and getReferenceTime pick the end time or the start time from settings chosen by
 * category, and sleeping always uses the end. isValid runs validate first, then checks the span
 * against one day.
 */
package app.entry;

import app.settings.SettingsManager;

import app.util2.AppLogger;
import app.util2.DateHelper;

import fensano.application.nursing.R;

import java.util.Date;

public abstract class Entry {
    protected final long id;
    protected final long profileRef;
    protected EntryType type;

    protected Entry(long id, long profileRef, EntryType type) {
        this.id      = id;
        this.type    = type;
        this.profileRef = profileRef;
    }

    /**
     * Composite groups are told apart by their type, not their class. Any entry that matches no
     * branch, including a composite group with another type, is logged and gets 99.
     */
    public static int typeCode(Entry e) {

        if (e instanceof FeedingEntry) {
            return 10;
        } else if (e instanceof BreastfeedingEntry) {
            return 11;
        } else if (e instanceof PumpingEntry) {
            return 12;
        } else if (e instanceof SleepingEntry) {
            return 13;
        } else if (e instanceof EventEntry) {
            return 14;
        } else if (e instanceof MeasurementEntry) {
            return 15;
        } else if (e instanceof TemperatureEntry) {
            return 23;
        } else if (e instanceof CompositeEntry) {
            CompositeEntry ent = (CompositeEntry) e;

            if (ent.getType() == EntryType.CompositeFood) {
                return 16;
            } else if (ent.getType() == EntryType.CompositePumping) {
                return 17;
            } else if (ent.getType() == EntryType.CompositeSleeping) {
                return 18;
            } else if (ent.getType() == EntryType.CompositeEvent) {
                return 19;
            } else if (ent.getType() == EntryType.CompositeMeasurement) {
                return 20;

            } else if (ent.getType() == EntryType.CompositeRunning) {
                return 21;
            } else if (ent.getType() == EntryType.CompositeTemperature) {
                return 22;
            }
        }

        AppLogger.logError("Entry", "unknown entry for hash: " + e );

        return 99;
    }

    public abstract String serialize();

    public abstract Entry copy();

    public abstract long getAmount();

    public long getProfileRef() {
        return this.profileRef;
    }

    public abstract Date getEndTime();

    public long getId() {
        return this.id;
    }

    public abstract String getLabel();

    public boolean isValid() {
        // validate rejects future times and a start after the end before the span is measured.
        if (!validate().isValid()) {
           return false;
        }
        Date s = getStartTime();
        Date e = getEndTime();

        // Duration is in milliseconds; the limit is 24*60*60*1000 = 86,400,000 ms, and a span of
        // exactly one day still passes.
        long duration = e.getTime() - s.getTime();

        // an entry may span at most one day
        return duration <= 24 * 60 * 60 * 1000;
    }

    public abstract Date getStartTime();

    public boolean hasType(EntryType type) {
        return this.getType() == type;
    }

    public EntryType getType() {
        return this.type;
    }

    /**
     * Two entries are equal when their classes (typeCode), type categories and ids match, even if
     * their exact types differ, so equal entries hash alike.
     */
    public boolean equals(Object other) {
        // A non-Entry argument is never equal, and neither is null, since instanceof is false for
        // null.
        if (!(other instanceof  Entry)) {
            return false;
        }

        Entry e = (Entry) other;

        if (e.getType().getCategory() != this.getType().getCategory() || typeCode(e) != typeCode(this)) {
            return false;
        }

        return e.getId() == this.getId();
    }

    public long getElapsedSinceNow() {
        final Date now = new Date();
        return this.getElapsedSince(now);
    }

    /**
     * Returns whole seconds between the reference time and the entry, truncated by the long
     * division. The global start-at-end setting chooses between end and start; pumping reads its
     * own setting instead, and sleeping always uses the end. Example: a reference of 10:00:30 and
     * an end of 10:00:00 give 30.
     */
    public long getElapsedSince(Date ref) {
        boolean effective = SettingsManager.getInstance().getBoolean(SettingsManager.startTimeAtEndKey);

        if (this.getType().getCategory() == EntryCategory.Pumping) {
            effective = SettingsManager.getInstance().getBoolean(SettingsManager.startTimeAtEndPumpingKey);
        } else if (this.getType().getCategory() == EntryCategory.Sleeping) {
            effective = true;
        }

        if (effective) {
            // A reference time earlier than the chosen time gives a negative result.
            return  (ref.getTime() - this.getEndTime().getTime()) / 1000;
        } else {
            return (ref.getTime() - this.getStartTime().getTime()) / 1000;
        }
    }

    public int hashCode() {
        // Casting the long id to int keeps only its low 32 bits; a negative result is clamped to
        // 0.
        int id = (int) this.getId();
        if (id < 0) {
            id = 0;
        }
        // type code digits followed by the id digits
        String key = "" + typeCode(this) + (id);
        // For type code 13 and id 42 the key is "1342", so the hash is 1342.
        return Integer.parseInt(key);
    }

    public Date getReferenceTime() {
        // Makes the same end-or-start choice as getElapsedSince but returns the date itself.
        boolean effectiveEnd = SettingsManager.getInstance().getBoolean(SettingsManager.startTimeAtEndKey);

        if (this.getType().getCategory() == EntryCategory.Pumping) {
            effectiveEnd = SettingsManager.getInstance().getBoolean(SettingsManager.startTimeAtEndPumpingKey);
        } else if (this.getType().getCategory() == EntryCategory.Sleeping) {
            effectiveEnd = true;
        }

        if (effectiveEnd) {
            return getEndTime();
        } else {
            return getStartTime();
        }
    }

    public ValidationResult validate() {
        // Both times must be non-null here, since they are compared directly.
        Date begin = this.getStartTime();
        Date end   = this.getEndTime();

        Date present = new Date();

        // The future check comes first, so an entry in the future reports that error even if its
        // start is also after its end.
        if (begin.after(present) || end.after(present)) {
            return new ValidationResult(R.string.label_error_time_future);
        } if (begin.after(end)) {
            return new ValidationResult(R.string.label_error_time_current_before);
        }

        return new ValidationResult();
    }

    public String toString() {
        String res = "Entry (" + this.id + ") '" + this.type + "':";
        res += DateHelper.getInstance().formatDateTimeWithMillis(this.getStartTime());
        res += " - ";
        res += DateHelper.getInstance().formatDateTimeWithMillis(this.getEndTime());
        return res;
    }

    /**
     * Copies only id, type and profile. Subclasses copy their own fields.
     */
    protected Entry(final Entry other) {
        this.id        = other.getId();
        this.type      = other.getType();
        this.profileRef = other.getProfileRef();
    }

    public void setType(EntryType type) {
        this.type = type;
    }
}
