/*
 * Manages composite entries, which are groups of child entries sharing one composite id, and the
 * comments linked to them, on tables picked by entry type. Reads go through an EntryRepository
 * that supplies child entries whose getAmount is the composite id, and buildComposites groups
 * them. Comment and composite rows go straight to the shared database, with SQL built from the
 * per-type names. Comments live in their own table and are tied to composites through a link
 * table. unlinkComment deletes a comment once its last link is gone, so when comments move,
 * relinking must come before unlinking. Methods with a synchronous flag notify listeners with the
 * type's change event only when it is true.
 */
package app.data2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.data.DataUtils;
import app.data.DatabaseRegistry;
import app.entry.CompositeEntry;
import app.entry.Entry;
import app.entry.EntryListener;
import app.entry.EntryType;
import app.entry.Identity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CompositeStore extends SettingsBase {
    protected final MainDatabase database;
    protected final EntryRepository repository;
    protected final EntryType compositeType;
    /**
     * Table and column names are chosen in the constructor, and every SQL string in the class is
     * built from them, so they must match the schema for the type.
     */
    protected final String mainTable;
    protected final String nameColumn;
    protected final String textColumn;
    protected final String commentTable;
    protected final String commentLinkTable;
    protected final String commentRefColumn;
    protected final String refColumn;
    /**
     * This event is sent through notifyListeners after changes, for example FoodEntryChanged for
     * meals.
     */
    protected final EntryListener.EntryChange changeEvent;

    protected CompositeStore(EntryRepository repository, EntryType type) {
        this.database = DatabaseRegistry.getInstance().getDatabase();

        // Each branch fills every name field and the change event, as final fields require; food,
        // sleeping and pumping each name their own composite table.
        if(type == EntryType.CompositeFood) {
            mainTable = "Meal";
            nameColumn = "Name";
            commentTable = "Comment";
            textColumn = "Text";
            commentLinkTable = "CommentMeal";
            commentRefColumn = "CommentRef";
            refColumn = "MealRef";
            changeEvent = EntryListener.EntryChange.FoodEntryChanged;
        } else if(type == EntryType.CompositeSleeping) {
            mainTable = "SleepingComposite";
            nameColumn = "Name";
            commentTable = "CommentSleeping";
            textColumn = "Text";
            commentLinkTable = "CommentSleepingComposite";
            commentRefColumn = "CommentRef";
            refColumn = "CompositeRef";
            changeEvent = EntryListener.EntryChange.SleepingEntryChanged;
        } else if(type == EntryType.CompositePumping) {
            mainTable = "PumpingComposite";
            nameColumn = "Name";
            commentTable = "CommentPumping";
            textColumn = "Text";
            commentLinkTable = "CommentPumpingComposite";
            commentRefColumn = "CommentRef";
            refColumn = "CompositeRef";
            changeEvent = EntryListener.EntryChange.PumpingEntryChanged;
        } else if(type == EntryType.CompositeTemperature) {
            mainTable = "NOT_USED";
            nameColumn = "NOT_USED";
            commentTable = "CommentTemperature";
            textColumn = "Text";
            commentLinkTable = "CommentTemperatureConnection";
            commentRefColumn = "CommentRef";
            refColumn = "EventRef";
            changeEvent = EntryListener.EntryChange.TemperatureEntryChanged;
        } else {
            mainTable = "NOT_USED";
            nameColumn = "NOT_USED";
            commentTable = "CommentEvent";
            textColumn = "Text";
            commentLinkTable = "CommentEventConnection";
            commentRefColumn = "CommentRef";
            refColumn = "EventRef";
            changeEvent = EntryListener.EntryChange.EventEntryChanged;
        }

        this.repository = repository;
        this.compositeType = type;
    }



    /**
     * Groups entries by getAmount, which serves as the composite id, as in
     * loadComposite(next.getAmount()). Each composite appears once, ordered by its first child,
     * and takes that child's profile. For example, amounts 5, 7, 5 give composite 5 with
     * two children, then composite 7.
     */
    private List<CompositeEntry> buildComposites(List<Entry> allEvents) {
        List<CompositeEntry> result = new ArrayList<>();
        // Maps each composite id to the object already placed in result, so later children with
        // that id are added to it instead of starting a new composite.
        Map<Long, CompositeEntry> lastComposite = new HashMap<>();

        for(Entry event : allEvents) {
            long key = event.getAmount();
            CompositeEntry existing;

            if(lastComposite.containsKey(key))
                existing = lastComposite.get(key);
            else {
                existing = new CompositeEntry(event.getAmount(), event.getProfileRef(), compositeType);
                result.add(existing);
                lastComposite.put(key, existing);
            }
            existing.addChild(event);
        }

        return result;
    }

    /**
     * Returns whatever findLatestBefore yields for this entry's profile and start time.
     * This may be null.
     */
    private Entry findEntryOn(Entry previous) {
        Date date = previous.getStartTime();

        return repository.findLatestBefore(previous.getProfileRef(), date);
    }

    /**
     * Reads all comment rows, or only those whose Visibility equals MODE_NONE when onlyVisible is
     * set, sorted by text without regard to case; MODE_NONE means visible, matching how addComment
     * stores the flag.
     */
    private List<Identity> queryComments(boolean onlyVisible) {
        List<Identity> result = new ArrayList<>();
        String sql = "SELECT Id, " + textColumn + ", Visibility FROM " + commentTable;
        if(onlyVisible)
            sql += " WHERE Visibility = " + SettingsBase.MODE_NONE;
        sql += " ORDER BY UPPER(" + textColumn + ") ASC";

        ResultCursor cursor = database.queryRaw(sql);

        while(cursor.moveToNext()) {
            // Text is stored escaped by addComment and updateComment, so it is unescaped here.
            final String text = DataUtils.unescape(cursor.getString(textColumn));
            final int visibility = cursor.getInt("Visibility");
            result.add(new Identity(cursor.getLong("Id"), text, visibility == SettingsBase.MODE_NONE));
        }

        return result;
    }

    /**
     * Returns null when getEndingAfter gives null, an empty list, or a leading null. Otherwise the
     * composite takes its first child's profile.
     */
    public CompositeEntry loadComposite(long id) {
        List<Entry> main = repository.getEndingAfter(id);
        if(main == null || main.size() == 0 || main.get(0) == null)
            return null;
        CompositeEntry next = new CompositeEntry(id, main.get(0).getProfileRef(), compositeType);

        for(Entry child : main)
            next.addChild(child);
        return next;
    }

    /**
     * Finds the composite before the given one. It takes the child with the earliest start, asks
     * findLatestBefore for an entry of the same profile before that time, and loads that entry's
     * composite. For example, if findLatestBefore returns an entry with amount 11 for composite
     * 12's earliest start, composite 11 is returned. It returns null when either lookup finds
     * nothing.
     */
    public CompositeEntry loadEarliestComposite(long id) {
        CompositeEntry after = loadComposite(id);

        if(after == null)
            return null;
        Entry earliest = null;
        for(Entry e2 : after.getChildren())
            if(earliest == null || e2.getStartTime().before(earliest.getStartTime()))
                earliest = e2;

        if(earliest == null)
            return null;
        Date date = earliest.getStartTime();
        Entry next = repository.findLatestBefore(after.getProfileRef(), date);

        if(next == null)
            return null;
        // The found entry's getAmount is its composite id, as in buildComposites.
        return loadComposite(next.getAmount());
    }

    /**
     * Applies loadEarliestComposite to the last composite in the list, so the result is the
     * composite before that one; an empty list gives null.
     */
    public CompositeEntry findLastComposite(List<CompositeEntry> composites) {
        if(composites.size() == 0)
            return null;
        CompositeEntry lastComposite = composites.get(composites.size() - 1);
        CompositeEntry last = loadEarliestComposite(lastComposite.getAmount());
        return last;
    }

    /**
     * Passes the last composite itself to findEntryOn, which uses that composite's profile and
     * start time; an empty list gives null.
     */
    public Entry findLastEntry(List<CompositeEntry> composites) {
        if(composites.size() == 0)
            return null;
        CompositeEntry lastComposite = composites.get(composites.size() - 1);
        return findEntryOn(lastComposite);
    }

    /**
     * Drops duplicates as judged by Identity.equals, keeping the first of each in text order. It
     * sets the id of each kept comment to NO_ID, so updateComment later matches those comments by
     * text instead of by id.
     */
    public List<Identity> getComments(boolean onlyVisible) {
        List<Identity> result = queryComments(onlyVisible);
        List<Identity> unique = new ArrayList<>();
        for(Identity comment : result)
            if(!unique.contains(comment)) {
                comment.setId(Identity.NO_ID);
                unique.add(comment);
            }
        return unique;
    }

    /**
     * Stores the escaped text with MODE_NONE for visible or MODE_FIRST for hidden, then links the
     * new row to composite id; listeners are notified only through linkComment, and only when
     * synchronous is true.
     */
    public void addComment(long id, String value, boolean visible, boolean synchronous) {
        String escaped = DataUtils.escape(value);
        ContentValues values = new ContentValues();
        values.put(textColumn, escaped);
        values.put("Visibility", visible ? SettingsBase.MODE_NONE : SettingsBase.MODE_FIRST);
        long insertId = database.insertRecord(commentTable, values);
        linkComment(id, insertId, synchronous);
    }

    /**
     * Merges every id in the set into the first id the set's iteration yields. For each other id,
     * entries move first, then its comments are linked to the target, then removeIfEmpty drops the
     * emptied composite. Linking before that call keeps shared comments, because unlinkComment
     * deletes a comment once it has no link left. For example, ids 3, 8 and 9 iterated in that
     * order all end up in composite 3.
     */
    public void mergeComposites(Set<Long> checked) {
        Long first = null;

        for(long l : checked) {
            if(first == null) {
                first = l;
                continue;
            }

            moveEntries(l, first);
            for(Identity comment : getLinkedComments(l))
                linkComment(first, comment.getId(), true);
            removeIfEmpty(l);
        }

        // One notification follows all merges; each relink above also notifies, because it passes
        // true.
        database.notifyListeners(changeEvent);
    }

    /**
     * Reassigns each child of composite from to composite to by inserting a DatedEntry with the
     * child's own id, profile, times and type, and with to as the reference id.
     */
    protected void moveEntries(long from, long to) {
        CompositeEntry composite = loadComposite(from);
        for(Entry e : composite.getChildren()) {
            DatedEntry moved = new DatedEntry(e.getId(), e.getProfileRef(), e.getStartTime(), e.getEndTime(), e.getType(), to);
            repository.insertEntry(moved, false);
        }
    }

    /**
     * Deletes at most one link row for the pair, then deletes the comment itself if no link rows
     * refer to it any more, so a comment shared by several composites remains until its last link
     * goes.
     */
    public void unlinkComment(long eventRow, long commentRow, boolean synchronous) {
        String sql = "Select Id from " + commentLinkTable + " WHERE " + commentRefColumn + " = " + commentRow + " AND " + refColumn + " = " + eventRow;

        ResultCursor cursor = database.queryRaw(sql);
        if(cursor.moveToNext()) {
            long dbId = cursor.getLong("Id");
            database.deleteRecordSync(commentLinkTable, dbId);
        }

        String selectSql = "SELECT Id FROM " + commentLinkTable + " WHERE " + commentRefColumn + " = " + commentRow;
        cursor = database.queryRaw(selectSql);

        // A null cursor is treated the same as having no remaining links.
        if(cursor == null || cursor.getCount() == 0)
            database.deleteRecordSync(commentTable, commentRow);

        if(synchronous)
            database.notifyListeners(changeEvent);
    }

    /**
     * Stores the escaped text and the visibility flag, where MODE_NONE means visible, on one row
     * or on several; listeners hear of it only when synchronous is true.
     */
    public void updateComment(long id, String comment, boolean visible, boolean synchronous) {
        String escaped = DataUtils.escape(comment);

        ContentValues values = new ContentValues();
        values.put(textColumn, escaped);
        values.put("Visibility", visible ? SettingsBase.MODE_NONE : SettingsBase.MODE_FIRST);

        if(id != Identity.NO_ID)
            database.updateRecord(commentTable, values, id);
        else {
            // With NO_ID, as set by getComments, rows are found by text. The query compares
            // against the new escaped text, so each row already holding that text is updated,
            // which in effect gives every duplicate the new visibility.
            String[] values2 = new String[]{escaped};
            String sql = "Select Id from " + commentTable + " WHERE " + textColumn + "=?";
            ResultCursor cursor = database.querySql(sql, values2);
            while(cursor.moveToNext()) {
                long rowId = cursor.getInt("Id");
                database.updateRecord(commentTable, values, rowId);
            }
        }

        if(synchronous)
            database.notifyListeners(changeEvent);
    }

    public void linkComment(long event, long comment, boolean synchronous) {
        ContentValues values = new ContentValues();
        values.put(commentRefColumn, comment);
        values.put(refColumn, event);

        database.insertRecord(commentLinkTable, values);
        if(synchronous)
            database.notifyListeners(changeEvent);
    }

    /**
     * Acts when loadComposite returns null or a composite whose child list is empty. Comments are
     * unlinked without notification before the row is deleted.
     */
    public void removeIfEmpty(long id) {
        CompositeEntry composite = loadComposite(id);
        if(composite != null && !composite.getChildren().isEmpty())
            return;

        // Unlinking passes false, so this method sends no notification; comments with no other
        // link are deleted by unlinkComment.
        List<Identity> comments = getLinkedComments(id);
        for(Identity comment : comments)
            unlinkComment(id, comment.getId(), false);
        database.deleteRecordSync(mainTable, id);
    }

    /**
     * Moves the given entry into a new composite. The composite is created first, then the entry
     * is rewritten with its own id and the new composite id as its reference. A missing entry
     * returns before any composite is created.
     */
    public void duplicateEntry(long row, EntryType type) {
        Entry food = repository.getEntry(row, type);
        if(food == null)
            return;
        long compositeId = insertNewEntry();
        DatedEntry moved = new DatedEntry(food.getId(), food.getProfileRef(), food.getStartTime(), food.getEndTime(), food.getType(), compositeId);
        repository.insertEntry(moved, true);
    }

    public long insertNewEntry() {
        return insertEntry(null, true);
    }

    /**
     * Creates a row in mainTable through the shared database, passing db along as given (null from
     * insertNewEntry), and returns the new id.
     */
    long insertEntry(SQLiteDatabase db, boolean synchronous) {
        return database.createNewComposite(db, mainTable, nameColumn, changeEvent, synchronous);
    }

    /**
     * Joins comments with their link rows for one composite; a negative id returns an empty list
     * without querying, and visible is true when Visibility is MODE_NONE.
     */
    public List<Identity> getLinkedComments(long eventId) {
        List<Identity> result = new ArrayList<>();

        if(eventId < 0)
            return result;

        String sql = "Select Visibility, " + commentTable + ".Id AS CommentId, " + commentTable + "." + textColumn + " AS CommentText" +
                " FROM " + commentTable + " JOIN " + commentLinkTable + " ON " + commentTable + ".Id = " + commentLinkTable + "." + commentRefColumn +
                " WHERE " + commentLinkTable + "." + refColumn + "=" + eventId;

        ResultCursor cursor = database.queryRaw(sql);

        if(cursor == null)
            return result;

        while(cursor.moveToNext()) {
            long id = cursor.getLong("CommentId");
            String comment = cursor.getString("CommentText");
            comment = DataUtils.unescape(comment);

            Identity next = new Identity(id, comment, cursor.getInt("Visibility") == MODE_NONE);
            result.add(next);
        }

        return result;
    }

    /**
     * Groups all of the profile's entries, in the order getAllDescending returns them, into
     * composites.
     */
    public List<CompositeEntry> getComposites(long profileId) {
        return buildComposites(repository.getAllDescending(profileId));
    }

    /**
     * Applies the same grouping to the entries getAfter returns for the profile and date.
     */
    public List<CompositeEntry> getCompositesUntil(long profileId, Date open) {
        return buildComposites(repository.getAfter(profileId, open));
    }
}
