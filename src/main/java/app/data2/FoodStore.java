/*
 * Stores and reads food records for a profile. A feeding points to a unit, and the unit points to
 * an item; the base class handles the other timed rows, and a per-profile start-timer row is kept
 * as well. addFeeding first turns free-text item and unit names into ids, creating rows when they
 * are missing. saveFeeding then writes the Feeding row, notifies listeners when the entry is the
 * latest, and cancels and reschedules Food alarms. queryFeedings merges the base class's
 * queryEntries results with joined Feeding rows built by feedingQuery and read by readFeeding,
 * then sorts them by start time. One shared instance comes from getInstance, and the queries
 * written here run through the db field taken from the registry.
 */
package app.data2;

import android.content.ContentValues;

import app.alarm.AlarmScheduler;
import app.data.DataUtils;
import app.data.DatabaseRegistry;
import app.data.FoodEntry;
import app.entry.BreastfeedingEntry;
import app.entry.Entry;
import app.entry.EntryCategory;
import app.entry.EntryListener;
import app.entry.EntryType;
import app.entry.EventType;
import app.entry.FeedingEntry;
import app.entry.FoodSource;
import app.entry.RangeEntry;
import app.entry.Supplement;
import app.util2.AppLogger;
import app.util2.DateHelper;
import app.util2.TextFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Extends EntryDatabaseBase with the Food category. The inherited names startTimeName,
 * firstTypeColumn, linkColumn, pauseColumn, profileRefName and timeTableName describe the
 * start-timer table that findStartObject and saveStartObject read and write.
 */
public class FoodStore extends EntryDatabaseBase {

    /**
     * Cached instance handed out by getInstance. It is created on the first call and reused
     * afterwards, with no locking around the creation.
     */
    private static FoodStore instance;

    public FoodStore() {
        super(EntryCategory.Food);
    }

    // -------------------- DATABASE INITIALIZATION --------------------

    private MainDatabase db = DatabaseRegistry.getInstance().getDatabase();

    /**
     * Returns the id of the item with exactly this name, inserting a row with the given visibility
     * first if none exists. The id is read back by name instead of being taken from insertRecord,
     * so it is whichever row findItemId picks among items that share the name. If the name already
     * exists, the visibility argument has no effect.
     */
    private long getOrCreateItem(String name, int visibility) {
        // try to get item
        long itemId = findItemId(name);

        // if item exists, return its id
        if (itemId != -1)
            return itemId;

        // create item
        ContentValues values = new ContentValues();
        values.put("Name", name);
        values.put("Visibility", visibility);

        // insert the item into the database
        db.insertRecord("Item", values);

        // get the new item id
        return findItemId(name);
    }

    /**
     * Units belong to one item: the lookup matches both name and ItemRef, so the same unit name
     * under two items gives two rows. The name is trimmed before both lookup and insert, so "ml "
     * and "ml" resolve to the same unit.
     */
    private long getOrCreateUnit(long itemId, String name, int visibility) {

        // try getting the unit from the database
        name = name.trim();
        long unitId = findUnitId(itemId, name);

        // if the unit exists, return its id
        if (unitId != -1)
            return unitId;

        // create default unit
        ContentValues values = new ContentValues();
        values.put("Name", name.trim());
        values.put("ItemRef", itemId);
        values.put("Visibility", visibility);

        // insert the unit into the database
        db.insertRecord("Unit", values);

        // get the new unit id
        return findUnitId(itemId, name);
    }

    /**
     * Lazily creates the shared instance on first use and returns the same object on every later
     * call.
     */
    public static FoodStore getInstance() {
        if (instance != null) {
            return instance;
        }

        instance = new FoodStore();
        return instance;
    }

    /**
     * The where text is appended directly after "FROM Item", so it must be empty or start with a
     * space, as in getVisibleItems and getAllItems. Rows are sorted by lowercased name in Java,
     * giving e.g. apple, Banana, carrot. The list from Arrays.asList has a fixed size, so callers
     * cannot add to it or remove from it.
     */
    private List<Supplement> queryItems(String where) {
        String query = "Select Id, Name, Visibility FROM Item" + where;

        List<Supplement> results = new ArrayList<>();
        ResultCursor cursor = db.queryRaw(query);

        while (cursor.moveToNext())
            results.add(new Supplement(
                            cursor.getInt("Id"),
                            cursor.getString("Name"),
                            cursor.getInt("Visibility"))
            );

        Supplement items[] = results.toArray(new Supplement[0]);
        Arrays.sort(items, new Comparator<Supplement>() {
            @Override
            public int compare(Supplement foodItem, Supplement foodItem2) {
                return foodItem.getName().toLowerCase().compareTo(foodItem2.getName().toLowerCase());
            }
        });
        return Arrays.asList(items);
    }

