/*
 * Records local changes to a fixed set of tables as SyncDirty rows and exchanges them with other
 * devices as text lines in Drive files. The main database reports each change to notifyChange,
 * which stores a row with UId, action code, time and counter. serializeObject and serializeRow
 * turn dirty rows into lines of the form "code;UId;table;col=value=tag;...", and setDirtyFile and
 * cleanUpDirtyFiles track which Drive file holds them. downloadChanges reads remote files oldest
 * first, checks each version header and collects the lines, then applies them through
 * applySyncLine in one transaction on a background task. Local ids and UIds are translated through
 * IdMappingStore, and the single instance shares a cached enabled flag and the dirty-row counter.
 */
package app.data2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import app.data.BackgroundTask;
import app.data.DatabaseRegistry;
import app.data.MainThreadTask;
import app.datahandler.DataManager;
import app.entry.EntryHolder;
import app.entry.NoteEntry;
import app.settings.SettingsManager;
import app.sync2.SyncCallback;
import app.sync2.SyncResult;
import app.util2.AppLogger;
import app.util2.DateHelper;
import app.util2.FileHelper;
import app.util2.Level;
import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.sync.rest.SyncProgressbarDialog;
import sync.IdMappingStore;
import sync.SyncHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Arrays;

public class SyncDatabase implements ChangeListener {
    /**
     * Highest file format version accepted on read and written into the header by
     * getVersionString; a file whose header number is greater is rejected.
     */
    private static int maxVersion = 3;
    public static String versionPrefix = "Version ";

    /**
     * Type tags appended as the third '='-separated part of each serialized column: serializeRow
     * writes them and applySyncLine uses them to choose how to parse the value; typeReference
     * marks an integer column sent as the referenced row's UId.
     */
    private static int typeInteger = 0x0;
    private static int typeText = 0x1;
    private static int typeReal = 0x2;
    private static int typeReference = 0x3;

    private static SyncDatabase instance;

    private MainDatabase database = DatabaseRegistry.getInstance().getDatabase();

    private IdMappingStore idMapping = IdMappingStore.getInstance();

    /**
     * Null until isSyncEnabled first reads it from settings; setSyncEnabled and loadSyncEnabled
     * overwrite it.
     */
    private Boolean syncEnabled = null;

    /**
     * Only these tables produce dirty rows in notifyChange and are accepted by applySyncLine.
     */
    private List<String> tableNames = new ArrayList<String>();

    /**
     * Stored with each dirty row so rows with the same millisecond Date keep their creation order
     * when readDirtyRows sorts by Date and then Counter.
     */
    private long counter = 0;

