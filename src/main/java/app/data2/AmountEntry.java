/*
 * Dated entry that keeps a double volume in the field amount; the long argument named amount
 * becomes the reference id.
 */
package app.data2;

import app.entry.EntryType;

import java.util.Date;

public class AmountEntry extends DatedEntry {
    public double amount;

    public AmountEntry(long base, long created, EntryType type, Date startTime, Date endDate, long amount, double volume) {
        super(base, created, startTime, endDate, type, amount);
        this.amount = volume;
    }
}
