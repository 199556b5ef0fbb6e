/*
 * Event entry with an event id and a value; its own base id is also passed as the reference id.
 */
package app.data2;

import app.entry.EntryType;

import java.util.Date;

public class EventEntry extends Entry {
    public long eventId;
    public double value;

    public EventEntry(long base, long created, Date startTime, long eventId, double value) {
        super(base, created, startTime, EntryType.Event, base);
        this.eventId = eventId;
        this.value = value;
    }

}
