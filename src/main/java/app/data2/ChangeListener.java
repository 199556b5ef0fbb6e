/*
 * Contract for reporting an entry action on a row id in a named table.
 */
package app.data2;

public interface ChangeListener
{
	void notifyChange(EntryAction action, long id, String tableName);
}
