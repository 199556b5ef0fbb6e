/*
 * Extends EntryStore with profile-scoped time lookups over dated entries: day starts, first,
 * latest, current and latest-before, entries after or ending after a time, and a descending list.
 * It also reports which change type the store raises.
 */
package app.data2;

import app.entry.Entry;
import app.entry.EntryListener;
import app.entry.EntryStore;

import java.util.Date;
import java.util.List;

public interface EntryRepository extends EntryStore
{
	List<Date> getDates(long profileRef);

	/**
	 * Find the earliest overall
	 */
	Entry findFirst(long profileRef);

	Entry findLatestBefore(long profileRef, Date startTime);

	List<Entry> getAfter(long profileRef, Date time);

	Entry findCurrent(long profileRef);

	Entry findLatest(long profileRef);

	List<Entry> getEndingAfter(long time);

	List<Entry> getAllDescending(long profileRe);

	/**
	 * Returns changed event type.
	 */
	EntryListener.EntryChange getChangedEventType();
}