    private SyncDatabase() {
        tableNames.add("Info");
        tableNames.add("Item");
        tableNames.add("Unit");
        tableNames.add("Meal");
        tableNames.add("Nursing");
        tableNames.add("Feeding");
        tableNames.add("Comment");
        tableNames.add("CommentMeal");
        tableNames.add("PumpingComposite");
        tableNames.add("CommentPumping");
        tableNames.add("Pumping");
        tableNames.add("CommentPumpingComposite");
        tableNames.add("SleepingComposite");
        tableNames.add("CommentSleeping");
        tableNames.add("Sleeping");
        tableNames.add("CommentSleepingComposite");
        tableNames.add("CommentEvent");
        tableNames.add("EventType");
        tableNames.add("Event");
        tableNames.add("CommentEventConnection");
        tableNames.add("CommentTemperature");
        tableNames.add("TemperatureType");
        tableNames.add("Temperature");
        tableNames.add("CommentTemperatureConnection");
        tableNames.add("Measurement");
        tableNames.add("CommentMeasurement");
        tableNames.add("CommentMeasurementConnection");
        // From here on, every change the main database reports reaches notifyChange.
        database.setChangeListener(this);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance and register only one
     * listener.
     */
    public static synchronized SyncDatabase getInstance() {
        if (instance == null) {
            instance = new SyncDatabase();
        }
        return instance;
    }

    /**
     * Skips the change when sync is off or the table is not tracked. Otherwise it maps the local
     * id to its UId, writes a SyncDirty row stamped with the current time, and then asks
     * SyncHelper to schedule a sync.
     */
    @Override
    public void notifyChange(EntryAction type, long id, String tableName) {
        if (!isSyncEnabled()) {
            return;
        }

        if (!tableNames.contains(tableName)) {
            return;
        }

        String orgIdString = idMapping.getUId(id, tableName);

        Date syncDate = new Date();

        insertDirtyRow(type, orgIdString, syncDate);

        SyncHelper.scheduleSyncIfDirty();
    }

    /**
     * For each distinct file name already assigned to dirty rows, it searches Drive for a file
     * with that name inside folderId. If the file is missing, those rows are reset to no file so
     * they are written again. If it is found, they are deleted from SyncDirty. Any exception ends
     * the loop and returns false, and the remaining names are left as they are.
     */
    public boolean cleanUpDirtyFiles(String folderId, Drive mService) {
        String query = "SELECT DISTINCT File FROM SyncDirty WHERE File IS NOT NULL";
        ResultCursor cursor = database.queryRaw(query);
        while (cursor.moveToNext()) {
            String fileName = cursor.getString("File");
            // The query variable is reused for the Drive search string; the SQL cursor was already
            // built, so iteration is unaffected.
            query = "'" + folderId + "' in parents and name = '" + fileName + "'";
            try {
                List<File> files = mService.files().list().setQ(query).execute().getFiles();
                if (files.isEmpty()) {
                    AppLogger.logSync("CleanUpDirtyFiles: FileName was not found: " + fileName + " => write again", Level.HIGH);
                    setDirtyFile(getDirtyRowsForFile(fileName), null);
                } else {
                    removeDirtyFile(fileName);
                }
            } catch (Exception ex) {
                AppLogger.logSync("CleanUpDirtyFiles: Exception: " + ex.getMessage(), Level.HIGH);
                return false;
            }
        }
        return true;
    }

    /**
     * Empties only the three sync bookkeeping tables; data tables keep their rows.
     */
    public void clearSyncTables() {
        AppLogger.logInfo("clearSyncDatabase");
        database.execWithoutSync("DELETE FROM SyncDirty");
        database.execWithoutSync("DELETE FROM SyncId");
        database.execWithoutSync("DELETE FROM Sync");
    }

    /**
     * Deletes the SyncDirty rows assigned to fileName by looking them up and deleting them by Id.
     */
    public void removeDirtyFile(String fileName) {
        List<EntryHolder> holder = getDirtyRowsForFile(fileName);

        List<Long> ids = toIds(holder);
        database.deleteByIds("SyncDirty", ids);
    }

    /**
     * The entry's note is its UId, which SyncId resolves to a table and a local id. The result is
     * code;UId;table; followed by the serializeRow output. It returns null when the UId is
     * unknown, or when the row of a non-delete entry no longer exists. A DELETE whose row is gone
     * ends with NOT_FOUND, e.g. "<code>;abc;Meal;NOT_FOUND\n".
     */
    public String serializeObject(EntryHolder entry) {
        String query = "SELECT UId, OId, TableName FROM SyncId WHERE UId = '" + entry.getNote() + "'";
        ResultCursor cursor = database.queryRaw(query);
        if (!cursor.moveToNext()) {
            return null;
        }
        String tableName = cursor.getString("TableName");
        long orgId = cursor.getLong("OId");

        EntryAction type = entry.getEntry();

        String line = type.getCode() + ";" + entry.getNote() + ";" + tableName + ";";
        SerializedRow serValues = serializeRow(tableName, orgId);

        if (type != EntryAction.DELETE && !serValues.isFound()) {
            AppLogger.logSync("Sync object could not be written (was already deleted): type: " + type + " table: " + tableName + " id: " + orgId,
                    Level.LOW);
            return null;
        }
        line = line + serValues.getLine();
        return line;
    }

    /**
     * Applies one line built by serializeObject. Fields are split on ';', which escapeValue keeps
     * out of text values. A line with an unparseable action code, an unknown table or an unknown
     * column is logged and dropped as a whole.
     */
    public void applySyncLine(String line) {
        String[] statements = line.split(";");

        EntryAction type;

        try {
            int typeCode = Integer.parseInt(statements[0]);
            type = EntryAction.fromCode(typeCode);
        } catch (Exception ex) {
            AppLogger.logError("SyncDatabase", "insertLine: " + ex.getMessage());
            AppLogger.logError("SyncDatabase", "line was: " + line);
            return;
        }

        String uid = statements[1]; // UId
        String tableName = statements[2]; // Tablename
        String orgIdString = statements[3]; // OrgId oder "NOT_FOUND"

        if (!tableNames.contains(tableName)) {
            AppLogger.logSync("Unknown table in sync line: " + line, Level.HIGH);
            return;
        }

        // A delete whose UId has no local mapping is ignored.
        if (type == EntryAction.DELETE) {
            Long id = IdMappingStore.getInstance().getLocalId(uid);
            if (id == null) {
                return;
            } else {
                database.deleteRecord(tableName, id, false);
            }
        } else if (type == EntryAction.ADD || type == EntryAction.EDIT) {
            // serializeRow writes NOT_FOUND as field 3 when the source row was missing, so such an
            // add or edit carries no data.
            if (orgIdString.equals("NOT_FOUND")) {
                AppLogger.logSync("Sync object could not be created: " + line, Level.HIGH);
                return;
            }

            ContentValues values = new ContentValues();
            Set<String> columnNames = getColumnNames(tableName);

            // Starts at 4, so field 3, the first column serializeRow emitted, is not copied into
            // values; it is only compared with NOT_FOUND above.
            for (int si = 4; si < statements.length; si++) {
                String statement = statements[si];
                // Each field is column=value=tag. A field that does not split into exactly three
                // parts ends the whole line without logging, and columns collected so far are
                // discarded. An empty text value such as "Note==1" still gives three parts.
                String[] field = statement.split("=");

                if (field.length != 3) {
                    return;
                }

                String columnName = field[0];
                if (!columnNames.contains(columnName)) {
                    AppLogger.logSync("Unknown column in sync line: " + line, Level.HIGH);
                    return;
                }
                String value = field[1];
                int dbType = Integer.parseInt(field[2]);

                // Example: "Amount=12.5=2" gives column Amount, tag typeReal, and 12.5 stored as a
                // double.
                if (dbType == typeText) {
                    value = unescapeValue(value);
                    values.put(columnName, value);
                } else if (dbType == typeInteger) {
                    long longValue = Long.parseLong(value);
                    values.put(columnName, longValue);
                } else if (dbType == typeReal) {
                    double doubleValue = Double.parseDouble(value);
                    values.put(columnName, doubleValue);
                } else if (dbType == typeReference) {
                    Long id = idMapping.getLocalId(value);
                    if (id == null) {
                        AppLogger.logSync("No orig id found for item: " + value, Level.HIGH);
                        AppLogger.logSync("Line was: " + line, Level.HIGH);
                        return;
                    }
                    values.put(columnName, id);
                }
            }

            // A line whose only column was the skipped field 3 yields no values and is ignored.
            if (values.size() == 0) {
                return;
            }

            // Falls das ADD mehrfach angewendet wird
            if (type == EntryAction.ADD) {
                // Reapplying the same file therefore updates the existing row instead of inserting
                // a duplicate.
                Long id = IdMappingStore.getInstance().getLocalId(uid);
                if (id != null) {
                    type = EntryAction.EDIT;
                }
            }

            if (type == EntryAction.ADD) {
                // The new local id is recorded against the remote UId, so later EDIT, DELETE and
                // reference values resolve to it.
                long id = database.insertIntoDatabase(tableName, values, false);
                IdMappingStore.getInstance().addMapping(id, tableName, uid);
            } else if (type == EntryAction.EDIT) {
                // An EDIT for a UId without a local mapping changes nothing.
                Long id = IdMappingStore.getInstance().getLocalId(uid);
                if (id != null) {
                    database.updateDatabaseWithoutSync(tableName, values, "Id = " + id);
                }
            }
        }
    }

    /**
     * Loads the flag from settings on the first call; after that the cached value is returned
     * until setSyncEnabled or loadSyncEnabled replaces it.
     */
    public boolean isSyncEnabled() {
        if (syncEnabled == null) {
            loadSyncEnabled();
        }
        return syncEnabled;
    }

    /**
     * Reads all given files oldest first and collects their data lines in memory, then applies
     * them in one SQLite transaction on a background task; SuccessChanged is reported from the
     * main thread. An empty list reports SuccessUnchanged at once. An unsupported header reports
     * WrongVersion before anything is applied, and exceptions while reading report Error. When
     * there is no dialog, the session is suppressed while this runs and released on each exit
     * shown.
     */
    public void downloadChanges(Drive mService, List<File> allFiles, SyncProgressbarDialog dialog, SyncCallback callback) {
        // Sorts by modified time ascending, with files that have no time first. Ties are broken by
        // the name from the first '_' onward, so "b_001" sorts before "a_002".
        Collections.sort(allFiles, new Comparator<File>() {
            public int compare(File file1, File file2) {
                DateTime modified1 = file1.getModifiedTime();
                DateTime modified2 = file2.getModifiedTime();
                if (modified1 == null && modified2 == null) return 0;
                if (modified1 == null) return -1;
                if (modified2 == null) return 1;

                if (modified1.getValue() == modified2.getValue()) {
                    String name1 = file1.getName();
                    String name2 = file2.getName();
                    if (name1 == null && name2 == null) return 0;
                    if (name1 == null) return -1;
                    if (name2 == null) return 1;
                    return name1.substring(name1.indexOf("_")).compareTo(name2.substring(name2.indexOf("_")));
                } else if (modified1.getValue() < modified2.getValue()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });

        if (allFiles.size() == 0) {
            callback.onResult(SyncResult.SuccessUnchanged);
            return;
        }

        if (dialog == null) {
            SessionManager.getInstance().setSuppressed(true);
        }

        List<String> lines = new ArrayList<>();

        try {
            int allFilesLength = allFiles.size();
            AppLogger.logSync("readFilesFromDrive: " + allFilesLength, Level.HIGH);
            // Reading fills the progress range from 10 to 90, and each file gets an equal share of
            // the 80 points; for example, 4 files advance 20 points each.
            double filesPerc = 80 / (double)allFilesLength;
            double progress = 10;
            int num = 1;
            // Largest modified time seen, which the background task saves as SyncLastDate; it
            // stays -1 if no file has a time.
            long lastDate = -1;
            for (File file : allFiles) {
                String message = MyApplication.getAppContext().getString(R.string.label_connect_sync) + " " + num + "/" + allFiles.size();
                AppLogger.logSync(message, Level.LOW);
                DateTime modifiedTime = file.getModifiedTime();
                AppLogger.logSync("modifiedTime: " + DateHelper.getInstance().formatDateTime(new Date(modifiedTime.getValue())), Level.LOW);

                if (dialog != null) {
                    dialog.updateProgress((int) progress);
                    dialog.showMessage(message);
                }

                DateTime date = file.getModifiedTime();
                lastDate = Math.max(lastDate, date != null ? date.getValue() : -1);

                String fileId = file.getId();

                // Without a dialog the file is not pre-read, and the large default passes the
                // lineCount != 0 check while keeping per-line progress tiny.
                int lineCount = 10000000; // Nicht 0
                if (dialog != null) {
                    // With a dialog, the file is downloaded once only to count lines for the
                    // progress display, then downloaded again below for reading.
                    InputStream inputStream = mService.files().get(fileId).executeMediaAsInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    try {
                        lineCount = FileHelper.countLinesInStream(inputStream);
                    } finally {
                        reader.close();
                    }
                }
                AppLogger.logSync("lineCount: " + lineCount, Level.LOW);

                // A file counted as zero lines is skipped, and num is not advanced for it.
                if (lineCount != 0) {
                    // Example: a share of 20 points over 1000 lines gives 0.02 per line, so the
                    // display moves 1 point every 50 lines.
                    double linePerc = (double) filesPerc / lineCount;
                    double oldProgress = progress;
                    progress += filesPerc;

                    InputStream inputStream = mService.files().get(fileId).executeMediaAsInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    try {

                    boolean firstLine = true;

                    int linenum = 1;
                    String line = reader.readLine();
                    while (line != null) {
                        // The first line of each file is the header written from getVersionString;
                        // it is checked, not collected.
                        if (firstLine) {
                            if (!isSupportedVersion(line)) {
                                // Returning here skips the background task that otherwise finishes
                                // the sync, so the syncing state and, without a dialog, the
                                // suppression are reset here. Lines collected from earlier files
                                // are discarded unapplied.
                                reader.close();
                                inputStream.close();
                                AppLogger.logSync("WrongVersion read: " + line, Level.LOW);
                                SyncHelper.setSyncing(false);
                                if (dialog == null) {
                                    SessionManager.getInstance().setSuppressed(false);
                                }
                                callback.onResult(SyncResult.WrongVersion);
                                return;
                            } else {
                                line = reader.readLine();
                                linenum++;
                                firstLine = false;
                                continue;
                            }
                        }
                        AppLogger.logSync("read line: " + line, Level.LOW);
                        lines.add(line);
                        line = reader.readLine();
                        linenum++;
                        // The display is refreshed every 50 lines, advancing by 50 line shares
                        // within this file's range.
                        if (linenum % 50 == 0) {
                            oldProgress += 50 * linePerc;
                            if (dialog != null) {
                                dialog.updateProgress((int) oldProgress);
                                dialog.showMessage(message + " (" + linenum + "/" + lineCount + ")");
                            }
                        }
                    }
                    } finally {
                        reader.close();
                    }

                    if (dialog != null) {
                        dialog.updateProgress((int) progress);
                    }

                    num++;
                }
            }

            // Copied into a local that is never reassigned so the anonymous task can capture it.
            long finalLastDate = lastDate;
            // downloadChanges returns before the lines are applied; the callback fires later from
            // the main thread.
            new BackgroundTask() {
                @Override
                public void runWork() {
                    SQLiteDatabase db = null;
                    try {
                        db = database.getHelper().getWritableDatabase();
                        // All lines share one transaction: if applySyncLine throws,
                        // setTransactionSuccessful is skipped and endTransaction rolls back every
                        // change made inside it.
                        db.beginTransaction();
                        for (String line : lines) {
                            SyncDatabase.getInstance().applySyncLine(line);
                        }
                        if (finalLastDate != -1) {
                            SettingsManager.getInstance().setLong("SyncLastDate", finalLastDate, false);
                        }

                        db.setTransactionSuccessful();
                        AppLogger.logSync("setting transaction successfull", Level.HIGH);
                    } finally {
                        AppLogger.logSync("before end transaction", Level.HIGH);
                        db.endTransaction();
                        AppLogger.logSync("after end transaction", Level.HIGH);
                        database.getHelper().close();
                        AppLogger.logSync("after close database", Level.HIGH);
                        database.flushPendingLogs();
                        AppLogger.logSync("after writeSyncLog", Level.HIGH);

                        // A sync line may have deleted the active profile; if it no longer exists,
                        // the first stored profile becomes active.
                        NoteEntry entry = DataManager.getInstance().getProfile();
                        AppLogger.logSync("activeProfile: " + entry, Level.HIGH);
                        if (entry == null || database.getProfile(entry.getId()) == null) {
                            DataManager.getInstance().setProfile(database.getFirstProfile(false));
                        }

                        new MainThreadTask() {
                            @Override
                            public void run() {
                                if (dialog != null) {
                                    dialog.updateProgress(100);
                                }
                                AppLogger.logSync("setting active false ", Level.HIGH);
                                if (dialog == null) {
                                    SessionManager.getInstance().setSuppressed(false);
                                }
                                AppLogger.logSync("Finished.", Level.LOW);
                                callback.onResult(SyncResult.SuccessChanged);
                            }
                        }.runOnMainThread();
                    }
                }
            }.execute();
        } catch (IOException ioException) {
            // Failures while listing or reading files land here, before the background task
            // starts, so no lines have been applied.
            AppLogger.logSync("SyncDatabase IOException: " + ioException, Level.HIGH);
            if (dialog == null) {
                SessionManager.getInstance().setSuppressed(false);
            }
            callback.onResult(SyncResult.Error);
        } catch (Exception exception) {
            AppLogger.logSync("SyncDatabase Exception: " + exception, Level.HIGH);
            if (dialog == null) {
                SessionManager.getInstance().setSuppressed(false);
            }
            callback.onResult(SyncResult.Error);
        }
    }

    /**
     * Assigns fileName to the given SyncDirty rows. Passing null returns them to the set read by
     * getDirtyRowsWithoutFile, as cleanUpDirtyFiles does for files missing on Drive.
     */
    public void setDirtyFile(List<EntryHolder> rows, String fileName) {
        ContentValues values = new ContentValues();
        values.put("File", fileName);

        List<Long> ids = toIds(rows);

        database.updateWhereIdIn("SyncDirty", values, ids);
    }

    /**
     * Disabling also clears the stored resource id and account name, resets the last sync date to
     * -1 and the master flag to false. The new flag is persisted in both cases.
     */
    public void setSyncEnabled(boolean value, String reason) {
        syncEnabled = value;

        if (!value) {
            AppLogger.logSync("disableSync: " + reason, Level.HIGH);
            SettingsManager.getInstance().setString("SyncResourceId", "", false);
            SettingsManager.getInstance().setString("SyncAccountName", "", false);
            SettingsManager.getInstance().setString("SyncLastDate", "-1", false);
            SettingsManager.getInstance().setString("SyncMaster", "false", false);
        }
        SettingsManager.getInstance().setString("SyncEnabled", Boolean.toString(value), false);
        AppLogger.logSync("setSyncEnabled: " + value + " - reason " + reason, Level.HIGH);
    }

    /**
     * Reads the row with this Id and writes its non-null, non-blob columns as name=value=tag,
     * joined by ';' and ended by a newline. For example, integer Count=3 with no linked table
     * becomes "Count=3=0", and text "a;b" becomes "Note=a%%,&&b=1". A missing row gives
     * found=false and "NOT_FOUND\n".
     */
    public SerializedRow serializeRow(String tableName, long id) {
        String query = "SELECT * FROM " + tableName + " WHERE Id = " + id;

        SQLiteDatabase db = database.getHelper().getWritableDatabase();
        android.database.Cursor cursor = db.rawQuery(query, new String[]{});
        if (!cursor.moveToNext()) {
            cursor.close();
            database.getHelper().close();
            return new SerializedRow(false, "NOT_FOUND\n");
        }

        String line = "";

        for (int col = 0; col < cursor.getColumnCount(); col++) {
            int type = cursor.getType(col);
            // Null and blob columns are left out, so an edit applied from this line leaves those
            // columns unchanged at the receiver.
            if (type == Cursor.FIELD_TYPE_NULL || type == Cursor.FIELD_TYPE_BLOB) {
                continue;
            }

            if (!line.isEmpty()) {
                line += ";";
            }

            String colName = cursor.getColumnName(col);

            line += colName + "=";

            if (type == Cursor.FIELD_TYPE_STRING) {
                // avoid conflicts with semicolon
                line += escapeValue(cursor.getString(col));
                line += "=" + typeText;
            } else if (type == Cursor.FIELD_TYPE_FLOAT) {
                line += cursor.getDouble(col);
                line += "=" + typeReal;
            } else if (type == Cursor.FIELD_TYPE_INTEGER) {
                long columnType = cursor.getLong(col);
                // A non-null table marks this integer as a reference: that row's UId is sent
                // instead of the local id, so the receiver can map it to its own id.
                String tableWithColumn = idMapping.getTableForColumn(tableName, colName);
                line += (tableWithColumn != null) ? idMapping.getUId(columnType, tableWithColumn) : "" + columnType;
                line += "=" + (tableWithColumn != null ? typeReference : typeInteger);
            }
        }

        cursor.close();
        database.getHelper().close();
        return new SerializedRow(true, line + "\n");
    }

    /**
     * Queues every existing row of tableName as an ADD dirty row and stores its SyncId mapping.
     * Inserts go in batches of 500, and the remainder is flushed after the loop. Progress advances
     * from progressBase by progressMax spread over the rows; for example, base 10, span 20 and 400
     * rows give 0.05 per row.
     */
    public void collectInitialRows(SyncProgressbarDialog dialog, String tableName, double progressBase, double progressMax) {
        String query = "SELECT Id FROM " + tableName;
        ResultCursor cursor = database.queryRaw(query);

        int itemCount = cursor.getCount();
        if (itemCount == 0) {
            return;
        }

        List<ContentValues> listDirty = new ArrayList<>();
        List<ContentValues> listSync = new ArrayList<>();

        int num = 1;
        double progress = progressBase;
        double prigressPart = progressMax / itemCount;
        while (cursor.moveToNext()) {
            long id = cursor.getLong("Id");
            // Supplies this row's SyncId values, including the UId that the dirty row refers to.
            ContentValues values = idMapping.getSyncValues(id, tableName);
            String uid = values.getAsString("UId");
            ContentValues dirtyValues = buildDirtyValues(EntryAction.ADD, uid, new Date());
            listDirty.add(dirtyValues);
            listSync.add(values);
            // Both lists grow together, so checking one size flushes both; the dialog is updated
            // only at these flush points.
            if (listDirty.size() == 500) {
                database.insertDirtyObjectBulk(listDirty);
                database.insertSyncIdBulk(listSync);
                listDirty.clear();
                listSync.clear();
                if (dialog != null) {
                    dialog.showMessage(MyApplication.getAppContext().getString(R.string.label_init_sync_collect) + " - " + tableName + " " + num + " / " + itemCount);
                    dialog.updateProgress((int) progress);
                }
            }

            progress += prigressPart;
            num++;
        }

        if (listDirty.size() > 0) {
            database.insertDirtyObjectBulk(listDirty);
            database.insertSyncIdBulk(listSync);
        }

        // Sets the end of this table's range exactly, whatever rounding happened during the loop.
        if (dialog != null) {
            dialog.showMessageResource(R.string.label_init_sync_collect);
            dialog.updateProgress((int) (progressBase + progressMax));
        }
    }


    /**
     * Inverse of escapeValue, applied to typeText values in applySyncLine.
     */
    private String unescapeValue(String value) {
        value = value.replace("%%0&&", "=");
        value = value.replace("%%,&&", ";");
        value = value.replace("__::--", "\n");
        value = value.replace("::__--", "\r");
        return value;
    }

    /**
     * Carriage return is replaced as well, because BufferedReader.readLine in downloadChanges also
     * ends a line at '\r'.
     */
    private String escapeValue(String value) {
        // avoid conflicts with semicolon, equal and newline (in line)
        value = value.replace("=", "%%0&&");
        value = value.replace(";", "%%,&&");
        value = value.replace("\n", "__::--");
        value = value.replace("\r", "::__--");
        return value;
    }

    /**
     * Synchronized on the instance, like buildDirtyValues, so concurrent change notifications get
     * distinct counter values.
     */
    private synchronized void insertDirtyRow(EntryAction type, String uid, Date date) {
        ContentValues values = buildDirtyValues(type, uid, date);
        database.insertIntoDatabase("SyncDirty", values, false);
    }

    /**
     * The LIMIT 0 query returns no rows but still exposes the column header, which applySyncLine
     * uses to validate incoming columns.
     */
    private Set<String> getColumnNames(String tableName) {
        SQLiteDatabase db = database.getHelper().getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
        try {
            return new HashSet<>(Arrays.asList(cursor.getColumnNames()));
        } finally {
            cursor.close();
            database.getHelper().close();
        }
    }

    /**
     * Removes the "Version " prefix and accepts any integer up to maxVersion: "Version 2" passes,
     * while "Version 4" or a non-numeric header fails.
     */
    private boolean isSupportedVersion(String line) {
        line = line.replace(versionPrefix, "");
        try {
            int versionNumber = Integer.parseInt(line);
            return (versionNumber <= maxVersion);
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * whereClause is placed before ORDER BY, so it must be empty or start with WHERE. Rows come
     * oldest first, with Counter ordering rows from the same millisecond. Each becomes an
     * EntryHolder whose note holds the UId that serializeObject reads back.
     */
    private List<EntryHolder> readDirtyRows(String whereClause) {
        List<EntryHolder> list = new ArrayList<>();
        ResultCursor cursor = database.queryRaw("SELECT Id, UId, Type, Date, Counter FROM SyncDirty " + whereClause + " ORDER BY Date ASC, Counter ASC");
        while (cursor.moveToNext()) {
            list.add(new EntryHolder(cursor.getLong("Id"), EntryAction.fromCode(cursor.getInt("Type")), cursor.getString("UId"), new Date(cursor.getLong("Date"))));
        }
        return list;
    }

    private List<Long> toIds(List<EntryHolder> rows) {
        List<Long> ids = new ArrayList<>();
        for (EntryHolder holder : rows) {
            ids.add(holder.getId());
        }
        return ids;
    }

    public List<EntryHolder> getDirtyRowsWithoutFile() {
        return readDirtyRows("WHERE File is null");
    }

    public List<EntryHolder> getDirtyRowsForFile(String fileName) {
        return readDirtyRows("WHERE File = \"" + fileName + "\"");
    }

    public List<String> getTableNames() {
        return tableNames;
    }

    /**
     * Header line written at the top of files, e.g. "Version 3" for the current maxVersion, and
     * checked by isSupportedVersion on read.
     */
    public String getVersionString() {
        return versionPrefix + SyncDatabase.maxVersion;
    }

    /**
     * Counter runs from 1 up to 99999, and the increment that would reach 100000 stores 0 instead.
     * The values hold UId, action code, time in milliseconds and counter.
     */
    private synchronized ContentValues buildDirtyValues(EntryAction type, String orgIdString, Date syncDate) {
        counter++;
        // Counter restarts at zero after 100000
        if (counter == 100000) {
            counter = 0;
        }

        ContentValues values = new ContentValues();
        values.put("UId", orgIdString);
        values.put("Type", type.getCode());
        values.put("Date", syncDate.getTime());
        values.put("Counter", counter);
        return values;
    }

    /**
     * Re-reads the persisted flag and replaces the cached value.
     */
    public void loadSyncEnabled() {
        syncEnabled = SettingsManager.getInstance().getBoolean("SyncEnabled");
    }
}
