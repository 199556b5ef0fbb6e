/*
 * Fans each operation out over the per-category stores looked up in DatabaseRegistry and merges
 * the results. Clearing, listing and counting use getRecordDatabase, while findEarliest and
 * findLatest use getEntryDatabase. Each category passed in must resolve to a non-null store, or
 * the call fails on a null lookup.
 */
package app.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.entry.Entry;
import app.entry.EntryCategory;
import app.entry.StartTimeComparator;

/**
 * Operations spanning the entry databases of several categories.
 */
public class DatabaseAggregator {

	/**
	 * Every listed category needs a record database in the registry, or the lookup returns null.
	 * The flag value is passed to clearEntries unchanged.
	 */
	public void clearEntries(EntryCategory[] types, boolean notify) {
		for (EntryCategory type : types) {
			DatabaseRegistry.getInstance().getRecordDatabase(type).clearEntries(notify);
		}
	}

	/**
	 * Collects entries from all given categories and sorts them with StartTimeComparator, so the
	 * results of different categories are interleaved by start time.
	 */
	public List<Entry> getSortedEntries(long profileId, EntryCategory[] types) {
		List<Entry> entries = new ArrayList<>();
		for (EntryCategory type : types) {
			entries.addAll(DatabaseRegistry.getInstance().getRecordDatabase(type).getEntries(profileId));
		}
		Collections.sort(entries, new StartTimeComparator());
		return entries;
	}

	/**
	 * Counts over every category except Undefined, so each remaining enum value needs a record
	 * database in the registry.
	 */
	public int countEntries() {
		int countAll = 0;
		for (EntryCategory type : EntryCategory.values()) {
			if (type != EntryCategory.Undefined) {
				countAll += DatabaseRegistry.getInstance().getRecordDatabase(type).getEntryCount();
			}
		}
		return countAll;
	}

	/**
	 * Returns null when no category has an entry. Because before is strict, a tie keeps the entry
	 * from the category listed earlier in the array.
	 */
	public Entry findEarliest(long profileId, EntryCategory[] types) {
		Entry earliestEntry = null;

		for (EntryCategory type : types) {
			Entry entry = DatabaseRegistry.getInstance().getEntryDatabase(type).findFirst(profileId);
			if (entry != null) {
				if (earliestEntry == null) {
					earliestEntry = entry;
				} else {
					if (entry.getStartTime().before(earliestEntry.getStartTime())) {
						earliestEntry = entry;
					}
				}
			}
		}
		return earliestEntry;
	}

	/**
	 * Compares end times rather than start times. With a strict after check, a tie keeps the entry
	 * of the earlier-listed category.
	 */
	public Entry findLatest(long profileId, EntryCategory[] types) {
		Entry latestEntry = null;

		for (EntryCategory type : types) {
			Entry entry = DatabaseRegistry.getInstance().getEntryDatabase(type).findLatest(profileId);
			if (entry != null) {
				if (latestEntry == null) {
					latestEntry = entry;
				} else {
					if (entry.getEndTime().after(latestEntry.getEndTime())) {
						latestEntry = entry;
					}
				}
			}
		}
		return latestEntry;
	}
}
