/*
 * Base for entries that cover a start-to-end span with an amount; the span and amount are held
 * here, and both times can be changed after creation. serialize writes a seven-column semicolon
 * row led by the subclass's getTypeCode. The static parse methods read rows back: they resolve the
 * amount column against the item list through ExportImportManager and insert a DatedEntry into the
 * interval database for the type's category. parseWithValues maps the last column through the
 * linked id map, while parseSimple, for six-column rows, uses the first profile.
 */
package app.entry;

import app.data.DatabaseRegistry;
import app.data2.DatedEntry;
import app.text.ExportImportManager;
import app.text.ValueCodec;
import app.util2.DateHelper;

import java.util.Date;
import java.util.Map;

public abstract class RangeEntry extends Entry {
    protected long amount;
    protected Date endTime;
    protected Date startTime;

    public RangeEntry(long id, long profileRef, Date start, Date end, EntryType type, long amount) {
        super( id, profileRef, type );
        this.startTime = start;
        this.endTime   = end;
        this.amount    = amount;
    }

    /**
     * Rows need exactly seven columns, and any other count is skipped silently; column 0 is not
     * read. The old profile id in column 6 must be a key of linked, since its mapped value is
     * unboxed to long.
     */
    public static void parseWithValues(final Map<Long, Long> linked, final String[] cols) {
        if (cols.length != 7) {
            return;
        }
        Date start = DateHelper.getInstance().parseExportDate( ValueCodec.unquote(cols[1]) );
        Date end   = DateHelper.getInstance().parseExportDate( ValueCodec.unquote(cols[2]) );
        EntryType type = EntryType.fromCode( Integer.parseInt(ValueCodec.unquote(cols[3])) );
        long foodId    = Long.parseLong(ValueCodec.unquote(cols[4]));
        String values  = ValueCodec.unquote(cols[5]);
        String[] items = ValueCodec.splitItems(values);

        // The category picks both how the item list is resolved and which interval database
        // receives the row.
        EntryCategory export = type.getCategory();
        long index = ExportImportManager.getInstance().resolveId(foodId, items, export);
        long old_id    = Long.parseLong(ValueCodec.unquote(cols[6]));
        long id    = linked.get(old_id);

        DatabaseRegistry.getInstance().getIntervalDatabase(export).insertEntry(new DatedEntry(-1, id, start, end, type, index), false);
    }

    /**
     * Six-column form without a link column. The entry is tied to the id of the first profile,
     * getFirstProfile(false) on the main database.
     */
    public static void parseSimple(final String[] cols) {
        if (cols.length != 6) {
            return;
        }
        Date start = DateHelper.getInstance().parseExportDate( ValueCodec.unquote(cols[1]) );
        Date end   = DateHelper.getInstance().parseExportDate( ValueCodec.unquote(cols[2]) );
        EntryType type = EntryType.fromCode( Integer.parseInt(ValueCodec.unquote(cols[3])) );
        long foodId    = Long.parseLong(ValueCodec.unquote(cols[4]));
        String values  = ValueCodec.unquote(cols[5]);
        String[] items = ValueCodec.splitItems(values);

        EntryCategory export = type.getCategory();
        long index = ExportImportManager.getInstance().resolveId(foodId, items, export);
        long id    = DatabaseRegistry.getInstance().getDatabase().getFirstProfile(false).getId();

        DatabaseRegistry.getInstance().getIntervalDatabase(export).insertEntry(new DatedEntry(-1, id, start, end, type, index), false);
    }

    @Override
    public String serialize() {
        String res = "";
        res += ValueCodec.encodeInt(getTypeCode()) + ";";
        res += ValueCodec.quote(DateHelper.getInstance().formatDateTimeSeconds(getStartTime())) + ";";
        res += ValueCodec.quote(DateHelper.getInstance().formatDateTimeSeconds(getEndTime())) + ";";
        res += ValueCodec.encodeInt(getType().getCode()) + ";";
        res += ValueCodec.encodeLong(getAmount()) + ";";
        // The amount is written twice: as a raw number and as an item list encoded for the
        // category.
        res += ValueCodec.quote(ValueCodec.encodeItems(getAmount(), getType().getCategory())) + ";";
        res += ValueCodec.encodeLong(getProfileRef()) + "\n";
        return res;
    }

    /**
     * Returns 0 when there is no end time; otherwise DateHelper.secondsBetween measures from start
     * to end.
     */
    public long getDuration() {
        long res = 0;
        if (endTime == null) {
            return 0;
        }
        res = DateHelper.secondsBetween(startTime, endTime);
        return res;
    }

    /**
     * The Date references are assigned, not cloned, so the copy and the original share the same
     * mutable Date objects.
     */
    public RangeEntry(final RangeEntry other) {
        super(other);
        this.startTime = other.getStartTime();
        this.endTime   = other.getEndTime();
        this.amount    = other.getAmount();
    }

    @Override
    public long getAmount() {
        return this.amount;
    }

    @Override
    public Date getEndTime() {
        return this.endTime;
    }

    @Override
    public Date getStartTime() {
        return this.startTime;
    }

    public String formatDuration(boolean verbose, boolean seconds) {
        return DateHelper.durationText(this.startTime, this.endTime, verbose, seconds);
    }

    protected abstract int getTypeCode();

    public void setEndTime(Date end) {
        this.endTime = end;
    }

    public void setStartTime(Date start) {
        this.startTime = start;
    }
}
