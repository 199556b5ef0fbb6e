/*
 * Runs Drive syncs without an activity, using the account stored under SyncAccountName. Both entry
 * points check that sync is enabled and the device is online, then build the Drive client once
 * through initDrive and reuse it afterwards. connectToDrive only runs SyncHelper.syncFiles and
 * drops its result. sync goes further: after a successful syncFiles it cleans up dirty files,
 * writes rows that have no file yet into a new text file, and uploads it into the sync folder. It
 * then notifies database listeners on the main thread when the result says something changed, and
 * passes the final outcome to the caller's callback. Both methods are synchronized on the handler.
 */
package app.sync2;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;

import app.data.BackgroundTask;
import app.data.DatabaseRegistry;
import app.data2.SyncDatabase;
import app.entry.EntryHolder;
import app.entry.EntryListener;
import app.settings.SettingsManager;
import app.sync.SyncWriter;
import app.util2.AppLogger;
import app.util2.FileHelper;
import app.util2.Level;
import sync.SyncFileNames;
import sync.SyncHelper;

/**
 * Syncs the files to Google Drive.
 */
public class SyncHandler {

    private Drive drive = null;
    /**
     * Set once initDrive succeeds and never reset, so the first Drive client and account stay in
     * use for this instance.
     */
    private boolean driveReady = false;

    private static final String[] driveScopes = {"https://www.googleapis.com/auth/drive"};

    private GoogleAccountCredential credential = null;
    /**
     * Application context, so the handler holds no reference to an activity.
     */
    private Context context = MyApplication.getAppContext();

