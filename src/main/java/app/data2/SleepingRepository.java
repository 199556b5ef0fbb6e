/*
 * Sleeping repository built on EntryDatabaseBase with the Sleeping category. It queries the
 * Sleeping table and keeps each profile's start object in the time table. Table and column names
 * such as startTimeName, linkColumn and timeTableName, along with queryEntries and queryBuilder,
 * come from the base class. This class supplies row reading, the single-row queryFirst, and saving
 * and loading the start object. The current and latest-before lookups accept only rows with the
 * sleeping Type code, while the list queries return every type.
 */
package app.data2;

import android.content.ContentValues;

import app.data.DataUtils;
import app.data.DatabaseRegistry;
import app.entry.Entry;
import app.entry.EntryCategory;
import app.entry.EntryListener;
import app.entry.EntryType;
import app.entry.EventType;
import app.entry.SleepingEntry;
import app.util2.AppLogger;

import java.util.Date;
import java.util.List;

public class SleepingRepository extends EntryDatabaseBase
{
	private static SleepingRepository instance;
	private final MainDatabase database = DatabaseRegistry.getInstance().getDatabase();

    /**
     * Passes the Sleeping category to the base class.
     */
    public SleepingRepository()
	{
		super(EntryCategory.Sleeping);
	}

	public static SleepingRepository getInstance()
	{
		if (instance == null)
		{
			instance = new SleepingRepository();
		}

		return instance;
	}

	@Override
    public app.data.Entry findStartObject(long profileRef)
	{
        // Stays null when the profile has no row in the time table; only the first matching row is
        // read.
        app.data.Entry startObject = null;

        String sql = "Select Id, " + startTimeName + ", " + firstTypeColumn + ", " + linkColumn + ", " + pauseColumn + ", " + profileRefName + " FROM " + timeTableName
                + " WHERE " + profileRefName + "=" + profileRef;
		ResultCursor cursor = database.queryRaw(sql);

        if (cursor.moveToNext())
        {
            startObject = new app.data.Entry();
            startObject.setId(cursor.getLong("Id"));
			startObject.setStartTime(new Date(cursor.getLong(startTimeName)));
            // firstTypeColumn holds the code that saveStartObject writes from getSide().getCode().
            startObject.setSide(EntryType.fromCode(cursor.getInt(firstTypeColumn)));
			startObject.setProfileRef(cursor.getLong(profileRefName));

            // The composite reference is set only when the link column is not null.
            if (!cursor.isNull(linkColumn))
            {
                startObject.setCompositeRef(cursor.getInt(linkColumn));
            }
            // Paused is true only for a non-zero value. Anything else, including a
            // null, gives false.
            if (!cursor.isNull(pauseColumn) && cursor.getInt(pauseColumn) != 0)
			{
                startObject.setPaused(true);
            }
            else
			{
                startObject.setPaused(false);
            }
        }

        return startObject;
    }

	@Override
    public void clearEntries(boolean notify)
	{
		AppLogger.logInfo("clearSleepingDatabase");
		database.execWithoutSync("DELETE FROM Sleeping");
		database.execWithoutSync("DELETE FROM SleepingStartTimeTable");
		database.execWithoutSync("DELETE FROM SleepingComposite");
		database.execWithoutSync("DELETE FROM CommentSleepingComposite");
		database.execWithoutSync("DELETE FROM CommentSleeping");

		if (notify)
		{
			database.notifyListeners(EntryListener.EntryChange.SleepingEntryChanged);
		}
	}

	@Override
	public Entry findLatestBefore(long profileRef, Date startTime)
	{
		// The comparison is strict, so a row starting exactly at startTime is skipped, and only
		// the sleeping type code qualifies. Newest first with LIMIT 1 gives the nearest earlier
		// row.
		List<Entry> entries = queryEntries(profileRef, "StartTime < " + startTime.getTime() + " AND Type == "+ EntryType.Sleeping.getCode(),
				true, "LIMIT 1");
		return entries == null || entries.size() == 0 ? null : entries.get(0);
	}