    private int findItemId(String name) {
        // When several items share a name, ascending Visibility makes the one with the lowest
        // visibility value come first. -1 tells getOrCreateItem that no such item exists yet.
        ResultCursor cursor = db.querySql("SELECT Id FROM Item WHERE Name=? ORDER BY VISIBILITY ASC", new String[]{name});

        if (cursor.moveToNext()) {
            return cursor.getInt("Id");
        }

        return -1;
    }

    private int findUnitId(long itemId, String name) {
        // Same lookup as findItemId but limited to the units of one item; -1 means the name is not
        // yet a unit of that item.
        ResultCursor cursor = db.querySql("SELECT Id FROM Unit WHERE Name=? AND ItemRef=" + itemId, new String[]{name});
        if (cursor.moveToNext()) {
            return cursor.getInt("Id");
        }

        return -1;
    }

    /**
     * Expects the column aliases produced by feedingQuery (FeedingId, FeedingProfileRef, UnitRef,
     * ItemRef), so it only fits cursors built from that query. Each row costs two more queries
     * through getItem and getUnit, and either of them yields null when its referenced row is
     * missing.
     */
    private FeedingEntry readFeeding(ResultCursor cursor) {
        long id = cursor.getLong("FeedingId");
        long profileId = cursor.getLong("FeedingProfileRef");
        Date startTime = new Date(cursor.getLong("StartTime"));
        // A null EndTime is treated as "no end time", so the feeding
        // comes back open with a null end.
        Date endTime = (cursor.isNull("EndTime") ? null : new Date(cursor.getLong("EndTime")));
        long unitId = cursor.getLong("UnitRef");
        long itemId = cursor.getLong("ItemRef");
        double quantity = cursor.getDouble("Amount");
        long mealId = cursor.getLong("MealRef");
        int typeCode = EntryType.Feeding_Food.getCode();
        // When the EntryType column is null, the type falls back to
        // Feeding_Food; otherwise the stored code is used.
        if (!cursor.isNull("EntryType")) {
            typeCode = (int) cursor.getLong("EntryType");
        }
        EntryType type = EntryType.fromCode(typeCode);
        return new FeedingEntry(id, type, profileId, startTime, endTime, getItem(itemId), getUnit(unitId), quantity, mealId);
    }

    /**
     * Builds one line per feeding of this item, oldest first: formatted start time, amount in full
     * precision, then the unit name. Lines are joined by a single newline, so two feedings give
     * two lines and no trailing newline. When no feeding references the item, the Item row is
     * deleted and an empty string is returned, so calling this on an unused item removes it.
     */
    public String getItemHistoryText(long itemId) {
        String updateQuery = "Select Feeding.StartTime AS FeedingStartTime, Feeding.EndTime, Unit.Name AS UnitName, Item.Id, Item.Name, Amount"
                + " FROM Feeding JOIN Unit ON Feeding.UnitRef = Unit.Id JOIN Item ON Unit.ItemRef = Item.Id"
                + " WHERE Item.Id = "
                + itemId
                + " ORDER BY StartTime ASC";

        ResultCursor cursor = db.queryRaw(updateQuery);
        String result = "";
        boolean empty = true;


        while (cursor.moveToNext()) {
            long startTimeAsNumber = cursor.getLong("FeedingStartTime");
            Date startTime = new Date(startTimeAsNumber);
            String unitName = cursor.getString("UnitName");
            double amount = cursor.getDouble("Amount");
            if (!result.isEmpty())
                result += "\n";
            result += DateHelper.getInstance().formatDateTime(startTime) + " - " + TextFormatter.getFullPrecisionFormat().format(amount) + " " + unitName;
            empty = false;
        }

        // empty stays true only when the cursor produced no rows, which is the condition for the
        // delete below.
        if (!empty)
            return result;

        // the item is no longer used by any feeding
        db.deleteRecordSync("Item", itemId);

        return "";
    }

    /**
     * Counts the feedings joined to this unit. If no count row comes back or the count is zero, it
     * deletes the unit and returns true; otherwise it keeps the unit and returns false.
     */
    public boolean deleteUnitIfUnused(Long id) {
        String query = "Select COUNT(*) AS ITEM_COUNT"
                + " FROM Feeding JOIN Unit ON Feeding.UnitRef = Unit.Id JOIN Item ON Unit.ItemRef = Item.Id"
                + " WHERE Unit.Id = "
                + id
                + " ORDER BY StartTime ASC";
        ResultCursor cursor = db.queryRaw(query);

        if (!cursor.moveToNext() || cursor.getInt("ITEM_COUNT") <= 0) {
            db.deleteRecordSync("Unit", id);
            return true;
        }

        return false;
    }

