/*
 * Storage contract for entries. insertEntry takes an app.data2 Entry and returns a long id, while
 * the lookups return app.entry Entry objects.
 */
package app.entry;


import java.util.List;

public interface EntryStore {
	
	void removeEntry(long id, EntryType type);	
	
	long insertEntry(app.data2.Entry entry, boolean finalize);		
	void clearEntries(boolean notify);
	Entry getEntry(long id, EntryType type);
	int getEntryCount();
	List<Entry> getEntries(long profileId);	
	Entry findEntry(long profileId, EventType.Category category);
}
