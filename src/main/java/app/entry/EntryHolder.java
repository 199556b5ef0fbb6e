/*
 * Immutable holder that pairs an id with an entry action, a note and a date, all set once in the
 * constructor.
 */
package app.entry;

import app.data2.EntryAction;

import java.util.Date;

public class EntryHolder {

    private final EntryAction entry;
    private final Date date;
    private final String note;
    private final long id;

    public EntryHolder(long id, EntryAction entry, String note, Date date) {
        this.entry = entry;
        this.note  = note;
        this.date  = date;
        this.id    = id;
    }

    /**
     * The primitive id is boxed to Long on return.
     */
    public Long getId()  {
        return this.id;
    }

    public EntryAction getEntry() {
        return this.entry;
    }

    public String getNote() {
        return this.note;
    }
}