    /**
     * Initialize drive-service.
     *
     * @return true if success
     */
    private boolean initDrive() {
        // Missing contacts or storage permission stops setup. If the check itself throws, the
        // exception is logged and setup carries on.
        try {
            if (!SyncHelper.hasPermissions(this.context, Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AppLogger.logWithClassName(this, "Cannot write data -> no permissions");
                return false;
            }
        }catch (final Exception e){
            AppLogger.logExceptionFor(this, "Cannot check permissions", e);
        }

        final String[] SCOPES = driveScopes;
        this.credential = GoogleAccountCredential.usingOAuth2(MyApplication.getAppContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());
        final String accName = SettingsManager.getInstance().getString("SyncAccountName");

        // A null or empty stored account leaves driveReady false, so every later call tries
        // initDrive again.
        if (accName != null && !accName.isEmpty()) {
            this.credential.setSelectedAccountName(accName);
            final HttpTransport transport = AndroidHttp.newCompatibleTransport();
            final JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            this.drive = new Drive.Builder(transport, jsonFactory, this.credential).setRootUrl(SettingsManager.getInstance().getString(SettingsManager.driveRootUrlKey)).setApplicationName(MyApplication.getAppContext().getString(R.string.app_name)).build();
            this.driveReady = true;
            return true;
        }else{
            AppLogger.logInfo("Cannot write data -> no sync account: " + accName);
        }
        return false;
    }

    /**
     * Check if device is online.
     *
     * @return true if online.
     */
    private boolean isOnline() {
        final ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check
        // if we are connected
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Each failed precondition returns quietly after logging. The syncFiles result is dropped by
     * the empty callback, and a UserRecoverableAuthIOException is left to the caller.
     */
    public synchronized void connectToDrive() throws UserRecoverableAuthIOException {

        if (!SyncDatabase.getInstance().isSyncEnabled()) {
            AppLogger.logSync("SyncHandlerconnectToDrive: sync not enabled", Level.HIGH);
            AppLogger.logError("SyncHandlerConnectToDrive", "sync not enabled");
            return;
        }
        if (!isOnline()) {
            AppLogger.logSync("SyncHandlerconnectToDrive: device offline", Level.HIGH);
            AppLogger.logError("SyncHandlerConnectToDrive", "device offline");
            return;
        }
        if (!this.driveReady) {
            if (!initDrive()) {
                AppLogger.logError("SyncHandlerConnectToDrive", "not initialized");
                return;
            }
        }
        SyncHelper.syncFiles(drive, credential, null, new SyncCallback() {

            @Override
            public void onResult(final SyncResult result) {
            }
        });
    }

    public synchronized void sync(final SyncCallback callback) {
        // Runs before the enabled check, so pending logs are flushed even when no sync follows.
        DatabaseRegistry.getInstance().getDatabase().flushPendingLogs();

        // Early exits report NotEnabled, NotConnected, or Error when initDrive fails, each through
        // callback on the calling thread.
        if (!SyncDatabase.getInstance().isSyncEnabled()) {
            AppLogger.logSync("SyncHandler: sync not enabled", Level.HIGH);
            callback.onResult(SyncResult.NotEnabled);
            return;
        }
        if (!isOnline()) {
            AppLogger.logSync("SyncHandler: device offline", Level.HIGH);
            callback.onResult(SyncResult.NotConnected);
            return;
        }
        if (!this.driveReady) {
            if (!initDrive()) {
                AppLogger.logSync("SyncHandler: not initialized", Level.HIGH);
                callback.onResult(SyncResult.Error);
                return;
            }
        }
        try {
            // syncFiles can throw this exception without declaring it
            if (false) {
                throw (UserRecoverableAuthIOException) null;
            }
            // syncFiles gets no progress dialog; its callback starts the upload stage.
            SyncHelper.syncFiles(this.drive, this.credential, null, new SyncCallback() {

                @Override
                public void onResult(final SyncResult result) {
                    // The follow-up runs in an BackgroundTask rather than on the thread that
                    // delivered the syncFiles result.
                    new BackgroundTask() {
                        @Override
                        public void runWork() {
                            // A failed syncFiles result is passed on unchanged and nothing is
                            // uploaded.
                            if (!result.isSuccess()) {
                                callback.onResult(result);
                                return;
                            }
                            final String resourceId = SettingsManager.getInstance().getString("SyncResourceId");

                            // The folder id stored under SyncResourceId is where the new file
                            // goes; without it the run ends with Error.
                            if (resourceId == null || resourceId.isEmpty()) {
                                callback.onResult(SyncResult.Error);
                                return;
                            }
                            final SyncDatabase settings = SyncDatabase.getInstance();
                            // Dirty files must be cleaned up before new rows are written; a false
                            // return ends the run with Error.
                            if (!settings.cleanUpDirtyFiles(resourceId, SyncHandler.this.drive)) {
                                callback.onResult(SyncResult.Error);
                                return;
                            }
                            final List<EntryHolder> dirtyRows = settings.getDirtyRowsWithoutFile();
                            // A null or empty list means nothing to upload, and outcome stays the
                            // syncFiles result.
                            final boolean dataDirty = dirtyRows != null && !dirtyRows.isEmpty();
                            SyncResult outcome = result;
                            if (dataDirty) {
                                // Any failure in here replaces outcome. FileNotFoundException and
                                // other IOExceptions give Error, while
                                // UserRecoverableAuthIOException also sets errorAuthKey and gives
                                // ErrorUserAuth. Both subclasses are caught ahead of IOException,
                                // as the compiler requires.
                                try {
                                    AppLogger.logWithClassName(this, "Dirty objects were found.");
                                    SyncHelper.updateLastDirtyTime();
                                    AppLogger.logWithClassName(this, "Reset time.");
                                    final String fileName = SyncFileNames.buildFileName();
                                    AppLogger.logWithClassName(this, "Filename=" + fileName);
                                    // The local file goes into the public sync directory under the
                                    // name from SyncFileNames and is created empty before
                                    // SyncWriter fills it.
                                    final File fileContent = new File(FileHelper.getPublicSyncDir().getAbsolutePath(), fileName);
                                    AppLogger.logWithClassName(this, "FileContent=" + fileContent);
                                    fileContent.createNewFile();
                                    AppLogger.logSync("create new sync file: " + fileName, Level.LOW);
                                    final Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileContent)));
                                    final boolean success;
                                    try {
                                        final SyncWriter swriter = new SyncWriter(fileName, writer);
                                        // writer is closed in finally even when writeEntries
                                        // throws. Only a true result leads to an upload, and false
                                        // leaves outcome unchanged.
                                        success = swriter.writeEntries(null, dirtyRows, 0, 0);
                                    } finally {
                                        writer.close();
                                    }
                                    if (success) {
                                        final FileContent mediaContent = new FileContent("text/plain", fileContent);
                                        final com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
                                        body.setName(fileName);
                                        body.setMimeType("text/plain");
                                        // The upload is a plain-text file in the sync folder,
                                        // named like the local file.
                                        body.setParents(Arrays.asList(resourceId));
                                        final com.google.api.services.drive.model.File file = SyncHandler.this.drive.files().create(body, mediaContent).execute();
                                        AppLogger.logSync("file written: " + fileName, Level.LOW);
                                    }
                                } catch (final FileNotFoundException e) {
                                    AppLogger.logSync("SyncHandler: FileNotFoundException: " + e, Level.HIGH);
                                    AppLogger.logException("SyncHandler", "Exception", e);
                                    e.printStackTrace();
                                    outcome = SyncResult.Error;
                                } catch (final UserRecoverableAuthIOException e) {
                                    AppLogger.logSync("SyncHandler: UserRecoverableAuthIOException: " + e, Level.HIGH);
                                    AppLogger.logException("SyncHandler", "Exception", e);
                                    // errorAuthKey is set here and in the outer catch, so both
                                    // auth failure paths leave the same flag.
                                    SettingsManager.getInstance().setBoolean(SettingsManager.errorAuthKey, true, false);
                                    outcome = SyncResult.ErrorUserAuth;
                                } catch (final IOException e) {
                                    AppLogger.logSync("SyncHandler: IOException: " + e, Level.HIGH);
                                    AppLogger.logException("SyncHandler", "Exception", e);
                                    e.printStackTrace();
                                    outcome = SyncResult.Error;
                                }
                            }

                            // This checks the syncFiles result, not outcome, so listeners hear of
                            // a change from syncFiles even if the upload then failed.
                            if (result.isSuccessChanged()) {
                                // Posting to the main looper runs the notifications on the UI
                                // thread; callback below is called without waiting for them.
                                new Handler(MyApplication.getAppContext().getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppLogger.logWithClassName(this, "SyncResult was changed -> updateNotifiables");
                                        DatabaseRegistry.getInstance().getDatabase().notifyListeners(EntryListener.EntryChange.ProfileStructureChanged);
                                        DatabaseRegistry.getInstance().getDatabase().notifyListeners(EntryListener.EntryChange.SyncFinished);
                                    }
                                });
                            }
                            callback.onResult(outcome);
                        }
                    }.execute();
                }
            });
        } catch (UserRecoverableAuthIOException e) {
            // Only reached when syncFiles throws before returning; failures in the background
            // stage are handled there.
            AppLogger.logSync("UserRecoverableAuthIOException in background thread -> return error", Level.HIGH);
            AppLogger.logError("SyncHandler", "UserRecoverableAuthIOException in background thread -> return error");
            SettingsManager.getInstance().setBoolean(SettingsManager.errorAuthKey, true, false);
            callback.onResult(SyncResult.ErrorUserAuth);
        }
    }
}
