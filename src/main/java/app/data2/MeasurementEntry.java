/*
 * Measurement entry with up to three nullable values; its own base id is also passed as the
 * reference id.
 */
package app.data2;

import app.entry.EntryType;

import java.util.Date;

public class MeasurementEntry extends Entry {
    public Double valueA;
    public Double valueB;
    public Double valueC;

    public MeasurementEntry(long base, long created, Date startTime, Double valueA, Double valueB, Double valueC) {
        super(base, created, startTime, EntryType.Measurement, base);
        this.valueA = valueA;
        this.valueB = valueB;
        this.valueC = valueC;
    }
}
