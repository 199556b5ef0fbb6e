package app.data2;

import app.entry.EntryType;

import java.util.Date;

/**
 * The record handed to the stores' insertEntry. A negative id inserts a new row, any other id
 * updates that row. A negative compositeRef asks the store to create a new composite (group) and
 * write its ref back here.
 */
public class Entry {
    public long id;
    public long profileRef;
    public Date startTime;
    public EntryType type;
    public long compositeRef;

    public Entry(long id, long profileRef, Date startTime, EntryType type, long compositeRef) {
        this.id = id;
        this.profileRef = profileRef;
        this.startTime = startTime;
        this.type = type;
        this.compositeRef = compositeRef;
    }
}
