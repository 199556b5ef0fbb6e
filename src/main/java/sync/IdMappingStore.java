package sync;

import android.content.ContentValues;

import app.data.DatabaseRegistry;
import app.data2.MainDatabase;
import app.data2.ResultCursor;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps local row ids to the device independent ids used in sync files. Each row of table SyncId
 * links one UId to the local id (OId) of a row in TableName. UIds come from UniqueIdGenerator.
 */
public class IdMappingStore {

    private static IdMappingStore instance;

    /**
     * Reference column to referenced table, for columns whose name alone tells the table.
     */
    private final Map<String, String> commonReferences = new HashMap<>();

    /**
     * Table name + "." + column to referenced table, for columns whose target depends on the
     * table (ConnectionRef, CompositeRef, CommentRef, EventRef, EventTypeRef).
     */
    private final Map<String, String> tableReferences = new HashMap<>();

    private IdMappingStore() {
        commonReferences.put("ProfileRef", "Info");
        commonReferences.put("MealRef", "Meal");
        commonReferences.put("UnitRef", "Unit");
        commonReferences.put("ItemRef", "Item");

        tableReferences.put("Sleeping.ConnectionRef", "SleepingComposite");
        tableReferences.put("Pumping.ConnectionRef", "PumpingComposite");

        tableReferences.put("CommentMeal.CommentRef", "Comment");

        tableReferences.put("CommentSleepingComposite.CommentRef", "CommentSleeping");
        tableReferences.put("CommentSleepingComposite.CompositeRef", "SleepingComposite");

        tableReferences.put("CommentPumpingComposite.CommentRef", "CommentPumping");
        tableReferences.put("CommentPumpingComposite.CompositeRef", "PumpingComposite");

        tableReferences.put("Event.EventTypeRef", "EventType");
        tableReferences.put("CommentEventConnection.CommentRef", "CommentEvent");
        tableReferences.put("CommentEventConnection.EventRef", "Event");

        tableReferences.put("Temperature.EventTypeRef", "TemperatureType");
        tableReferences.put("CommentTemperatureConnection.CommentRef", "CommentTemperature");
        tableReferences.put("CommentTemperatureConnection.EventRef", "Temperature");

        tableReferences.put("CommentMeasurementConnection.CommentRef", "CommentMeasurement");
        tableReferences.put("CommentMeasurementConnection.EventRef", "Measurement");
    }

    public static synchronized IdMappingStore getInstance() {
        if (instance == null) {
            instance = new IdMappingStore();
        }
        return instance;
    }

    private MainDatabase getDatabase() {
        return DatabaseRegistry.getInstance().getDatabase();
    }

    /**
     * The UId of the row, or null when the row has none yet.
     */
    private String findUId(long id, String tableName) {
        ResultCursor cursor = getDatabase().querySql("SELECT UId FROM SyncId WHERE OId = ? AND TableName = ? ORDER BY Id ASC LIMIT 1",
                new String[]{Long.toString(id), tableName});

        if (cursor.moveToNext()) {
            return cursor.getString("UId");
        }

        return null;
    }

    /**
     * The UId of the row. A row without one gets a new UId, which is stored at once.
     */
    public synchronized String getUId(long id, String tableName) {
        String uid = findUId(id, tableName);

        if (uid == null) {
            uid = UniqueIdGenerator.generateId();
            addMapping(id, tableName, uid);
        }

        return uid;
    }

    /**
     * The local id of the row with this UId, or null when no row of this device has it.
     */
    public Long getLocalId(String uid) {
        ResultCursor cursor = getDatabase().querySql("SELECT OId FROM SyncId WHERE UId = ? ORDER BY Id ASC LIMIT 1", new String[]{uid});

        if (cursor.moveToNext()) {
            return cursor.getLong("OId");
        }

        return null;
    }

    /**
     * Links a local row to a UId, for example after a synced row was inserted here.
     */
    public synchronized void addMapping(long id, String tableName, String uid) {
        ContentValues values = new ContentValues();
        values.put("UId", uid);
        values.put("OId", id);
        values.put("TableName", tableName);

        getDatabase().insertIntoDatabase("SyncId", values, false);
    }

    /**
     * The table that the column of tableName refers to, or null when the column holds a plain
     * value. Reference values travel as UIds in sync lines.
     */
    public String getTableForColumn(String tableName, String columnName) {
        String table = tableReferences.get(tableName + "." + columnName);

        if (table != null) {
            return table;
        }

        return commonReferences.get(columnName);
    }

    /**
     * A SyncId row (UId, OId, TableName) for the local row, not yet stored: the caller inserts it
     * (MainDatabase.insertSyncIdBulk). A row that already has a UId keeps it.
     */
    public synchronized ContentValues getSyncValues(long id, String tableName) {
        String uid = findUId(id, tableName);

        if (uid == null) {
            uid = UniqueIdGenerator.generateId();
        }

        ContentValues values = new ContentValues();
        values.put("UId", uid);
        values.put("OId", id);
        values.put("TableName", tableName);
        return values;
    }
}
