/*
 * Shares the sync folder stored under SyncResourceId using shareKey, sends the invitation through
 * the activity, and reports the outcome to SyncActivity.onSyncFinished from doInBackground.
 */
package app.sync2;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import java.io.IOException;
import java.util.List;

import app.base.RequestCode;
import app.settings.SettingsManager;
import app.util2.AppLogger;
import app.util2.Level;
import app.util2.TrackingEvent;
import sync.SyncHelper;

/**
 * An asynchronous task to handle the sharing of the files.
 */
public class SyncShareTask extends DriveTask {

	private String shareKey;

	/**
	 * Constructor.
	 *
	 * @param credential
	 *            OAuth 2.0 credential.
	 */
	public SyncShareTask(final String shareKey, final GoogleAccountCredential credential, final SyncActivity syncActivity2) {
		super(credential, syncActivity2);
		this.shareKey = shareKey;
	}

	@Override
	protected List<String> doInBackground(final Void... params) {
		SyncResult result = SyncResult.SuccessUnchanged;

		final String resourceId = SettingsManager.getInstance().getString("SyncResourceId");
		// With no folder id, nothing is shared and Error is reported.
		if (resourceId != null && !resourceId.isEmpty()) {
			try {
				SyncHelper.shareSyncFolder(this.drive, shareKey, resourceId);
				SyncHelper.sendSyncInvitation(syncActivity, shareKey, resourceId);
				result = SyncResult.SuccessUnchanged;
				AppLogger.logWithSeverity(TrackingEvent.Sync, "ShareTaskCompleted: " + result);
			} catch (final IOException e) {
				AppLogger.logException("ShareTask", "IOException", e);
				AppLogger.logSync("ShareTask: IOException: " + e, Level.HIGH);
				// An IOException from either call shows an ErrorInit dialog bound to
				// RequestCode.Finish and reports Error.
				SyncHelper.showSyncErrorDialog(syncActivity, SyncResult.ErrorInit, RequestCode.Finish);
				result = SyncResult.Error;
			}
		} else {
			result = SyncResult.Error;
		}
		// Reached on every path, on the worker thread running doInBackground rather than the UI
		// thread.
		this.syncActivity.onSyncFinished(result);
		return null;
	}
}
