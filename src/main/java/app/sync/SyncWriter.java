/*
 * Builds a sync file by writing a version line and one serialized line per dirty row to a Writer
 * supplied by the caller. runSync clears the SyncDirty table and has SyncDatabase collect the rows
 * of each sync table. It then writes the dirty rows that have no file and records them with the
 * target sync version. The progress dialog may be null; it advances from 10 to 50 during
 * collection and from 50 towards 90 during writing. The Writer is neither flushed nor closed here.
 */
package app.sync;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.sync.rest.SyncProgressbarDialog;

import app.data.DatabaseAggregator;
import app.data.DatabaseRegistry;
import app.data2.MainDatabase;
import app.data2.SyncDatabase;
import app.entry.EntryHolder;
import app.util2.AppLogger;
import app.util2.Level;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

public class SyncWriter {
	
	private MainDatabase repository = DatabaseRegistry.getInstance().getDatabase();
	private DatabaseAggregator entries = DatabaseRegistry.getInstance().getAggregator();
	
	private final Writer writer;
	private SyncDatabase syncer = SyncDatabase.getInstance();
	private final String syncVersion;

	public SyncWriter(String toSyncVersion, Writer writer) {
		this.syncVersion = toSyncVersion;
		this.writer = writer;
	}

    /**
     * Returns false when there are no dirty rows or writing failed.
     */
    public boolean runSync(SyncProgressbarDialog progress) {
	    boolean ret = true;
        repository.clearTable("SyncDirty");
        if (progress != null) progress.showMessageResource(R.string.label_init_sync_collect);
        collectWithProgress(progress, syncer.getTableNames(), 10, 40);
	    List<EntryHolder> dirtyRows = syncer.getDirtyRowsWithoutFile();
        if (!this.writeEntries(progress, dirtyRows, 50, 40)) {
            ret = false;
        }
        if (progress != null) progress.showMessageResource(R.string.label_init_sync_write_file);
        return ret;
    }

	/**
	 * Splits allToDo evenly over the tables by integer division; for example, 40 over 3 tables
	 * gives 13 each, starting at 10.
	 */
	private void collectWithProgress(SyncProgressbarDialog progress, List<String> tables, int start, int allToDo) {
		int done = start;
		int part = allToDo / tables.size();
		for (String table : tables) {
			syncer.collectInitialRows(progress, table, done, part);
			done += part;
		}
	}

	/**
	 * Returns false for an empty list without writing anything. Each progress step stands for 50
	 * rows: allToDo 40 with 200 rows gives part 10, and since count starts at 1, updates at counts
	 * 50, 100, 150 and 200 move done to 60, 70, 80 and 90. Rows that serialize to null are skipped
	 * and not counted. Rows are marked with syncVersion only after every line was written; an
	 * IOException logs and returns false without marking them.
	 */
	public boolean writeEntries (SyncProgressbarDialog progress, List<EntryHolder> dirtyRows, int start, int allToDo) {
		if (dirtyRows.size() == 0)
			return false;
		double done = start;
		double part = (allToDo * 50.0) / dirtyRows.size();

		if (progress != null) progress.showMessageResource(R.string.label_init_sync_write_file);
		try {
			int rows = dirtyRows.size() ;

				String versionLine = SyncDatabase.getInstance().getVersionString();
				versionLine = versionLine + "\n";
				this.writer.write(versionLine);
				AppLogger.logSync("Write version line: " + versionLine, Level.LOW);
				int count = 1;
				for (EntryHolder dirty : dirtyRows) {
					String line = syncer.serializeObject(dirty);
					if (line == null) continue;
					AppLogger.logSync("write line: " + line, Level.LOW);
					this.writer.write(line);
					count++;
					if (progress != null && (count % 50 == 0)) {
						progress.showMessage(MyApplication.getAppContext().getString (R.string.label_init_sync_write_file) + " - " + count + " / " + rows);
						done += part;
						progress.updateProgress((int)done);
					}
				}

			syncer.setDirtyFile (dirtyRows, syncVersion);
			return true;
		} catch (IOException e) {
			AppLogger.logSync("SyncWriter - can't write data to sync file: " + e.getMessage(), Level.HIGH);
		}
		return false;
	}


}
