/*
 * Escapes and unescapes text through paired string replacements, and lists the distinct calendar
 * days that a profile's rows touch. getSortedDayStarts reads every StartTime and EndTime for the
 * profile from the given table. addTruncatedDate cuts each time down to midnight and puts it in a
 * HashSet, so repeated days collapse. The days are then sorted newest first.
 */
package app.data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.data2.ResultCursor;
import app.data2.MainDatabase;

public class DataUtils {

	/**
	 * Taken from the registry singleton when the class first loads, so the registry's MainDatabase
	 * is created then if it did not exist yet.
	 */
	private static final MainDatabase database  = DatabaseRegistry.getInstance().getDatabase();

	public static String unescape(String string) {
		if (string == null) {
			return null;
		}
		// Reverses escape: a two-character backslash-n becomes a real newline, and the marker
		// sequences turn back into double and single quotes.
		return string.replace("\\r", "\r").replace("\\n", "\n").replace("++*##", "\"").replace("##*++", "'");
	}

	public static String escape(String string) {
		if (string == null) {
			return null;
		}
		return string.replace("\n", "\\n").replace("\r", "\\r").replace("\"", "++*##").replace("'", "##*++");
	}
	
	/**
	 * Adds a date to a set, removing the time component (setting it to 00:00:00.000).
	 * Prepare the calendar instance by calling {@code Calendar calendar = Calendar.getInstance()} to improve performance
	 */
	public static void addTruncatedDate(Calendar calendar, Set<Date> set, Date date) {
		// Reusing one caller-supplied Calendar avoids creating an instance per date, but the
		// calendar's time is overwritten on each call.
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		set.add(calendar.getTime());
	}

	public static List<Date> getSortedDayStarts(long profileId, String tableName) {
		Set<Date> dateSet = new HashSet<>();
		// The default Calendar uses the device time zone, so midnight and the day boundaries
		// follow that zone.
		Calendar calendar = Calendar.getInstance(); // TODO: TimeZone lesen
		// The table must have StartTime, EndTime and ProfileRef columns, with the times stored as
		// epoch milliseconds.
		String sql = "Select StartTime, EndTime FROM " + tableName + " WHERE ProfileRef = " + profileId
					 + " ORDER BY StartTime ASC";

		ResultCursor cursor = database.queryRaw( sql);
		while (cursor.moveToNext()) {
			addTruncatedDate(calendar, dateSet, new Date(cursor.getLong("StartTime")));
			addTruncatedDate(calendar, dateSet, new Date(cursor.getLong("EndTime")));
		}

		List<Date> dates = new ArrayList<>(dateSet);
		// Returns -1 when d1 is later, so the latest day comes first; two equal days cannot both
		// reach the sort because the set has already merged them.
		Collections.sort( dates, new Comparator<Date>() {
			@Override public int compare(Date d1, Date d2) {
				if (d1.after( d2)) {
					return -1;
				}
				return 1;
			}
		});
		return dates;
	}

}
