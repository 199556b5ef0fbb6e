/*
 * Callback interface through which stores announce which kind of data changed, with one
 * EntryChange value per call.
 */
package app.entry;

public interface EntryListener {

	public static enum EntryChange{
		FoodEntryChanged,
		UpdateTime,
		SleepingEntryChanged,
		PumpingEntryChanged,
		EventEntryChanged,
		EventTypeChanged,
		MeasurementEntryChanged,
		SyncFinished,
		ProfileStructureChanged,
		TemperatureEntryChanged;
	}
	
	void onEntryChanged(EntryChange change);

}
