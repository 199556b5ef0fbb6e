/*
 * Abstract AsyncTask base that builds a Drive client from the given credential in its constructor,
 * so subclasses implement only doInBackground and use the ready drive, the credential and the
 * owning SyncActivity. The client takes its root URL from the setting under driveRootUrlKey and
 * its application name from the app_name string.
 */
package app.sync2;

import android.os.AsyncTask;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.sync.rest.SyncProgressbarDialog;

import app.settings.SettingsManager;

import java.util.List;

public abstract class DriveTask extends AsyncTask<Void, Void, List<String>> {

    protected final GoogleAccountCredential credential;
    protected Drive drive = null;
    protected final SyncActivity syncActivity;
    SyncProgressbarDialog progressDialog = null;

    public DriveTask(final GoogleAccountCredential credential, final SyncActivity syncActivity) {
        this.syncActivity = syncActivity;
        this.credential = credential;
        final HttpTransport transport = AndroidHttp.newCompatibleTransport();
        final JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
        this.drive = new Drive.Builder(transport, jsonFactory, credential).setRootUrl(SettingsManager.getInstance().getString(SettingsManager.driveRootUrlKey)).setApplicationName(MyApplication.getAppContext().getString(R.string.app_name)).build();
    }

    /**
     * Optional. doInBackground reads it, so it has to be set before execute() to take effect, and
     * it may stay null.
     */
    public void setProgressDialog(final SyncProgressbarDialog progressDialog) {
        this.progressDialog = progressDialog;
    }
}
