/*
 * Entry that adds a public end date to the start time, type and reference id the parent takes.
 */
package app.data2;

import app.entry.EntryType;

import java.util.Date;

public class DatedEntry extends Entry {
    public Date endDate;

    public DatedEntry(long base, long created, Date startTime, Date endDate, EntryType type, long refId) {
        super(base, created, startTime, type, refId);
        this.endDate = endDate;
    }
}