    /**
     * Finds feedings that overlap the gap between lastEntryEnd and currentEntryStart. A closed
     * feeding counts if it ends after the gap starts and starts before it ends; an open one counts
     * only if it starts strictly inside. Example with a 10:00–12:00 gap: 9:30–10:15 is returned,
     * an open feeding from 11:00 is returned, and an open feeding from 9:00 is not. endingClause
     * filters the base class's entries the same way.
     */
    public List<Entry> getFeedingsBetween(final long profileId, Date lastEntryEnd, Date currentEntryStart) {
        String whereClause = "(EndTime > " + lastEntryEnd.getTime() + " AND StartTime < " + currentEntryStart.getTime() + ")"
                + " OR "
                + "(EndTime IS NULL AND StartTime > " + lastEntryEnd.getTime() + " AND StartTime < " + currentEntryStart.getTime() + ")";

        String endingClause = "EndTime > " + lastEntryEnd.getTime() + " AND StartTime < " + currentEntryStart.getTime();

        return queryFeedings(profileId, endingClause, whereClause, false, "");
    }

    /**
     * Starts with the base class's entries filtered by select, then appends Feeding rows only when
     * whereClause is non-null; an empty whereClause adds every feeding of the profile. The merged
     * list is sorted again because each source is ordered only on its own. desc picks newest-first
     * or oldest-first for both the SQL and the final sort.
     */
    protected List<Entry> queryFeedings(long profileId, String select, final String whereClause, Boolean desc, final String suffix) {
        List<Entry> results = super.queryEntries(profileId, select, desc, suffix);


        if (whereClause != null) {

            // The parentheses keep an OR inside whereClause, such as the one from
            // getFeedingsBetween, bound under the preceding filter.
            String emptyChecked = !whereClause.isEmpty() ? " AND (" + whereClause + ")" : whereClause;

            String sortOrder = desc ? "DESC" : "ASC";
            String query = feedingQuery(profileId) + " " +
                    emptyChecked +
                    " ORDER BY StartTime " + sortOrder + " " + suffix;

            ResultCursor cursor = db.queryRaw(query);

            while (cursor.moveToNext()) {
                results.add(readFeeding(cursor));
            }
        }

        // create a new final object that cannot be changed in the comparator
        final Boolean descending = desc;

        Entry[] sorted = results.toArray(new Entry[0]);
        // Each entry is cast to RangeEntry, so every entry from either source must be one.
        // Arrays.sort on objects is stable, so entries with equal start times keep their order,
        // with base entries first.
        Arrays.sort(sorted, new Comparator<Entry>() {
            @Override
            public int compare(Entry object1, Entry object2) {
                RangeEntry oneFeeding = ((RangeEntry) object1);
                RangeEntry twoFeeding = ((RangeEntry) object2);
                Date one = oneFeeding.getStartTime();
                Date two = twoFeeding.getStartTime();
                if (descending)
                    return two.compareTo(one);
                return one.compareTo(two);
            }
        });
        return Arrays.asList(sorted);
    }

    public Supplement getOrCreateItemByName(String name, int visibility) {
        long itemId = getOrCreateItem(name, visibility);
        return getItem(itemId);
    }

    /**
     * A new unit is always created with MODE_NONE visibility; an existing unit of the same name
     * under this item is returned unchanged.
     */
    public FoodSource createUnit(long itemId, String name) {
        long unitId = getOrCreateUnit(itemId, name, SettingsBase.MODE_NONE);
        return getUnit(unitId);
    }

    /**
     * Returns every unit of the item with trimmed names. There is no ORDER BY, so the order is
     * whatever the database returns.
     */
    public List<FoodSource> getUnitsForItem(long itemId) {
        String query = "Select Unit.Id AS UnitId, Unit.Name AS Name, Unit.Visibility AS Visi FROM Unit"
                + " LEFT JOIN Item ON Item.Id = Unit.ItemRef"
                + " WHERE Item.Id = " + itemId;
        ResultCursor cursor = db.queryRaw(query);
        List<FoodSource> results = new ArrayList<>();

        while (cursor.moveToNext() ) {
            results.add(new FoodSource(cursor.getLong("UnitId"), itemId, cursor.getString("Name").trim(), cursor.getInt("Visi")));
        }

        return results;
    }

    /**
     * Returns null when no item has this id.
     */
    public Supplement getItem(long itemId) {
        ResultCursor cursor = db.queryRaw("SELECT Id, Name, Visibility FROM Item WHERE Id='" + itemId + "'");

        Supplement item = null;
        if (cursor.moveToNext()) {
            item = new Supplement(cursor.getInt("Id"), cursor.getString("Name"), cursor.getInt("Visibility"));
        }


        return item;
    }

