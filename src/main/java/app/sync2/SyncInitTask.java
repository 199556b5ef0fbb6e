/*
 * Sets up sync for a new shared account in the background, then marks this device as the sync
 * master. It creates a Drive folder, saves its id in settings, shares the folder with the given
 * email, and writes a local sync file through SyncWriter. It then uploads that file into the
 * folder and sends an invitation mail. The progress dialog, when present, moves through 2, 5, 8,
 * 10, 95 and 100 as these steps finish. An auth failure starts the recovery intent; any other
 * failure shows an ErrorInit dialog; every path returns null.
 */
package app.sync2;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.model.File;

import app.base.RequestCode;
import app.data2.SyncDatabase;
import app.settings.SettingsManager;
import app.util2.AppLogger;
import app.util2.FileHelper;
import app.util2.Level;

import fensano.application.nursing.R;
import fensano.application.nursing.sync.rest.SyncProgressbarDialog;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;

import sync.SyncFileNames;
import sync.SyncHelper;
import app.sync.SyncWriter;

public class SyncInitTask extends DriveTask
{
    private final String email;

    public SyncInitTask(GoogleAccountCredential credential, SyncActivity callback, String email)
    {
        super(credential,callback);
        // A null email throws NullPointerException here, so the task is never created without an
        // address.
        this.email = email.trim();
    }

    @Override
    protected void onPreExecute()
    {

    }

    @Override
    protected List<String> doInBackground(Void... params)
    {
        AppLogger.logSync("Sync init task started", Level.HIGH);
        AppLogger.logWithClassName(this,"doBackground started...");

        // The dialog is started first, but progressDialog can still be null afterwards, so every
        // later update is guarded.
        SyncProgressbarDialog.start(syncActivity, this, RequestCode.Undefined);
        if(progressDialog!=null)
        {
            progressDialog.showMessageResource(R.string.label_init_sync_share);
            progressDialog.updateProgress(2);
        }

        try
        {
            com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
            fileMetadata.setName("App_Nursing_Sync");
            fileMetadata.setMimeType("application/vnd.google-apps.folder");
            // setFields("id") limits the response to the id, which is the only field read from
            // this result.
            com.google.api.services.drive.model.File file = drive.files().create(fileMetadata).setFields("id").execute();
            AppLogger.logWithClassName(this, "syncFolder = " + file);

            // A missing id reports ErrorGeneral, unlike thrown exceptions, which report ErrorInit.
            if (file == null || file.getId() == null)
            {
                AppLogger.logErrorFor(this, "Cannot create sync folder");
                AppLogger.logSync("Cannot create sync folder", Level.HIGH);
                SyncHelper.showSyncErrorDialog(syncActivity, SyncResult.ErrorGeneral, RequestCode.Finish);
                if(progressDialog!=null)
                    progressDialog.updateProgress(100);
                return null;
            }

            if(progressDialog!=null)
                progressDialog.updateProgress(5);

            String resourceId = file.getId();
            AppLogger.logWithClassName(this, "resourceId = " + resourceId);

            // The id is persisted before sharing and upload, so it stays stored even if a later
            // step throws.
            SettingsManager.getInstance().setString("SyncResourceId", resourceId, false);

            SyncHelper.shareSyncFolder(drive,email,resourceId);
            AppLogger.logWithClassName(this, "sharing done.");
            AppLogger.logSync("Sharing done.", Level.HIGH);

            if(progressDialog!=null)
                progressDialog.updateProgress(8);

            String filename = SyncFileNames.getFileName();
            AppLogger.logWithClassName(this, "sync file name = " + filename);

            java.io.File outputfile = new java.io.File(FileHelper.getPublicSyncDir().getAbsolutePath(),filename);
            // createNewFile returns false for an existing file; the FileOutputStream below
            // truncates it either way.
            outputfile.createNewFile();
            Writer os = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputfile)));
            try
            {
                SyncWriter writer = new SyncWriter(filename, os);

                if(progressDialog!=null)
                    progressDialog.updateProgress(10);
                //write
                writer.runSync(progressDialog);
            }
            finally
            {
                // Closing in finally flushes the buffered writer, so the file is complete on disk
                // before the upload below reads it.
                os.close();
            }

            FileContent mediaContent = new FileContent("text/plain", outputfile);
            com.google.api.services.drive.model.File fileMetadata2 = new com.google.api.services.drive.model.File();
            fileMetadata2.setName(filename);
            fileMetadata2.setMimeType("text/plain");
            // The upload goes into the folder created above, the same one shared with the email.
            fileMetadata2.setParents(Arrays.asList(file.getId()));
            com.google.api.services.drive.model.File file2 = drive.files().create(fileMetadata2, mediaContent).execute();
            AppLogger.logDebug("file was written -> finish: " + file2);
            AppLogger.logSync("Data written.", Level.HIGH);

            if(progressDialog!=null)
                progressDialog.updateProgress(95);

            SyncHelper.sendSyncInvitation(syncActivity,email,resourceId);
            AppLogger.logSync("Mail sent.", Level.HIGH);
        }
        catch (UserRecoverableAuthIOException authEx)
        {
            if(progressDialog!=null)
                progressDialog.updateProgress(100);
            syncActivity.startActivityForResultCode(authEx.getIntent(), RequestCode.RequestAuthorization);
            return null;
        }
        catch (Exception e)
        {
            if(progressDialog!=null)
                progressDialog.updateProgress(100);
            AppLogger.logException("SyncInitTask", "Exception", e);
            e.printStackTrace();
            SyncHelper.showSyncErrorDialog(syncActivity, SyncResult.ErrorInit, RequestCode.Finish);
            return null;
        }
        
        // Only reached when every step succeeded; both flags are set after the invitation mail has
        // been sent.
        SyncDatabase.getInstance().setSyncEnabled(true, "SyncInitTask was successfull");
        SettingsManager.getInstance().setString("SyncMaster", "true", false);

        if (progressDialog != null)
            progressDialog.updateProgress(100);
        // Finishing the activity here ends the setup flow only on success; failure paths leave it
        // to the error dialog.
        syncActivity.finish();
        return null;
    }

    @Override
    protected void onPostExecute(List<String> output)
    {

    }

    @Override
    protected void onCancelled()
    {

    }
}