	@Override
    public void saveStartObject(app.data.Entry startObject)
	{
        AppLogger.logDebug("updateStartObjectInDatabase: " + startObject + " with id: " + startObject.getId());
		ContentValues values = new ContentValues();

		values.put(linkColumn, startObject.getCompositeRef());
        // startTime and side must be set, because their values are read without null checks.
        values.put(startTimeName, startObject.getStartTime().getTime());
		values.put(firstTypeColumn, startObject.getSide().getCode());
		// Paused is written as 1 or 0, which findStartObject maps back to a boolean.
		values.put(pauseColumn, startObject.isPaused() ? 1 : 0);
		values.put(profileRefName, startObject.getProfileRef());
        
        // A negative id inserts a row and stores the new id on the object. Otherwise every
        // time-table row of the profile is overwritten, matched by ProfileRef rather than id.
        if (startObject.getId() < 0)
		{
            long id = database.insertRecord(timeTableName, values);
            startObject.setId(id);
        }
        else
		{
            database.updateDatabaseWithoutSync(timeTableName, values, "ProfileRef = " + startObject.getProfileRef());
        }
    }

	@Override
	protected Entry queryFirst(long profileRef, String sortDirection, String sql)
	{
		// An empty sql adds no condition; otherwise it is joined with AND. Rows are ordered by
		// StartTime in the given direction and one row is kept. For example, findCurrent adds "AND
		// Type = " plus the sleeping code, with DESC.
		String query = buildSelectQuery(profileRef) + " " + (sql.isEmpty() ? "" : " AND " + sql) + " ORDER BY StartTime " + sortDirection + " LIMIT 1";
		ResultCursor cursor = database.queryRaw(query);
		// Returns null when no row matches.
		return cursor.moveToNext() ? readEntry(cursor) : null;
	}

	@Override
	protected Entry readEntry(ResultCursor cursor)
	{
		// Maps a row to a SleepingEntry using the base-class column names; both times are epoch
		// milliseconds.
		long id = cursor.getLong("Id");
		long profileRef = cursor.getLong("ProfileRef");
		Date startTime = new Date(cursor.getLong(startTimeColumn));
		Date endTime = new Date(cursor.getLong(endTimeColumn));
		EntryType type = EntryType.fromCode(cursor.getInt(typeColumn));
		long connectionId = cursor.getLong(linkRefColumn);
		return new SleepingEntry(id, profileRef, startTime, endTime, type, connectionId);
	}

	public List<Entry> getOverlapping(long profileRef, Date start, Date end)
	{
		// Entries that only touch an endpoint do not overlap. Rows of every type are returned.
		return queryEntries(profileRef, "EndTime > " + start.getTime() + " AND StartTime < " + end.getTime(), false, "");
	}

	@Override
	public List<Date> getDates(long profileRef)
	{
		return DataUtils.getSortedDayStarts(profileRef, "Sleeping");
	}

	@Override
	public List<Entry> getAfter(long profileRef, Date time)
	{
		return queryEntries(profileRef, queryBuilder.afterDate(time), true, "");
	}

	@Override
	public Entry findCurrent(long profileRef)
	{
		// Current is the latest-starting row with the sleeping type code; rows of other types are
		// ignored.
		return queryFirst(profileRef, "DESC", "Type = " + EntryType.Sleeping.getCode());
	}

	@Override
	public int getEntryCount()
	{
		return SqlHelper.count("Sleeping");
	}

	@Override
	public List<Entry> getEndingAfter(long time)
	{
		// profileRef -1 searches every profile.
		return queryEntries(-1, queryBuilder.endingAfter(time), false, "");
	}

	@Override
	public List<Entry> getEntries(long profileRef)
	{
		return queryEntries(profileRef, "", false, "");
	}

	@Override
	public List<Entry> getAllDescending(long profileRe)
	{
		// Rows come newest first.
		return queryEntries(profileRe, queryBuilder.all(), true, "");
	}

	@Override
	public Entry findEntry(long profileRef, EventType.Category category)
	{
		// The category is ignored, so the result always equals findCurrent.
		return findCurrent(profileRef);
	}
}