    /**
     * Passes a null whereClause, so only the base class's entries that ended within the last 24
     * hours come back, newest first, with no Feeding rows.
     */
    public List<Entry> getRecentEntries(long profileId) {
        // get date as DAY_OF_YEAR - 1
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -1);

        return queryFeedings(profileId, "EndTime > " + calendar.getTime().getTime(), null, true, "");
    }

    /**
     * Builds the suggested item names for a feeding type, counting only items with MODE_NONE
     * visibility. Names used in the last 30 days come first, most-used first. They are followed by
     * the remaining names ever used, alphabetically. Example: all-time names Apple, Pear, Rice,
     * and in the last 30 days Rice three times and Apple once, give Rice, Apple, Pear. For
     * Feeding_Food the all-time query also accepts a null EntryType, matching readFeeding's
     * fallback, but the 30-day query matches only the exact code.
     */
    public List<String> getRecentNames(EntryType type) {

        String whereClause;
        if (type == EntryType.Feeding_Food)
            whereClause = "(EntryType = " + type.getCode() + " OR EntryType IS NULL)";
        else
            whereClause = "EntryType = " + type.getCode();

        List<String> lastBottleUsed = new ArrayList<>();

        String query = "Select DISTINCT(Item.Name) AS Name FROM Feeding JOIN Unit ON Feeding.UnitRef = Unit.Id JOIN Item ON Item.Id = Unit.ItemRef"
                + " WHERE Item.Visibility = " + SettingsBase.MODE_NONE + " AND " + whereClause
                + "  ORDER BY Item.Name ASC";

        ResultCursor cursor = db.queryRaw(query);

        while (cursor.moveToNext()) {
            lastBottleUsed.add(cursor.getString("Name"));
        }

        // get date as DAY_OF_YEAR - 30
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -30);

        query = "Select Item.Visibility  AS Item_Visibility, Feeding.EntryType AS type ,Item.Name AS Item_Name, COUNT(Item.Name) AS Item_Count, StartTime"
                + " FROM Feeding JOIN Unit ON Feeding.UnitRef = Unit.Id JOIN Item ON Item.Id = Unit.ItemRef"
                + " WHERE Item_Visibility == " + SettingsBase.MODE_NONE
                + " AND StartTime > " + calendar.getTime().getTime() + " AND type = " + type.getCode()
                + " GROUP BY Item_Name"
                + " ORDER BY Item_Count DESC, Item.Name ASC";

        cursor = db.queryRaw(query);

        List<String> result = new ArrayList<>();

        while (cursor.moveToNext()) {
            String name = cursor.getString("Item_Name");
            if (!result.contains(name)) {
                result.add(name);
            }
            // Removing the name here means the later addAll appends only names not already ranked,
            // so no name appears twice.
            if (lastBottleUsed.contains(name)) {
                lastBottleUsed.remove(name);
            }
        }

        result.addAll(lastBottleUsed);

        return result;
    }

    /**
     * Reads the profile's start-timer row from timeTableName into a FoodEntry and returns null if
     * the profile has none. The Unit and Item text columns are unescaped into name and
     * description, mirroring the escaping in saveStartObject. firstTypeColumn's code becomes the
     * side, and only the first row is read.
     */
    @Override
    public FoodEntry findStartObject(long profileId) {
        FoodEntry startFeeding;

        String selectQuery = "Select Id, "
                + startTimeName
                + ", "
                + firstTypeColumn
                + ", "
                + this.linkColumn
                + ", "
                + pauseColumn
                + ", "
                + profileRefName
                + ", Unit, Item, Amount FROM "
                + timeTableName
                + " WHERE "
                + profileRefName
                + "="
                + profileId;

        ResultCursor cursor = db.queryRaw(selectQuery);

        if (cursor.moveToNext()) {
            startFeeding = new FoodEntry();
            startFeeding.setId(cursor.getLong("Id"));
            startFeeding.setStartTime(new Date(cursor.getLong(startTimeName)));
            startFeeding.setSide(EntryType.fromCode(cursor.getInt(firstTypeColumn)));
            startFeeding.setProfileRef(cursor.getLong(profileRefName));
            startFeeding.setName(DataUtils.unescape(cursor.getString("Unit")));
            startFeeding.setDescription(DataUtils.unescape(cursor.getString("Item")));
            startFeeding.setQuantity(cursor.getDouble("Amount"));

            // The composite ref is set only when the link column is not null.
            if (!cursor.isNull(this.linkColumn)) {
                startFeeding.setCompositeRef(cursor.getInt(this.linkColumn));
            }

            // Paused only when the pause column is not null and holds a non-zero value.
            if (!cursor.isNull(pauseColumn) && cursor.getInt(pauseColumn) != 0)
                startFeeding.setPaused(true);
            else
                startFeeding.setPaused(false);
        } else {
            startFeeding = null;
        }


        AppLogger.logDebug("getStartObjectFromDatabase: " + startFeeding + " with id: " + (startFeeding == null ? "null" : startFeeding.getId()));
        return startFeeding;
    }

    /**
     * Returns null when no unit has this id; otherwise the name is trimmed, as in getUnitsForItem.
     */
    public FoodSource getUnit(long unitId) {
        String query = "SELECT Id, Name, ItemRef, Visibility FROM Unit WHERE Id='"
                + unitId
                + "'";
        ResultCursor cursor = db.queryRaw(query);

        FoodSource unit = null;
        if (cursor.moveToNext()) {
            unit = new FoodSource(cursor.getInt("Id"), cursor.getLong("ItemRef"), cursor.getString("Name").trim(), cursor.getInt("Visibility"));
        }

        return unit;
    }

    /**
     * Maps each unit id of the item to its trimmed name. The item id is bound as a string
     * parameter, and HashMap gives no order.
     */
    public Map<Long, String> getUnitNames(long itemId) {
        String[] units = new String[]{
                "Select Unit.Id As UnitId, Unit.Name As UnitName FROM Unit"
                        + " LEFT JOIN Item ON Item.Id = Unit.ItemRef"
                        + " WHERE Item.Id = ?",
        };
        ResultCursor cursor = db.querySql(units[0], new String[]{"" + itemId});
        Map<Long, String> unitNames = new HashMap<>();

        while (cursor.moveToNext()) {
            unitNames.put(cursor.getLong("UnitId"), cursor.getString("UnitName").trim());
        }

        return unitNames;
    }

    /**
     * A negative mealId creates a new meal row through FoodCompositeStore and links the feeding to
     * it; otherwise the given meal is reused. A negative feedingId inserts and returns the new row
     * id; otherwise the row is updated and feedingId is returned. Both paths notify listeners only
     * when isLatestEntry, then cancel and reschedule the profile's Food alarms. Only the unit is
     * stored, and queries reach the item through Unit.ItemRef.
     */
    public long saveFeeding(long feedingId, long profileId, Date startDate, Date endDate, long itemRef, long unitId, double quantity, long mealId, EntryType type, boolean isLatestEntry) {
        long compositeRef;
        if (mealId < 0)
            compositeRef = FoodCompositeStore.getInstance().insertNewEntry();
        else
            compositeRef = mealId;

        ContentValues values = new ContentValues();
        values.put("StartTime", startDate.getTime());
        // A null endDate stores a null EndTime, which readFeeding turns back into an open feeding
        // with a null end.
        values.put("EndTime", endDate == null ? null : endDate.getTime());
        values.put("UnitRef", unitId);
        values.put("Amount", quantity);
        values.put("MealRef", compositeRef);
        values.put("ProfileRef", profileId);
        values.put("EntryType", type.getCode());

        if (feedingId < 0) {
            long result = db.insertRecord("Feeding", values);
            if (isLatestEntry)
                db.notifyListeners(EntryListener.EntryChange.FoodEntryChanged);

            // cancel the scheduled notification
            AlarmScheduler.getInstance().cancelNotificationsForProfile(EntryCategory.Food, profileId);
            // schedule a new one
            AlarmScheduler.getInstance().rescheduleType(EntryCategory.Food);

            return result;
        }

        db.updateRecord("Feeding", values, feedingId);
        if (isLatestEntry)
            db.notifyListeners(EntryListener.EntryChange.FoodEntryChanged);

        // cancel the scheduled notification
        AlarmScheduler.getInstance().cancelNotificationsForProfile(EntryCategory.Food, profileId);
        // schedule a new one
        AlarmScheduler.getInstance().rescheduleType(EntryCategory.Food);

        return feedingId;
    }

    /**
     * Formula, mother milk and water feedings give new items and units MODE_SECOND visibility,
     * which getVisibleItems and getRecentNames leave out; every other type uses MODE_NONE. The
     * visibility only affects rows created here, not existing ones found by name.
     */
    public long addFeeding(long feedingId, long profileId, Date start, Date end, String item, String unit, double quantity, long mealId, EntryType type, boolean isLatest) {
        long unitId;

        int visibility = SettingsBase.MODE_NONE;
        if (type == EntryType.Feeding_Formula ||
                type == EntryType.Feeding_Mothermilk ||
                type == EntryType.Feeding_Water)
            visibility = SettingsBase.MODE_SECOND;

        long itemId = getOrCreateItem(item, visibility);
        unitId = getOrCreateUnit(itemId, unit, visibility);

        return saveFeeding(feedingId, profileId, start, end, itemId, unitId, quantity, mealId, type, isLatest);
    }

    /**
     * Feeding types are deleted from the Feeding table through the base deleteEntry; any other
     * type goes to the base removeEntry.
     */
    @Override
    public void removeEntry(long id, EntryType type) {
        if (type.isFeeding()) {
            super.deleteEntry(id, type, "Feeding");
            return;
        }

        super.removeEntry(id, type);
    }

    /**
     * A negative id goes through getOrCreateItem, so it can return an existing item's id instead
     * of inserting. Otherwise it overwrites name and visibility and returns updateRecord's result.
     */
    public long saveItem(long itemId, String name, int visibility) {

        if (itemId < 0)
            return getOrCreateItem(name, visibility);

        ContentValues values = new ContentValues();
        values.put("Name", name);
        values.put("Visibility", visibility);

        return db.updateRecord("Item", values, itemId);
    }

    /**
     * Same split as saveItem. On update the name is trimmed and the unit can also be moved to
     * another item through ItemRef.
     */
    public long saveUnit(int unitId, String name, int visibility, long itemId) {
        if (unitId < 0)
            return getOrCreateUnit(itemId, name, visibility);

        ContentValues values = new ContentValues();
        values.put("Name", name.trim());
        values.put("Visibility", visibility);
        values.put("ItemRef", itemId);

        return db.updateRecord("Unit", values, unitId);
    }

    /**
     * Changes only the trimmed name and keeps the unit's item and visibility.
     */
    public long renameUnit(long unitId, String name) {
        ContentValues values = new ContentValues();
        values.put("Name", name.trim());

        return db.updateRecord("Unit", values, unitId);
    }

    /**
     * Empties every food-related table for all profiles, not just one. Listeners are told only
     * when notify is true.
     */
    @Override
    public void clearEntries(boolean notify) {
        AppLogger.logInfo("clearFoodDatabase");
        db.execWithoutSync("DELETE FROM Nursing");

        db.execWithoutSync("DELETE FROM Feeding");

        db.execWithoutSync("DELETE FROM Unit");

        db.execWithoutSync("DELETE FROM Item");

        db.execWithoutSync("DELETE FROM StartTimeTable");

        db.execWithoutSync("DELETE FROM Meal");

        db.execWithoutSync("DELETE FROM CommentMeal");

        db.execWithoutSync("DELETE FROM Comment");
        if (notify)
            db.notifyListeners(EntryListener.EntryChange.FoodEntryChanged);
    }

    /**
     * Collects each distinct day on which a nursing or feeding starts or ends. Each time is
     * truncated by DataUtils.addTruncatedDate into a set, which drops duplicates. A feeding from
     * 23:30 to 00:20 therefore adds both days. Open feedings add only their start day.
     */
    @Override
    public List<Date> getDates(long profileId) {
        HashSet<Date> dates = new HashSet<>();

        Calendar calendar = Calendar.getInstance();


        String nursingQuery = "Select StartTime, EndTime FROM Nursing WHERE ProfileRef = "
                + profileId
                + " ORDER BY StartTime ASC";

        ResultCursor cursor = db.queryRaw(nursingQuery);

        while (cursor.moveToNext()) {
            DataUtils.addTruncatedDate(calendar, dates, new Date(cursor.getLong("StartTime")));
            DataUtils.addTruncatedDate(calendar, dates, new Date(cursor.getLong("EndTime")));
        }

        String feedingQuery = "Select StartTime, EndTime FROM Feeding WHERE ProfileRef = "
                + profileId
                + " ORDER BY StartTime ASC";

        cursor = db.queryRaw(feedingQuery);

        while (cursor.moveToNext()) {
            DataUtils.addTruncatedDate(calendar, dates, new Date(cursor.getLong("StartTime")));
            if (!cursor.isNull("EndTime")) {
                DataUtils.addTruncatedDate(calendar, dates, new Date(cursor.getLong("EndTime")));
            }
        }

        List<Date> result = new ArrayList<>(dates);

        // Returns -1 when the first date is later, so the list runs newest day first.
        Collections.sort(result, new Comparator<Date>() {
            @Override
            public int compare(Date date, Date end) {
                if (date.after(end))
                    return -1;
                return 1;
            }
        });
        return result;
    }

    /**
     * Both sources are limited to entries starting before end and sorted newest first with LIMIT
     * 1. The first element of the merged, re-sorted list is then the latest one across both
     * tables, or null if neither has any.
     */
    @Override
    public Entry findLatestBefore(long id, Date end) {
        List<Entry> feedings = queryFeedings(id, "StartTime < " + end.getTime(), "StartTime < " + end.getTime(), Boolean.TRUE, "LIMIT 1");

        if (feedings == null || feedings.size() == 0)
            return null;

        return feedings.get(0);
    }

    /**
     * Builds a window around the day of date. For any time on day D, startTime becomes
     * 23:59:59.999 of D-1 and endTime becomes 00:00 of D+1, so the window covers day D. It returns
     * base entries ending after startTime and starting before endTime, plus feedings starting
     * inside the window, newest first.
     */
    @Override
    public List<Entry> getAfter(long profileId, Date date) {
        // remember the last interesting time
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // set the date to the end of day
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);

        // go back one day
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        long startTime = calendar.getTime().getTime();

        // set the date to midnight
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // add two days
        calendar.add(Calendar.DAY_OF_YEAR, 2);

        long endTime = calendar.getTime().getTime();

        return queryFeedings(profileId, "EndTime > '" + startTime + "' AND StartTime < '" + endTime + "'", "StartTime > '" + startTime + "' AND StartTime < '" + endTime + "'", Boolean.TRUE, "");
    }

    /**
     * Feeding types are read by Feeding.Id with no profile filter and return null when absent; any
     * other type is handled by the base class.
     */
    @Override
    public Entry getEntry(long id, EntryType type) {
        if (type.isFeeding()) {
            String query = selectAllPrefix() + " WHERE Feeding.Id = " + id;

            ResultCursor cursor = db.queryRaw(query);

            if (cursor.moveToNext()) {
                return readFeeding(cursor);
            }

            return null;
        }

        return super.getEntry(id, type);
    }

    /**
     * A negative id inserts a row and stores the new id on the object. Otherwise the update
     * matches the row by ProfileRef rather than by id, so each profile is treated as having one
     * start row. Paused is stored as 1 or 0, which findStartObject reads back as non-zero.
     */
    @Override
    public void saveStartObject(app.data.Entry object) {
        FoodEntry startFeeding = (FoodEntry) object;

        AppLogger.logDebug("updateStartObjectInDatabase: " + startFeeding + " with id: " + startFeeding.getId());

        ContentValues values = new ContentValues();
        values.put(linkColumn, startFeeding.getCompositeRef());
        values.put(startTimeName, startFeeding.getStartTime().getTime());
        values.put(firstTypeColumn, startFeeding.getSide().getCode());
        values.put(pauseColumn, (startFeeding.isPaused() ? 1 : 0));
        values.put(profileRefName, startFeeding.getProfileRef());
        values.put("Amount", startFeeding.getQuantity());
        values.put("Unit", DataUtils.escape(startFeeding.getName()));
        values.put("Item", DataUtils.escape(startFeeding.getDescription()));

        if (startFeeding.getId() < 0) {
            startFeeding.setId(db.insertRecord(timeTableName, values));
        } else {
            db.updateDatabaseWithoutSync(timeTableName, values, "ProfileRef = " + startFeeding.getProfileRef());
        }
    }

    /**
     * Sums the rows of the Nursing and Feeding tables across all profiles.
     */
    @Override
    public int getEntryCount() {
        return SqlHelper.countRows("Nursing") + SqlHelper.countRows("Feeding");
    }

    /**
     * Covers the last 24 hours: base entries that ended after the cutoff and feedings that started
     * after it, so a recent open feeding is included. Results are newest first.
     */
    @Override
    public List<Entry> getAllDescending(long profileId) {

        // get date as DAY_OF_YEAR - 1
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -1);

        return queryFeedings(profileId, "EndTime > " + calendar.getTime().getTime(), "StartTime > " + calendar.getTime().getTime(), Boolean.TRUE, "");
    }

    /**
     * Nursing returns the newest row of the base select, Food the newest feeding, and any other
     * category falls back to findLatest.
     */
    @Override
    public Entry findEntry(long profileId, EventType.Category type) {
        if (type == EventType.Category.Nursing) {
            String selectQuery = buildSelectQuery(profileId) + " ORDER BY StartTime DESC LIMIT 1";
            ResultCursor cursor = db.queryRaw(selectQuery);

            if (cursor.moveToNext()) {
                return readEntry(cursor);
            }

            return null;
        } else if (type == EventType.Category.Food) {
            String query = feedingQuery(profileId) + " ORDER BY StartTime DESC LIMIT 1";
            ResultCursor cursor = db.queryRaw(query);

            if (cursor.moveToNext()) {
                return readFeeding(cursor);
            }

            return null;
        }

        return findLatest(profileId);
    }

    /**
     * Reads the first row of each table in the given order and returns whichever starts later for
     * "DESC" or earlier for "ASC". If only one table has a row, that row is returned. On equal
     * start times, or for any other order string, the breastfeeding entry is returned.
     */
    @Override
    protected Entry queryFirst(long profileId, String order, String where) {
        String query = buildSelectQuery(profileId) + " ORDER BY StartTime " + order + " LIMIT 1";
        ResultCursor cursor = db.queryRaw(query);

        Entry breastfeeding = null;
        if (cursor.moveToNext()) {
            breastfeeding = readEntry(cursor);
        }

        query = feedingQuery(profileId) + " ORDER BY StartTime " + order + " LIMIT 1";
        cursor = db.queryRaw(query);

        FeedingEntry feeding = null;
        if (cursor.moveToNext()) {
            feeding = readFeeding(cursor);
        }

        if (feeding == null) {
            return breastfeeding;
        }

        if (breastfeeding == null) {
            return feeding;
        }

        if (order.equals("DESC") && feeding.getStartTime().after(breastfeeding.getStartTime())
                || order.equals("ASC") && feeding.getStartTime().before(breastfeeding.getStartTime())) {
            return feeding;
        } else {
            return breastfeeding;
        }
    }

    /**
     * Maps a row of the base select into a BreastfeedingEntry, using the code in the Breast column
     * as the entry type.
     */
    @Override
    protected Entry readEntry(ResultCursor cursor) {
        long id = cursor.getLong("Id");
        long profileId = cursor.getLong("ProfileRef");
        Date startTime = new Date(cursor.getLong("StartTime"));
        Date endTime = new Date(cursor.getLong("EndTime"));
        EntryType type = EntryType.fromCode(cursor.getInt("Breast"));
        long compositeRef = cursor.getLong("MealRef");

        return new BreastfeedingEntry(id, profileId, startTime, endTime, type, compositeRef);
    }

    /**
     * Passes -1 to get the form with no WHERE clause, so getEntry can add its own WHERE on
     * Feeding.Id.
     */
    private String selectAllPrefix() {
        return feedingQuery(-1);
    }

    /**
     * Any profileId above -1 ends the query with "WHERE ProfileRef = id ", so callers can append "
     * AND ..." or ORDER BY. Lower values leave out the WHERE entirely. The aliases match the
     * columns readFeeding reads.
     */
    private String feedingQuery(long profileId) {
        return (profileId > -1 ? "Select Feeding.Id AS FeedingId, StartTime, EndTime, Feeding.ProfileRef AS FeedingProfileRef, Unit.Id AS UnitRef, Item.Id AS ItemRef, Amount, MealRef, EntryType"
                + " FROM Feeding JOIN Unit ON Feeding.UnitRef = Unit.Id JOIN Item ON Unit.ItemRef = Item.Id"
                + " WHERE ProfileRef = "
                + profileId
                + " " : "Select Feeding.Id AS FeedingId, StartTime, EndTime, Feeding.ProfileRef AS FeedingProfileRef, Unit.Id AS UnitRef, Item.Id AS ItemRef, Amount, MealRef, EntryType"
                + " FROM Feeding JOIN Unit ON Feeding.UnitRef = Unit.Id JOIN Item ON Unit.ItemRef = Item.Id"
                + " ");
    }

    /**
     * Leaves out MODE_SECOND items, which are the ones addFeeding creates for formula, mother milk
     * and water feedings.
     */
    public List<Supplement> getVisibleItems() {
        return queryItems(" WHERE Visibility <> " + SettingsBase.MODE_SECOND);
    }

    public List<Supplement> getAllItems() {
        return queryItems("");
    }

    @Override
    public Entry findCurrent(long profileId) {
        return findLatest(profileId);
    }

    /**
     * Returns entries from both sources whose MealRef equals reference, oldest first.
     */
    @Override
    public List<Entry> getEndingAfter(long reference) {
        return queryFeedings(-1, "MealRef=" + reference, "MealRef=" + reference, false, "");
    }

    /**
     * Empty filters for both sources return every entry of the profile, oldest first.
     */
    @Override
    public List<Entry> getEntries(long profileId) {
        return queryFeedings(profileId, "", "", false, "");
    }

    /**
     * Records an open feeding starting now with blank item and unit names, zero amount and a new
     * meal row. It is flagged as latest, so listeners are notified and alarms are rescheduled.
     */
    public void addFeedingNow(long profileId, EntryType type) {
        addFeeding(-1, profileId, new Date(), null, "", "", 0, -1, type, true);
    }
}
