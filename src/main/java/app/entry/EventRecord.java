/*
 * Describes one scheduled reminder: an event type, a time, an index whose meaning depends on the
 * type, a value, a linked id and an optional subcategory. serialize writes it as a seven-column
 * semicolon line led by a constant code. The static parseFull and parseBasic read seven-column and
 * five-column rows, translate old ids through the maps passed in and hand the result to
 * AlarmScheduler.saveAlarm. getDayLabel and getTypeLabel turn type and index into localized text
 * from app resources.
 */
package app.entry;

import android.content.res.Resources;

import app.alarm.AlarmScheduler;
import app.text.ValueCodec;
import app.util2.DateHelper;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class EventRecord {
    private long id = -1;
    private Date time = null;
    private EventType.Category subtype;
    private EventType      type;
    /**
     * Day of week with 0 as Monday for weekly types, minutes for interval types, and otherwise
     * shown as a 1-based ordinal.
     */
    private int index;
    private long value;
    private long linkedId;

    public EventRecord(long id, Date time, EventType type, int index, long foodValue, long linkedId, EventType.Category subtype) {
        this.id = id;
        this.time     = time;
        this.type     = type;
        this.index    = index;
        this.value    = foodValue;
        this.linkedId = linkedId;
        this.subtype  = subtype;
    }

    /**
     * Rows need exactly seven columns, and any other count is skipped silently. Column 0 is not
     * read; columns 1 to 6 hold time, type code, index, old event id, old link id and the
     * subcategory code or "null". An id of -1 means none and stays -1. Other ids are swapped for
     * new ones from eventMap and linked, so both maps must already hold them, because the
     * looked-up value is unboxed to long.
     */
    public static void parseFull(Map<Long, Long> linked, Map<Long, Long> eventMap, String[] cols) {
        if (cols.length != 7) {
            return;
        }
        Date time  = DateHelper.getInstance().parseExportDate( ValueCodec.unquote(cols[1]) );
        int typeCode  = Integer.parseInt(ValueCodec.unquote(cols[2]));
        int index     = Integer.parseInt(ValueCodec.unquote(cols[3]));
        long old_id   = Long.parseLong(ValueCodec.unquote(cols[4]));
        long id       = -1;
        if (old_id != -1) {
            id = eventMap.get(old_id);
        }
        long linkId  = Long.parseLong(ValueCodec.unquote(cols[5]));
        long newId = -1;
        if (linkId != -1) {
            newId  = linked.get(linkId);
        }
        String value = ValueCodec.unquote(cols[6]);
        // The subcategory stays null when the column reads "null" in any letter case; otherwise
        // its code goes through Category.fromCode, which falls back to Unknown.
        EventType.Category subtype = null;
        if (!value.toLowerCase().equals("null")) {
            int type = Integer.parseInt(value);
            subtype = EventType.Category.fromCode(type);
        }
        AlarmScheduler scheduler = AlarmScheduler.getInstance();
        scheduler.saveAlarm(-1, EventType.fromCode(typeCode), time, index, id, newId, subtype);
    }

    /**
     * Five-column form with no link or subcategory: the old event id in column 4 is looked up in
     * eventMap directly, and the alarm is saved with link -1 and no subcategory.
     */
    public static void parseBasic(Map<Long, Long> linked, Map<Long, Long> eventMap, String[] cols) {
        if (cols.length != 5) {
            return;
        }
        Date time  = DateHelper.getInstance().parseExportDate( ValueCodec.unquote(cols[1]) );
        int typeCode  = Integer.parseInt(ValueCodec.unquote(cols[2]));
        int index     = Integer.parseInt(ValueCodec.unquote(cols[3]));
        long old_id   = Long.parseLong(ValueCodec.unquote(cols[4]));

        long id = eventMap.get(old_id);
        AlarmScheduler scheduler = AlarmScheduler.getInstance();
        scheduler.saveAlarm(-1, EventType.fromCode(typeCode), time, index, id, -1, null);
    }

    /**
     * Builds one newline-terminated line of seven semicolon-separated columns; a missing
     * subcategory is written as the quoted text "null".
     */
    public String serialize() {
        String res = "";

        String subId = "null";

        if (subtype != null) {
            subId = Integer.toString(subtype.getCode());
        }

        // Constant leading code ahead of the record's own fields.
        res += ValueCodec.encodeInt( 16 ) + ";";
        res += ValueCodec.quote(DateHelper.getInstance().formatDateTimeSeconds(getTime())) + ";";
        res += ValueCodec.encodeInt( getType().getCode() ) + ";";
        res += ValueCodec.encodeInt( getIndex() ) + ";";
        res += ValueCodec.encodeLong( value ) + ";";
        res += ValueCodec.encodeLong( this.linkedId ) + ";";
        res += ValueCodec.quote(subId) + "\n";

        return res;
    }

    /**
     * Daily types have no day label. Weekly types map index 0 to 6 onto Monday to Sunday, and any
     * other index gives an empty string. Interval types pass 60 times the index, so index 90
     * passes 5400. Every other type, such as monthly, shows the index plus one with a dot, so
     * index 4 reads "5.".
     */
    public String getDayLabel() {

        final Resources res = MyApplication.getAppContext().getResources();
        if (type.isDaily()) {
            return "";
        } else if (type.isWeekly()) {
            switch (index) {
                case 0:
                    return res.getString(R.string.label_monday);
                case 1:
                    return res.getString(R.string.label_tuesday);
                case 2:
                    return res.getString(R.string.label_wednesday);
                case 3:
                    return res.getString(R.string.label_thursday);

                case 4:
                    return res.getString(R.string.label_friday);
                case 5:
                    return res.getString(R.string.label_saturday);
                case 6:
                    return res.getString(R.string.label_sunday);
                default:
                    return "";
            }
        } else if (type.isInterval()) {
            // the index holds the interval in minutes
            return DateHelper.formatDurationBasic(60*index, true, false);
        } else {
            return (index + 1 + ".");
        }
    }

    /**
     * Picks a localized label by frequency; a type with none of these frequencies, such as
     * Unknown, gets an empty string.
     */
    public String getTypeLabel() {
        final Resources res = MyApplication.getAppContext().getResources();
        if (type.isDaily()) {
            return res.getString(R.string.label_todo_daily);
        } else if (type.isWeekly()) {
            return res.getString(R.string.label_todo_weekly);
        } else if (type.isMonthly()) {
            return res.getString(R.string.label_todo_monthly);
        } else if (type.isInterval()) {
            return res.getString(R.string.label_options_interval);
        } else {
            return "";
        }
    }

    /**
     * Converts a 0-based index starting at Monday into a Calendar day constant; index 0 and any
     * value outside 1 to 6 fall through to Calendar.MONDAY.
     */
    public static int mapDayIndex(int index) {
        switch (index) {
            case 1:
                return Calendar.TUESDAY;
            case 2:
                return Calendar.WEDNESDAY;
            case 3:
                return Calendar.THURSDAY;
            case 4:
                return Calendar.FRIDAY;
            case 5:
                return Calendar.SATURDAY;
            case 6:
                return Calendar.SUNDAY;
        }
        return Calendar.MONDAY;
    }

    public EventType.Category getSubtype() {
        return this.subtype;
    }

    public long getValue() {
        return this.value;
    }

    public long getId() {
        return this.id;
    }

    public int getIndex() {
        return this.index;
    }

    public long getLinkedId() {
        return linkedId;
    }

    public Date getTime() {
        return this.time;
    }

    public EventType getType() {
        return this.type;
    }

    public void setSubtype(EventType.Category subtype) {
        this.subtype = subtype;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public void setType(EventType type) {
        this.type = type;
    }

    /**
     * Joins id, type label, day label and formatted time with dashes; a daily record leaves an
     * empty day part between two dashes.
     */
    public String toString() {
        String res = "";
        res += "" + this.id;
        res += "-" + this.getTypeLabel();
        res += "-" + this.getDayLabel();
        res += "-" + DateHelper.getInstance().formatTime(this.getTime());
        return res;
    }
}
