/*
 * Wraps the app's SQLite database, opened through a DatabaseManager, by turning raw queries into
 * in-memory ResultCursor rows. Inserts, updates and deletes go through a few helpers that open the
 * database, run the statement and release it again. Most writes made with a sync flag or a real
 * row id are reported as ADD, EDIT or DELETE to the single registered ChangeListener, while the
 * WithoutSync paths and log writes report nothing. On top of these helpers it manages Info profile
 * rows and their dependent tables, key/value Config entries (including the stored version code
 * that drives VersionUpdater), buffered SyncLog entries, and the export of logs and dumps through
 * share intents.
 */
package app.data2;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.library.utilities.dialog.CustomAlertDialog;

import app.activity.BaseActivity;
import app.alarm.AlarmScheduler;
import app.base.RequestCode;
import app.data.DataUtils;
import app.entry.EntryListener;
import app.entry.EventRecord;
import app.entry.NoteEntry;
import app.settings.SettingsManager;
import app.util2.AppLogger;
import app.util2.DateHelper;
import app.util2.ExceptionLogger;
import app.util2.FileHelper;
import app.util2.TrackingEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainDatabase
{
	/**
	 * Config key whose Value holds the version code recorded on the last checked run; checkVersion
	 * and needsVersionUpgrade compare it with the installed version.
	 */
	private static String CHANGE_LOG_KEY = "ChangeLog";

	/**
	 * Receives profile-level changes through notifyListeners; addListener keeps each listener at
	 * most once.
	 */
	private List<EntryListener> profileListeners = new ArrayList<>();

	/**
	 * Single receiver of ADD, EDIT and DELETE notices from the sync-aware write paths; while it is
	 * null those notices are dropped.
	 */
	private ChangeListener changeListener = null;

	/**
	 * Set once checkVersion has run, so needsVersionUpgrade returns false for the rest of this
	 * instance's life.
	 */
	private boolean versionChecked = false;
	/**
	 * Caches only a positive EULA answer from isEulaAccepted; a negative answer is read from
	 * Config again on each call.
	 */
	private boolean syncEnabledCached = false;

	private DatabaseManager databaseHelper = new DatabaseManager();

	/**
	 * SyncLog rows buffered by queueLogEntry and written in one transaction by flushPendingLogs;
	 * both methods are synchronized on this instance, so no entry is added in the middle of a
	 * flush.
	 */
	private List<ContentValues> pendingLogValues = new ArrayList<>();

	// enables debug logging of sql statements
	private boolean debugLogging = false;

	public void addLogEntry(String text)
	{
		ContentValues values = new ContentValues();

		values.put("Date", new Date().getTime());
		values.put("Text", text);

		// Sync is false, so log lines never reach the change listener.
		insertIntoDatabase("Log", values, false);
	}

	public void addListener(EntryListener listener)
	{
		if (!this.profileListeners.contains(listener))
		{
			this.profileListeners.add(listener);
		}
	}

	/**
	 * Each subquery picks the Id of the row just past the limit, counted from the newest: deleting
	 * smaller Ids keeps 300001 Log rows. With 300000 rows or fewer, the subquery yields NULL, the
	 * comparison is never true and nothing is deleted; SyncLog works the same way at 100000.
	 */
	public void cleanupOldLogs()
	{
		// cleanup old logs > 300'000
		this.execWithoutSync("DELETE FROM Log WHERE Id < (SELECT Id FROM Log ORDER BY Id DESC LIMIT 300000,1)");

		// cleanup old sync logs > 100'000
		this.execWithoutSync("DELETE FROM SyncLog WHERE Id < (SELECT Id FROM SyncLog ORDER BY Id DESC LIMIT 100000,1)");

		this.addLogEntry("START NEW SESSION - android version " + Build.VERSION.SDK_INT);
	}

	/**
	 * Records the installed version code in Config and runs VersionUpdater for a first run or an
	 * upgrade; versionChecked is set before any work, so a later needsVersionUpgrade returns false
	 * even if the upgrade throws.
	 */
	public void checkVersion()
	{
		if (this.needsVersionUpgrade() == false)
		{
			this.versionChecked = true;
			return;
		}

		this.versionChecked = true;

		PackageInfo pInfo = this.getAppPackageInfo();

		int currentVersion = pInfo.versionCode;

		ResultCursor resultCursor = this.queryRaw("Select Value FROM Config WHERE Key='" + CHANGE_LOG_KEY + "'");

		// No ChangeLog row means a first run: the current version is stored through insertRecord,
		// which also sends an ADD notice, and VersionUpdater starts from -1.
		if (resultCursor.moveToNext() == false)
		{
			AppLogger.logWithSeverity(TrackingEvent.VersionInfo, "First run with version " + currentVersion);

			// first time run
			ContentValues values = new ContentValues();
			values.put("Key", CHANGE_LOG_KEY);
			values.put("Value", currentVersion);

			this.insertRecord("Config", values);

			// initialize version
			VersionUpdater.upgrade(-1, currentVersion);
		}
		else
		{
			// Value is written as an integer but read back as text and parsed. Example: stored 41
			// and installed 42 rewrite Value to 42 and call upgrade(41, 42).
			int versionFromDb = Integer.parseInt(resultCursor.getString("Value"));

			if (versionFromDb < currentVersion)
			{
				AppLogger.logWithSeverity(TrackingEvent.VersionInfo, "Upgrade from version " + versionFromDb + " to version " + currentVersion);

				// update version
				ContentValues values = new ContentValues();
				values.put("Value", currentVersion);

				this.updateDatabaseWithoutSync("Config", values, "Key='" + CHANGE_LOG_KEY + "'");
			}

			// Called for any existing row, not only when versionFromDb is lower.
			VersionUpdater.upgrade(versionFromDb, currentVersion);
		}
	}

	/**
	 * Reads the same Config row as checkVersion without writing anything; true for a missing row
	 * or a stored version below the installed one.
	 */
	public boolean needsVersionUpgrade()
	{
		if (this.versionChecked)
		{
			return false;
		}

		PackageInfo pInfo = this.getAppPackageInfo();

		int currentVersion = pInfo.versionCode;

		ResultCursor resultCursor = this.queryRaw("Select Value FROM Config WHERE Key='" + CHANGE_LOG_KEY + "'");

		if (resultCursor.moveToNext() == false)
		{
			// first time run
			return true;
		}
		else
		{
			int versionFromDb = Integer.parseInt(resultCursor.getString("Value"));

			return versionFromDb < currentVersion;
		}
	}

	/**
	 * Returns null, after logging, when the package manager cannot find this app's own package.
	 */
	private PackageInfo getAppPackageInfo()
	{
		PackageInfo pInfo = null;
		PackageManager manager = MyApplication.getAppContext().getPackageManager();
		try
		{
			pInfo = manager.getPackageInfo(MyApplication.getAppContext().getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			AppLogger.logError("MainDatabase", "pInfo not found: " + MyApplication.getAppContext().getPackageName());
		}
		return pInfo;
	}

	public void clearProfiles()
	{
		if (this.debugLogging)
		{
			AppLogger.logInfo("clearProfiles");
		}
		// Removes profile rows only; dependent tables are left as they are and no notice is sent.
		this.execWithoutSync("DELETE FROM Info");
	}

	public void clearTable(String tableName)
	{
		this.execWithoutSync("DELETE FROM " + tableName);
	}

	public void closeHelper()
	{
		this.databaseHelper.closeHelper();
	}

	/**
	 * Reads the whole result into a ResultCursor before closing the cursor and releasing the
	 * database, so callers never hold an open SQLite cursor.
	 */
	public ResultCursor querySql(String sql, String[] parameters)
	{
		if (this.debugLogging)
		{
			AppLogger.logDebug("Database: querySQL: " + sql);
		}
		// Debug-only: logs a stack trace for queries mentioning Profile unless the trace shows one
		// of the listed callers.
		if (this.debugLogging && sql.contains("Profile"))
		{
			String trace = ExceptionLogger.describeException(new Exception());
			if (trace.contains(".createResult") ||
					trace.contains("DataHandlerProfile.updateProfiles") ||
					trace.contains("datamodel.DataHandler") ||
					trace.contains("Options.<init>"))
			{
			}
			else
			{
				ExceptionLogger.logException(new Exception());
			}
		}

		ResultCursor result = new ResultCursor();

		SQLiteDatabase database = this.databaseHelper.openDatabase();

		Cursor cursor = database.rawQuery(sql, parameters);

		while (cursor.moveToNext())
		{
			DbRow row = new DbRow();

			for (int i = 0; i < cursor.getColumnCount(); i++)
			{
				int type = cursor.getType(i);
				String columnName = cursor.getColumnName(i);

				// Columns of FIELD_TYPE_NULL match no branch and are not stored, so DbRow treats
				// them as absent: isNull is true and the getters return their defaults.
				if (type == Cursor.FIELD_TYPE_STRING)
				{
					row.putString(columnName, cursor.getString(i));
				}
				else if (type == Cursor.FIELD_TYPE_FLOAT)
				{
					row.putObject(columnName, cursor.getDouble(i));
				}
				else if (type == Cursor.FIELD_TYPE_INTEGER)
				{
					row.putLong(columnName, cursor.getLong(i));
				}
				else if (type == Cursor.FIELD_TYPE_BLOB)
				{
					row.putObject(columnName, cursor.getBlob(i));
				}
			}

			result.addRow(row);
		}

		cursor.close();

		this.databaseHelper.release();

		return result;
	}

	public ResultCursor queryRaw(String sql)
	{
		return this.querySql(sql, new String[] {});
	}

	public void removeListener(EntryListener listener)
	{
		this.profileListeners.remove(listener);
	}

	public void setChangeListener(ChangeListener changeListener)
	{
		this.changeListener = changeListener;
	}

	/**
	 * Updates the matching rows and sends an EDIT notice only when id is not -1; it returns the id
	 * it was given, not the number of rows updated.
	 */
	public long updateDatabase(String table, ContentValues values, String where, String[] parameters, long id)
	{
		if (this.debugLogging)
		{
			AppLogger.logDebug("Database: updateDatabase: " + table);
		}

		this.databaseHelper.openDatabase().update(table, values, where, parameters);

		this.databaseHelper.release();

		if (id != -1)
		{
			ChangeListener callback = this.changeListener;
			if (callback != null)
			{
				callback.notifyChange(EntryAction.EDIT, id, table);
			}
		}

		return id;
	}

	public long updateDatabaseWithoutSync(String tableName, ContentValues values, String where)
	{
		if (this.debugLogging)
		{
			AppLogger.logDebug("Database: updateDatabaseWithoutSync: tableName: " + tableName + ", where=" + where);
		}
		// Passes -1 as the id, so no EDIT notice is sent.
		return this.updateDatabase(tableName, values, where, new String[0], -1);
	}

	public long updateRecord(String tableName, ContentValues values, long id)
	{
		if (this.debugLogging)
		{
			AppLogger.logDebug("Database: updateDatabase: tableName: " + tableName + ", id=" + id);
		}
		// Targets one row by Id and passes that id on, so the change listener gets an EDIT notice.
		return this.updateDatabase(tableName, values, "Id = " + id, new String[0], id);
	}

	public long updateWhereIdIn(String tableName, ContentValues values, List<Long> idList)
	{
		if (this.debugLogging)
		{
			AppLogger.logDebug("Database: updateDatabaseWithoutSync: querySQL: " + tableName);
		}
		// Example: ids 3, 5 and 7 give the clause Id in (3,5,7); passing -1 suppresses the notice.
		return this.updateDatabase(tableName, values, "Id in " + this.toIdList(idList), new String[0], -1);
	}

	/**
	 * Inserts a row with an empty string in unsetColumns, which must name exactly one column to
	 * match the single value. Returns the highest Id in the table as the new row's id, or -1 if
	 * the table is empty. A database passed in by the caller is neither opened nor released here;
	 * with null, the method opens and releases its own.
	 */
	public long createNewComposite(SQLiteDatabase database, String tableName, String unsetColumns, EntryListener.EntryChange entryChange, boolean sync)
	{
		if (this.debugLogging)
		{
			AppLogger.logDebug("Database: createNewComposite: " + tableName);
		}
		boolean release = false;

		if (database == null)
		{
			database = this.databaseHelper.openDatabase();
			release = true;
		}
		database.execSQL("INSERT INTO " + tableName + " (" + unsetColumns + ") " + "VALUES('')");

		long id = -1;

		// Takes the highest Id as the new row, which holds only while Ids grow and no other insert
		// lands in between.
		Cursor cursor = database.rawQuery("Select Id FROM " + tableName + " ORDER BY Id DESC", new String[] {});

		if (cursor.moveToFirst())
		{
			id = cursor.getLong(cursor.getColumnIndex("Id"));
		}

		cursor.close();

		if (release)
		{
			this.databaseHelper.release();
		}

		if (sync)
		{
			// Unlike the other write paths, the ADD notice goes to the SyncDatabase singleton, not
			// to changeListener.
			SyncDatabase.getInstance().notifyChange(EntryAction.ADD, id, tableName);
		}

		return id;
	}

	public void deleteByIds(String tableName, List<Long> idList)
	{
		// Builds the IN clause with toIdList and sends no delete notice.
		this.execWithoutSync("DELETE FROM " + tableName + " WHERE id IN " + this.toIdList(idList));
	}

	/**
	 * Removes the profile's data, then renumbers the remaining profiles' Position so no gap is
	 * left.
	 */
	public void deleteProfile(long profileId)
	{
		if (this.debugLogging)
		{
			AppLogger.logInfo("deleteProfile: " + profileId);
		}

		this.deleteProfileData(profileId);

		this.resyncProfiles();
	}

	public NoteEntry getProfile(long profileId)
	{
		ResultCursor resultCursor = this.queryRaw(this.profileSelectQuery() + " WHERE Id=" + profileId);

		if (resultCursor.moveToNext())
		{
			return this.readProfile(resultCursor);
		}

		return null;
	}

	public int getProfileCount()
	{
		ResultCursor result = this.queryRaw("Select count(*) AS Count FROM Info");

		if (result.moveToNext())
		{
			return result.getInt("Count");
		}

		return 0;
	}

	/**
	 * Returns an empty string, not null, when the key has no Config row.
	 */
	public String getConfigValue(String key)
	{
		ResultCursor resultCursor = this.queryRaw("Select Value FROM Config WHERE Key='" + key + "'");

		if (resultCursor.moveToNext())
		{
			return resultCursor.getString("Value");
		}

		return "";
	}

	/**
	 * Iterates the list directly, so a listener must not add or remove listeners from inside
	 * onEntryChanged.
	 */
	public void notifyListeners(EntryListener.EntryChange entryChange)
	{
		// send the notification to all registered listeners
		for (EntryListener entryListener : this.profileListeners)
		{
			entryListener.onEntryChanged(entryChange);
		}
	}

	/**
	 * Value must parse as an integer; only 1 counts as accepted.
	 */
	public Boolean isEulaAccepted()
	{
		if (this.syncEnabledCached)
		{
			return true;
		}

		ResultCursor resultCursor = this.queryRaw("Select Value FROM Config WHERE Key='" + SettingsManager.eulaKey + "'");

		if (resultCursor.moveToNext())
		{
			int value = Integer.parseInt(resultCursor.getString("Value"));

			if (value == 1)
			{
				this.syncEnabledCached = true;
				return true;
			}
		}

		return false;
	}

	/**
	 * Stores the accepted flag, the acceptance time in milliseconds and the installed version code
	 * through SettingsManager.
	 */
	public void acceptEula()
	{
		SettingsManager.getInstance().setInt(SettingsManager.eulaKey, 1, false);
		SettingsManager.getInstance().setLong(SettingsManager.eulaDateKey, new Date().getTime(), false);

		PackageInfo pInfo = this.getAppPackageInfo();

		int currentVersion = pInfo.versionCode;

		SettingsManager.getInstance().setInt(SettingsManager.eulaVersionKey, currentVersion, false);

		AppLogger.logWithSeverity(TrackingEvent.Options, "Eula Accepted");
	}

	/**
	 * Passes the backup copy directory to the helper's restoreFromFile, then shares that
	 * directory's files without a summary dialog.
	 */
	public void sendDatabaseCopy(BaseActivity activity)
	{
		File backupCopyDir = FileHelper.getBackupCopyDir();

		this.copyDatabaseFrom(backupCopyDir);

		this.exportDump(activity, backupCopyDir, false);
	}

	/**
	 * Writes a fresh dump first so the shared backup files are current, then shares them with a
	 * summary dialog.
	 */
	public void sendDatabaseDump(BaseActivity activity)
	{
		this.flushHelper();

		File backupDir = FileHelper.getBackupDir();

		this.exportDump(activity, backupDir, true);
	}

	public void sendDebugLog(BaseActivity activity, String tableName)
	{
		String path = FileHelper.getExportPath();

		File debugFile = null;

		// delete existing debug files and use the first free slot
		for (int i = 0; i < 10; i++)
		{
			String fileName = "Debug_" + i + ".txt";
			File file = new File(path, fileName);

			// A slot is checked before it is deleted, so a slot deleted here is never picked. With
			// Debug_0 and Debug_1 present, both are deleted and Debug_2 becomes the target; if all
			// ten exist, all are deleted and nothing is written.
			if (file.exists())
			{
				file.delete();
			}
			else
			{
				if (debugFile == null)
				{
					debugFile = file;
				}
			}
		}

		if (debugFile == null)
		{
			AppLogger.logDebug("Cannot create debug file.");
			return;
		}

		this.writeTableDump(debugFile, tableName);

		// The content URI is built from the file name alone, not from its full path.
		Uri myUri = Uri.parse("content://fensano.application.nursing.provider/" + debugFile.getName());

		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_STREAM, myUri);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Nursing - DebugLog - " + DateHelper.getInstance().formatDateTimeSeconds(new Date()));
		sendIntent.setType("text/plain");
		activity.startActivity(Intent.createChooser(sendIntent, "Send debug log"));
	}

	/**
	 * Expects the table to have a Date column in milliseconds and a Text column, and writes one
	 * line per row, oldest first, as formatted date, dash and text. A failure while writing is
	 * only logged, and the stream is still flushed and closed.
	 */
	private void writeTableDump(File debugFile, String tableName)
	{
		ResultCursor entryCursor = this.queryRaw("Select Date, Text FROM " + tableName + " ORDER BY Date ASC");

		OutputStream out = null;

		try
		{
			out = new FileOutputStream(debugFile);

			while (entryCursor.moveToNext())
			{
				Date date = new Date(entryCursor.getLong("Date"));
				String text = entryCursor.getString("Text");

				// getBytes encodes with the platform default charset.
				out.write((DateHelper.getInstance().formatDateTimeSeconds(date) + " - " + text + "\n").getBytes());
			}
		}
		catch (Exception e)
		{
			AppLogger.logDebug("Cannot write debug file: " + debugFile + ": " + e);
		}

		if (out != null)
		{
			try
			{
				out.flush();
				out.close();
			}
			catch (Exception e)
			{
				AppLogger.logDebug("Cannot close debug file: " + debugFile + ": " + e);
			}
		}
	}

	public void removeDatabaseFile(String fileName)
	{
		this.databaseHelper.runScript(fileName);
	}

	public void copyDatabaseFrom(File dumpDir)
	{
		this.databaseHelper.restoreFromFile(dumpDir);
	}

	public boolean importDatabaseFile(File file)
	{
		return this.databaseHelper.isValidBackup(file);
	}

	/**
	 * Writes every queued entry in one transaction and then empties the queue; if the insert
	 * throws, clear is never reached and the queue is kept.
	 */
	public synchronized void flushPendingLogs()
	{
		this.insertSyncLogBulk(this.pendingLogValues);
		this.pendingLogValues.clear();
	}

	public synchronized void queueLogEntry(String text)
	{
		ContentValues values = new ContentValues();

		values.put("Date", new Date().getTime());
		values.put("Text", text);

		this.pendingLogValues.add(values);
	}

	public DatabaseManager getHelper()
	{
		return this.databaseHelper;
	}

	public void flushHelper()
	{
		this.databaseHelper.writeFreshDump();
	}

	/**
	 * All rows go in one transaction: if any bind or execute throws, setTransactionSuccessful is
	 * skipped, endTransaction rolls back the whole batch, and the database is still released.
	 */
	public void insertDirtyObjectBulk(List<ContentValues> valuesList)
	{
		if (this.debugLogging)
		{
			AppLogger.logDebug("Database: insertDirtyObjectBulk: " );
		}
		SQLiteDatabase database = this.databaseHelper.openDatabase();

		try
		{
			database.beginTransaction();

			SQLiteStatement stmt = database.compileStatement("insert into SyncDirty (UId, Type, Date, Counter) values (?,?,?,?)");

			for (ContentValues values : valuesList)
			{
				// Each entry must carry all four keys, since the Integer and Long values are
				// unboxed for bindLong.
				stmt.bindString(1, values.getAsString("UId"));
				stmt.bindLong(2, values.getAsInteger("Type"));
				stmt.bindLong(3, values.getAsLong("Date"));
				stmt.bindLong(4, values.getAsLong("Counter"));

				stmt.execute();
			}

			database.setTransactionSuccessful();
		}
		finally
		{
			database.endTransaction();
			this.databaseHelper.release();
		}
	}

	/**
	 * Same transaction pattern as insertDirtyObjectBulk; each entry binds UId, OId and TableName
	 * as text.
	 */
	public void insertSyncIdBulk(List<ContentValues> valuesList)
	{
		if (this.debugLogging)
		{
			AppLogger.logDebug("Database: insertSyncIdBulk: ");
		}
		SQLiteDatabase database = this.databaseHelper.openDatabase();

		try
		{
			database.beginTransaction();

			SQLiteStatement stmt = database.compileStatement("insert into SyncId (UId, OId, TableName) values (?,?,?)");

			for (ContentValues values : valuesList)
			{
				stmt.bindString(1, values.getAsString("UId"));
				stmt.bindString(2, values.getAsString("OId"));
				stmt.bindString(3, values.getAsString("TableName"));

				stmt.execute();
			}

			database.setTransactionSuccessful();
		}
		finally
		{
			database.endTransaction();
			this.databaseHelper.release();
		}
	}

	/**
	 * Called by flushPendingLogs; an empty list still opens and commits an empty transaction.
	 */
	public void insertSyncLogBulk(List<ContentValues> valuesList)
	{
		if (this.debugLogging)
		{
			AppLogger.logDebug("Database: insertSyncLogBulk: ");
		}
		SQLiteDatabase database = this.databaseHelper.openDatabase();

		try
		{
			database.beginTransaction();

			SQLiteStatement stmt = database.compileStatement("insert into SyncLog (Date, Text) values (?,?)");

			for (ContentValues values : valuesList)
			{
				stmt.bindLong(1, values.getAsLong("Date"));
				stmt.bindString(2, values.getAsString("Text"));

				stmt.execute();
			}

			database.setTransactionSuccessful();
		}
		finally
		{
			database.endTransaction();
			this.databaseHelper.release();
		}
	}

	public String getVersionName()
	{
		return this.getAppPackageInfo().versionName;
	}

	/**
	 * Runs one statement with no change notice, opening the database before execSQL and releasing
	 * it afterwards.
	 */
	public void execWithoutSync(String sql)
	{
		if (this.debugLogging)
		{
			AppLogger.logDebug("Database: deleteWithoutSync: " + sql);
		}
		SQLiteDatabase database = this.databaseHelper.openDatabase();

		database.execSQL(sql);

		this.databaseHelper.release();
	}

	/**
	 * Returns the rowid from SQLiteDatabase.insert, which is -1 on failure; with sync true, the
	 * ADD notice carries that id, -1 included.
	 */
	public long insertIntoDatabase(String table, ContentValues values, boolean sync)
	{
		if (this.debugLogging)
		{
			AppLogger.logDebug("Database: insertIntoDatabase: " + table);
		}
		SQLiteDatabase database = this.databaseHelper.openDatabase();

		long id = database.insert(table, null, values);

		this.databaseHelper.release();

		if (sync)
		{
			ChangeListener callback = this.changeListener;
			if (callback != null)
			{
				callback.notifyChange(EntryAction.ADD, id, table);
			}
		}

		return id;
	}

	public long insertRecord(String table, ContentValues values)
	{
		// Sync-flagged insert, so the change listener is told of the new row.
		return this.insertIntoDatabase(table, values, true);
	}

	/**
	 * Name is unescaped to undo the escape applied in updateProfile. A NULL Bitmap column reads
	 * back as an empty array and a NULL BirthDate as -1, because querySql never stores NULL
	 * columns.
	 */
	private NoteEntry readProfile(ResultCursor resultCursor)
	{
		long uid = resultCursor.getLong("Id");
		long dateLong = resultCursor.getLong("BirthDate");
		String name = DataUtils.unescape(resultCursor.getString("Name"));
		long position = resultCursor.getLong("Position");

		int type;

		if (resultCursor.isNull("Gender") == false)
		{
			type = resultCursor.getInt("Gender");
		}
		else
		{
			// missing gender falls back to 2
			type = 2;
		}

		byte[] bitmapBytes = resultCursor.getBlob("Bitmap");

		return new NoteEntry(uid, name, new Date(dateLong), position, type, bitmapBytes);
	}

	/**
	 * Delete-then-insert replaces any existing rows for the key; synchronized so that two calls on
	 * this instance cannot interleave and leave two rows.
	 */
	public synchronized void setConfigValue(String key, String value)
	{
		this.execWithoutSync("DELETE FROM Config WHERE Key='" + key + "'");

		ContentValues values = new ContentValues();
		values.put("Key", key);
		values.put("Value", value);

		this.insertIntoDatabase("Config", values, false);
	}

	/**
	 * If Config holds the same key twice, the row read later wins.
	 */
	public Map<String, String> getConfigMap()
	{
		Map<String, String> map = new HashMap<>();

		ResultCursor resultCursor = this.queryRaw("Select Key, Value FROM Config");

		while (resultCursor.moveToNext())
		{
			map.put(resultCursor.getString("Key"), resultCursor.getString("Value"));
		}

		return map;
	}

	private void exportDump(BaseActivity context, File backupDir, boolean offlineDump)
	{
		this.exportFilesToChooser(context, backupDir, offlineDump, R.string.label_database_dump, null);
	}

	/**
	 * Static so it can run on a database handle supplied by the caller, which it neither opens nor
	 * releases; false when the PumpingUnit row is missing.
	 */
	public static boolean isPumpingUnitOz(SQLiteDatabase database)
	{
		boolean isPumpingUnitOz = false;

		String query = "Select Value FROM Config WHERE Key='PumpingUnit'";

		Cursor cursor = database.rawQuery(query, new String[0]);

		if (cursor.moveToNext())
		{
			isPumpingUnitOz = cursor.getString(0).equals("oz");
		}

		cursor.close();

		return isPumpingUnitOz;
	}

	/**
	 * A negative profileId inserts a new Info row, which sends an ADD notice. When sync is also
	 * true, it runs the helper's processDatabase on the new id with the SyncEnabled setting.
	 * Otherwise the row is updated by id, which sends an EDIT notice whatever sync is. Returns the
	 * new or existing id.
	 */
	public long updateProfile(long profileId, String name, long dateLong, long sequence, int type, boolean notify, boolean sync)
	{
		if (this.debugLogging)
		{
			AppLogger.logDebug("Database: updateProfile: " + name);
		}
		ContentValues values = new ContentValues();
		values.put("Name", DataUtils.escape(name));
		values.put("BirthDate", dateLong);
		values.put("Position", sequence);
		values.put("Gender", type);

		if (profileId < 0)
		{
			profileId = this.insertRecord("Info", values);

			if (sync)
			{
				SQLiteDatabase database = this.databaseHelper.openDatabase();
				boolean enableSync = SettingsManager.getInstance().getBoolean("SyncEnabled");
				this.databaseHelper.processDatabase(database, profileId, enableSync);
				this.databaseHelper.release();
			}
		}
		else
		{
			this.updateRecord("Info", values, profileId);
		}

		if (notify)
		{
			this.notifyListeners(EntryListener.EntryChange.ProfileStructureChanged);
		}

		return profileId;
	}

	/**
	 * A null bitmap writes NULL and so clears the stored image; otherwise the PNG bytes are
	 * stored, and the quality argument has no effect for lossless PNG.
	 */
	public void updateProfileBitmap(long profileId, Bitmap bitmap)
	{
		byte[] bitmapBytes = null;

		if (bitmap != null)
		{
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			bitmapBytes = outputStream.toByteArray();
		}

		ContentValues values = new ContentValues();

		values.put("Bitmap", bitmapBytes);

		this.updateRecord("Info", values, profileId);
	}

	/**
	 * Deletes the profile's rows from each dependent table without notices, removes its scheduled
	 * alarms before its Event rows go, and deletes the Info row last with a DELETE notice.
	 */
	private void deleteProfileData(long profileId)
	{
		this.execWithoutSync("DELETE FROM Nursing WHERE ProfileRef = " + profileId);

		this.execWithoutSync("DELETE FROM Feeding WHERE ProfileRef = " + profileId);

		this.execWithoutSync("DELETE FROM Sleeping WHERE ProfileRef = " + profileId);

		this.execWithoutSync("DELETE FROM StartTimeTable WHERE ProfileRef = " + profileId);

		this.execWithoutSync("DELETE FROM SleepingStartTimeTable WHERE ProfileRef = " + profileId);

		{
			// remove alarms
			List<EventRecord> records = AlarmScheduler.getInstance().queryAlarmsForProfileAndEvents(profileId);

			for (EventRecord record : records)
			{
				AlarmScheduler.getInstance().deleteAlarm(record.getId());
			}
		}

		this.execWithoutSync("DELETE FROM Event WHERE ProfileRef = " + profileId);

		this.execWithoutSync("DELETE FROM Temperature WHERE ProfileRef = " + profileId);

		this.execWithoutSync("DELETE FROM Measurement WHERE ProfileRef = " + profileId);

		this.execWithoutSync("DELETE FROM Pumping WHERE ProfileRef = " + profileId);

		this.deleteRecordSync("Info", profileId);
	}

	public void deleteRecordSync(String table, long id)
	{
		this.deleteRecord(table, id, true);
	}

	/**
	 * Deletes by Id and, when sync is true, sends a DELETE notice even if no row matched.
	 */
	public void deleteRecord(String table, long id, boolean sync)
	{
		this.execWithoutSync("DELETE FROM " + table + " WHERE Id = " + id);

		if (sync)
		{
			ChangeListener callback = this.changeListener;
			if (callback != null)
			{
				callback.notifyChange(EntryAction.DELETE, id, table);
			}
		}
	}

	/**
	 * Finds the profile with the smallest Position greater than profile.getTimestamp(); when none
	 * is larger, it wraps around to the first profile.
	 */
	public NoteEntry getNextProfile(NoteEntry profile)
	{
		ResultCursor resultCursor = this.queryRaw(this.profileSelectQuery() + " WHERE Position > " + profile.getTimestamp() +
				" ORDER BY Position ASC LIMIT 1");

		if (resultCursor.moveToNext())
		{
			return this.readProfile(resultCursor);
		}
		else
		{
			return this.getFirstProfile(true);
		}
	}

	/**
	 * When Info is empty, creates a default profile with an empty name, the current time, Position
	 * 0 and type 2, notifying listeners only when checkIfExists is true. It then reads again and
	 * returns null if that still finds nothing.
	 */
	public NoteEntry getFirstProfile(boolean checkIfExists)
	{
		String query = this.profileSelectQuery() + " ORDER BY Position ASC LIMIT 1";

		ResultCursor resultCursor = this.queryRaw(query);

		if (resultCursor.moveToNext() == false)
		{
			this.updateProfile(-1, "", new Date().getTime(), 0, 2, checkIfExists, true);

			resultCursor = this.queryRaw(query);

			if (resultCursor.moveToNext() == false)
			{
				Log.e("Nursing", "MainDatabase - Cannot create new profile");
				return null;
			}
		}

		return this.readProfile(resultCursor);
	}

	/**
	 * Rewrites Position as 0, 1, 2, ... in the current Position order; example: remaining
	 * positions 0 and 2 become 0 and 1. No listener notice is sent, but each updateRecord still
	 * sends an EDIT notice to the change listener.
	 */
	private void resyncProfiles()
	{
		long sequence = 0;

		for (NoteEntry profile : this.getAllProfiles())
		{
			this.updateProfile(profile.getId(), profile.getName(), profile.getDate().getTime(), sequence++,
					profile.getComponentId(), false, false);
		}
	}

	/**
	 * Ordered by Position; the list is empty when Info has no rows.
	 */
	public List<NoteEntry> getAllProfiles()
	{
		ResultCursor resultCursor = this.queryRaw(this.profileSelectQuery() + " ORDER BY Position");

		List<NoteEntry> list = new ArrayList<NoteEntry>();

		while (resultCursor.moveToNext())
		{
			list.add(this.readProfile(resultCursor));
		}

		return list;
	}

	private String profileSelectQuery()
	{
		return "Select Id, Name, BirthDate, Position, Gender, Bitmap FROM Info";
	}

	/**
	 * Has the helper write an export into the temporary cache directory, then shares it with a
	 * subject and a text body and no dialog.
	 */
	public void sendExportFile(BaseActivity context)
	{
		File backupCopyDir = FileHelper.getCacheTempDir();

		this.databaseHelper.exportToFile(backupCopyDir);

		this.exportFilesToChooser(context, backupCopyDir, false, R.string.label_send_export_file, R.string.label_send_export_file_text);
	}

	/**
	 * Copies a dump of the Log table and a fresh database dump into the public export folder, then
	 * shows a dialog listing what was copied or why not.
	 */
	public void exportPublicFolder(BaseActivity context)
	{
		File publicDir = FileHelper.getPublicExportDir();

		if (publicDir == null)
		{
			CustomAlertDialog.showAlertWithMessage(context, R.string.label_export, "Cannot create public folder", RequestCode.Undefined,
					true, false, false);
			return;
		}

		String resultString = "publicFolder: " + publicDir.getAbsolutePath() + "\n\n";

		File logFile = new File(publicDir, "LogFile.txt");
		this.writeTableDump(logFile, "Log");

		resultString += "logFile created and saved: " + logFile.getAbsolutePath() + "\n\n";

		this.flushHelper();

		File backupDir = FileHelper.getBackupDir();

		if (backupDir != null && backupDir.exists())
		{
			// A file that fails to copy is logged and left out of the summary, and the loop goes
			// on with the next file.
			for (File file : backupDir.listFiles())
			{
				try
				{
					File newFile = new File(publicDir.getAbsoluteFile() + File.separator + file.getName());
					FileHelper.copyFile(file, newFile);
					resultString = resultString + file.getAbsolutePath() + " copied to " + newFile.getAbsolutePath() + "\n\n";
				}
				catch (IOException e)
				{
					AppLogger.logError("copyDatabase", "Exception: cannot copy: " + e.getMessage() + " : " + publicDir.getAbsoluteFile()
							+ File.separator + file.getName());
				}
			}
		}
		else
		{
			AppLogger.logError("copyDatabase", "dump directory was not found: " + (backupDir != null ? backupDir.getAbsolutePath() : "null"));

			resultString += "dump directory was not found: " + (backupDir != null ? backupDir.getAbsolutePath() : "null") + "\n\n";
		}

		CustomAlertDialog.showAlertWithMessage(context, R.string.label_export, resultString, RequestCode.Undefined, true, false, false);
	}

	/**
	 * Builds a parenthesised, comma-separated list for SQL IN clauses: [3, 5, 7] gives (3,5,7) and
	 * an empty list gives ().
	 */
	public String toIdList(List<Long> idList)
	{
		String idListHelper = "(";

		for (Long id : idList)
		{
			// A length above 1 means at least one id already follows the opening parenthesis, so a
			// comma is needed.
			if (idListHelper.length() > 1)
			{
				idListHelper += ",";
			}

			idListHelper += id;
		}

		return idListHelper + ")";
	}

	/**
	 * Copies each file of backupCopyDir into the export path and attaches a content URI for it;
	 * files that fail to copy are logged and not attached. The dialog appears only when alert is
	 * true, and the send intent starts even if nothing was attached.
	 */
	private void exportFilesToChooser(BaseActivity context, File backupCopyDir, boolean alert, int titleId, Integer textResourceId)
	{
		if (backupCopyDir != null && backupCopyDir.exists())
		{
			String path = FileHelper.getExportPath();
			File folderName = new File(path);
			String resultString = "folderName: " + folderName.getAbsolutePath() + "\n\n";

			ArrayList<Uri> uris = new ArrayList<>();

			for (File file : backupCopyDir.listFiles())
			{
				try
				{
					File newFile = new File(folderName.getAbsoluteFile() + File.separator + file.getName());
					FileHelper.copyFile(file, newFile);
					resultString = resultString + file.getAbsolutePath() + " copied to " + newFile.getAbsolutePath() + "\n\n";

					Uri myUri = Uri.parse("content://fensano.application.nursing.provider/" + file.getName());
					uris.add(myUri);
				}
				catch (IOException e)
				{
					AppLogger.logError("SendDatabaseDump", "Exception: cannot copy: " + e.getMessage() + " : " + folderName.getAbsoluteFile()
							+ File.separator + file.getName());
				}
			}

			if (alert)
			{
				CustomAlertDialog.showAlertWithMessage(context, R.string.label_export, resultString, RequestCode.Undefined, true, false,
						false);
			}

			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
			sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(titleId));
			if (textResourceId != null)
			{
				sendIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(textResourceId));
			}
			sendIntent.setType("text/csv");
			context.startActivity(Intent.createChooser(sendIntent, context.getResources().getString(titleId)));
		}
		else
		{
			AppLogger.logError("SendDatabaseCopiesDump", "dump directory was not found: " +
					(backupCopyDir != null ? backupCopyDir.getAbsolutePath() : "null"));
		}
	}
}
