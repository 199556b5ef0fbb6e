/*
 * Background task that wipes local data and then runs SyncHelper.syncFiles against Drive. Before
 * the sync it stops the sync writer, suppresses the session, clears local entries of six
 * categories and all profiles, and resets SyncLastDate. The result callback switches sync on,
 * makes the first profile active, lifts the suppression, notifies database listeners, restarts the
 * writer and passes the result to the activity's onSyncFinished. When Drive needs the user's
 * consent, the consent screen is started instead.
 */
package app.sync2;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;

import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.sync.rest.SyncProgressbarDialog;

import java.util.List;

import app.base.RequestCode;
import app.data.DatabaseRegistry;
import app.data2.MainDatabase;
import app.data2.SyncDatabase;
import app.datahandler.DataManager;
import app.entry.EntryCategory;
import app.entry.EntryListener;
import app.entry.NoteEntry;
import app.settings.SettingsManager;
import app.util2.AppLogger;
import app.util2.Level;
import sync.SyncHelper;

public class SyncConnectTask extends DriveTask {

    private MainDatabase database = DatabaseRegistry.getInstance().getDatabase();
    private SyncDatabase settings = SyncDatabase.getInstance();


    public SyncConnectTask(final GoogleAccountCredential credential, final SyncActivity syncActivity2) {
        super(credential, syncActivity2);
    }

    @Override
    protected List<String> doInBackground(final Void... params) {
        AppLogger.logWithClassName(this, "do in background...");
        SyncProgressbarDialog.start(syncActivity, this, RequestCode.Undefined);
        if (progressDialog != null) {
            this.progressDialog.showMessageResource(R.string.label_connect_sync);
            this.progressDialog.updateProgress(2);
        }
        // The writer is stopped before local data is cleared and is restarted only inside the
        // result callback.
        SyncWriterThread.stopWriter(false, "SyncConnectTask: doInBackground");

        SessionManager.getInstance().setSuppressed(true);
        AppLogger.logSync("clear all data", Level.HIGH);
        final EntryCategory[] categories = new EntryCategory[]{EntryCategory.Food, EntryCategory.Sleeping, EntryCategory.Pumping, EntryCategory.Event, EntryCategory.Measurement, EntryCategory.Temperature};
        DatabaseRegistry.getInstance().getAggregator().clearEntries(categories, false);
        DatabaseRegistry.getInstance().getDatabase().clearProfiles();
        SettingsManager.getInstance().setLong("SyncLastDate", -1L, false);

        final SyncCallback callback = new SyncCallback() {

            @Override
            public void onResult(final SyncResult result) {
                SyncDatabase.getInstance().setSyncEnabled(true, "Sync Connect Successfull.");
                final MainDatabase database = DatabaseRegistry.getInstance().getDatabase();
                // The first profile after syncing becomes the active one in DataManager.
                final NoteEntry profile = database.getFirstProfile(false);
                DataManager.getInstance().setProfile(profile);
                SessionManager.getInstance().setSuppressed(false);
                database.notifyListeners(EntryListener.EntryChange.SyncFinished);
                database.notifyListeners(EntryListener.EntryChange.ProfileStructureChanged);
                SyncWriterThread.startWriter("SyncConnectTask: doInBackground");
                syncActivity.onSyncFinished(result);
            }
        };
        try {
            // syncFiles can throw this exception without declaring it
            if (false) {
                // Never runs. It only gives the try block a visible throw, so the compiler accepts
                // the catch clause below.
                throw (UserRecoverableAuthIOException) null;
            }
            SyncHelper.syncFiles(this.drive, this.credential, this.progressDialog, callback);
        } catch (final UserRecoverableAuthIOException e) {
            AppLogger.logInfo("===============> UserRecoverableException: " + e);

            if (this.progressDialog != null) {
                // The callback does not run on this path. Progress is set to 100 and the consent
                // screen is opened, and its answer arrives under UserRecoveryException.
                this.progressDialog.updateProgress(100);
            }
            syncActivity.startActivityForResultCode(e.getIntent(), RequestCode.UserRecoveryException);
        }
        // The return value is unused; outcomes go through the callback or the consent request.
        return null;
    }
}
