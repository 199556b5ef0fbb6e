/*
 * Joins this device to an existing sync resource. initLayout turns sync off, shows a waiting page
 * and starts the permission and account check. After an account is chosen, onAccountSelected asks
 * the user to confirm, and a positive answer runs connectSync, which backs up the database, clears
 * the sync tables, stores the resource id and runs SyncConnectTask. onSyncFinished relaunches the
 * session on success, or shows an error and keeps sync disabled on failure. A recoverable
 * authorization error reruns the task once the user has resolved it.
 */
package fensano.application.nursing.sync.rest;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import fensano.application.nursing.ApplicationInititalizeActivity;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.services.CopyDatabaseService;
import fensano.library.utilities.dialog.CustomAlertDialog;

import app.activity.BaseActivity;
import app.base.RequestCode;
import app.base.UiEvent;
import app.data2.SyncDatabase;
import app.settings.SettingsManager;
import app.sync2.SyncActivity;
import app.sync2.SyncConnectTask;
import app.sync2.SyncResult;
import sync.SyncHelper;
import app.util2.AppLogger;
import app.util2.Level;
import app.util2.TrackingEvent;

public class SyncConnectActivity extends SyncActivity {

    /**
     * Set only in connectSync, from the intent extra or from a link's query.
     */
    private String resourceId = null;

    /**
     * Not started for a result; completion is handled here in onSyncFinished instead of being
     * reported to the caller.
     */
    public static void start(BaseActivity parent, final String resourceId) {
        Intent intent = new Intent(parent, SyncConnectActivity.class);
        intent.putExtra("ResourceId", resourceId);
        parent.startActivity(intent);
    }

    private void connectSync() {
        Intent intent = getIntent();
        resourceId = intent.getStringExtra("ResourceId");
        // Fallback for launches through a link, where the id sits in the query:
        // "resourceId=abc123" becomes "abc123".
        if (resourceId == null || resourceId.isEmpty()) {
            String url = intent.getData().getEncodedQuery();
            resourceId = url.replace("resourceId=", "");
        }

        // Order matters: the backup is made before the sync tables are cleared and before the new
        // id is stored.
        CopyDatabaseService.createAutomaticBackup();
        SyncDatabase.getInstance().clearSyncTables();

        // SyncInitActivity later reads this key to show the resource id.
        SettingsManager.getInstance().setString("SyncResourceId", resourceId, false);
        // This activity is passed as the callback that receives onSyncFinished.
        SyncConnectTask writerTask = new SyncConnectTask(getCredential(), this);
        writerTask.execute();
    }

    @Override
    protected void initLayout(FrameLayout linearLayout, TextView titleView) {
        // Sync is switched off before anything else, so a connect that is abandoned or fails
        // leaves it disabled.
        SyncDatabase.getInstance().setSyncEnabled(false, "SyncConnectActivity onCreate");

        addLayoutItemById(linearLayout, titleView, R.layout.page_waiting, R.string.label_options_sync);

        checkPermissionsThenSetup();
    }

    @Override
    public void onSyncFinished(SyncResult result) {
        AppLogger.logWithSeverity(TrackingEvent.Sync, "SyncConnectCompleted: " + result);

        if (result.isSuccess()) {
            // The screen is finished before the session is relaunched, so it does not stay on the
            // stack.
            finish();
            ApplicationInititalizeActivity.launch(SessionManager.getInstance().getSessionType(), SessionManager.getInstance().getViewType());

            AppLogger.logSync("SyncConnect finished.", Level.LOW);
        } else {
            // The dialog always shows ErrorGeneral whatever the actual result; the real result
            // goes only to the log.
            SyncHelper.showSyncErrorDialog(this, SyncResult.ErrorGeneral, RequestCode.Finish);
            SyncDatabase.getInstance().setSyncEnabled(false, "SyncConnect Failed");
            AppLogger.logSync("SyncConnect finished with error:. " + result + " => setting sync enabled to false", Level.LOW);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the user resolves the error, RESULT_OK reruns the task with a fresh credential;
        // any other result abandons the connect.
        if (requestCode == RequestCode.UserRecoveryException.ordinal()) {
            if (resultCode == Activity.RESULT_OK) {
                // This is called after the user has resolved the recoverable error
                SyncConnectTask writerTask = new SyncConnectTask(getCredential(), SyncConnectActivity.this);
                writerTask.execute();
            } else {
                finish();
            }
        } else if (requestCode == RequestCode.StartObserving.ordinal()) {
            // The confirmation dialog reports its button as the result code, so only the positive
            // button leads on to connectSync.
            if (resultCode == UiEvent.Positive_Pressed.ordinal()) {
                connectSync();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onAccountSelected() {
        // Asks for confirmation before the sync tables are cleared; the answer comes back under
        // StartObserving.
        CustomAlertDialog.showAlertResources(this, R.string.label_info, R.string.label_sync_question, RequestCode.StartObserving, false, true, true);
    }

}
