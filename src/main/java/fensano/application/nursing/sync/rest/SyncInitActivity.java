/*
 * Screen for starting or managing a shared sync. With sync enabled it shows the connected frame,
 * starts the background writer with this activity as its listener, offers stop-syncing and (on the
 * sync master only) a re-send to another mail, and shows the stored resource id and the last sync
 * status. The indicator colour follows onSyncActive and onSyncInactive. With sync off it opens
 * ShareDataDialog instead; the returned mail drives either the account check and then SyncInitTask
 * (first setup) or SyncShareTask directly (re-send). Any task completion finishes the screen, and
 * onDestroy detaches and stops the writer.
 */
package fensano.application.nursing.sync.rest;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.sync.ShareDataDialog;
import fensano.library.utilities.filedialog.ProgressbarDialog;

import app.activity.BaseActivity;
import app.base.RequestCode;
import app.data2.SyncDatabase;
import app.settings.SettingsManager;
import app.sync2.SyncActivity;
import app.sync2.SyncInitTask;
import app.sync2.SyncResult;
import app.sync2.SyncShareTask;
import app.sync2.SyncWriterThread;
import app.ui.icons.ButtonStyles;
import app.ui.icons.RecordIconFactory;
import app.util2.AppLogger;
import app.util2.Level;
import app.util2.TrackingEvent;
import sync.SyncHelper;
import sync.SyncListener;

public class SyncInitActivity extends SyncActivity implements SyncListener {
    private ProgressbarDialog progressDialog = null;
    /**
     * Empty until a ShareDataDialog result arrives; both SyncInitTask and SyncShareTask are built
     * with it.
     */
    private String mail = "";

    /**
     * The result code is Undefined, so the caller gets nothing meaningful back.
     */
    public static void start(BaseActivity patientListActivity) {
        Intent intent = new Intent(patientListActivity, SyncInitActivity.class);
        patientListActivity.startActivityForResultCode(intent, RequestCode.Undefined);
    }

    /**
     * Maps the last sync state to a message. WrongVersion and Error are checked before the stored
     * auth flag, so the flag cannot override them. It does override the later cases: NotConnected
     * with errorAuth set shows the auth message. Any other state with no flag sets empty text.
     */
    private void updateMessage() {
        TextView textBox = ((TextView) findViewById(R.id.TextMessage));
        String message = "";
        SyncResult syncResult = SyncHelper.getSyncState();
        boolean errorAuth = SettingsManager.getInstance().getBoolean(SettingsManager.errorAuthKey);
        if (syncResult == SyncResult.WrongVersion) {
            message = getString(R.string.label_sync_wrong_version);
        } else if (syncResult == SyncResult.Error) {
            message = getString(R.string.label_sync_error_try_again);
        } else if (syncResult == SyncResult.ErrorUserAuth || errorAuth) {
            message = getString(R.string.label_sync_error_user_not_authenticated);
        } else if (syncResult == SyncResult.NotConnected) {
            message = getString(R.string.label_sync_error_not_connected);
        }
        textBox.setText(message);
    }

    @Override
    protected void initLayout(FrameLayout linearLayout, TextView titleView) {
        addLayoutItemById(linearLayout, titleView, R.layout.page_init_sync, R.string.label_options_sync);
        // This choice between connected management and first-time setup decides the whole layout
        // and flow.
        if (SyncDatabase.getInstance().isSyncEnabled()) {
            findViewById(R.id.ConnectedFrame).setVisibility(View.VISIBLE);
            findViewById(R.id.InitFrame).setVisibility(View.GONE);
            findViewById(R.id.WaitingFrame).setVisibility(View.GONE);

            // The callback is registered before the writer starts, so its first active or inactive
            // event reaches this screen.
            SyncWriterThread.setCallback(this);
            SyncWriterThread.startWriter("SyncInitActivity: onCreate");

            final View stopSyncingButton = findViewById(R.id.StopSyncing);
            ButtonStyles.applyDefaultBackground(stopSyncingButton);
            stopSyncingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Turns sync off and closes; onDestroy then stops the writer thread.
                    SyncDatabase.getInstance().setSyncEnabled(false, "StopSyncingPressed");
                    finish();
                }
            });

            View sendMailAgain = findViewById(R.id.SendMailAgain);
            sendMailAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareDataDialog.start(SyncInitActivity.this, RequestCode.ShareDataRunning);
                }
            });

            // Only a device with the SyncMaster setting can invite another mail.
            boolean isSyncMaster = SettingsManager.getInstance().getBoolean("SyncMaster");
            if (isSyncMaster) {
                sendMailAgain.setVisibility(View.VISIBLE);
                ButtonStyles.applyDefaultBackground(sendMailAgain);
            } else {
                sendMailAgain.setVisibility(View.GONE);
            }

            String resourceId = SettingsManager.getInstance().getString("SyncResourceId");
            // With no stored id the field keeps its layout text.
            if (resourceId != null) {
                TextView editText = (TextView) findViewById(R.id.ResourceIdEditText);
                editText.setText(resourceId);
            }

            updateMessage();
        } else {
            // Writes false even though it already reads false, recording the reason string with
            // it.
            SyncDatabase.getInstance().setSyncEnabled(false, "SyncInitActivity: onCreate -> syncEnabled was false");
            findViewById(R.id.ConnectedFrame).setVisibility(View.GONE);
            findViewById(R.id.InitFrame).setVisibility(View.VISIBLE);
            findViewById(R.id.WaitingFrame).setVisibility(View.GONE);
            // The mail returns under ShareData, which routes through checkPermissionsThenSetup to
            // onAccountSelected.
            ShareDataDialog.start(this, RequestCode.ShareData);
        }
    }

    @Override
    protected void onAccountSelected() {
        try {
            // The sync tables are cleared first, so SyncInitTask starts from empty tables. Any
            // exception is printed and swallowed; the waiting frame is then never shown.
            SyncDatabase.getInstance().clearSyncTables();
            SyncInitTask writerTask = new SyncInitTask(getCredential(), this, mail);
            writerTask.execute();
            View waitPanel = findViewById(R.id.WaitingFrame);
            waitPanel.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSyncFinished(SyncResult result) {
        AppLogger.logSync("SyncInit: taskCompleted with result: " + result, Level.HIGH);
        AppLogger.logWithSeverity(TrackingEvent.Sync, "SyncInitCompleted: " + result);

        // Finishes on every result, success or not; the result reaches only the logs.
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After authorization is granted, SyncInitTask reruns with the same stored mail; a refusal
        // closes the screen.
        if (requestCode == RequestCode.RequestAuthorization.ordinal()) {
            if (resultCode == Activity.RESULT_OK) {
                // This is called after the user has resolved the recoverable error
                SyncInitTask writerTask = new SyncInitTask(getCredential(), SyncInitActivity.this, mail);
                writerTask.execute();
            } else {
                finish();
            }
        }
        // Not an else-if, but the request codes differ, so at most one branch handles a given
        // result.
        if (requestCode == RequestCode.ShareData.ordinal() || requestCode == RequestCode.ShareDataRunning.ordinal()) {
            if (data != null && resultCode == RESULT_OK) {
                mail = data.getStringExtra("Mail");
                // A blank mail ends the screen rather than starting a task with it.
                if (mail == null || mail.isEmpty()) {
                    AppLogger.logInfo("mail is null -> finish");
                    finish();
                    return;
                }

                // A first setup still needs the permission and account check; a re-send skips it
                // because sync is already running.
                if (requestCode == RequestCode.ShareData.ordinal()) checkPermissionsThenSetup();

                if (requestCode == RequestCode.ShareDataRunning.ordinal()) {
                    SyncShareTask writerTask = new SyncShareTask(mail, getCredential(), SyncInitActivity.this);
                    writerTask.execute();
                    View waitPanel = findViewById(R.id.WaitingFrame);
                    waitPanel.setVisibility(View.VISIBLE);
                }
            } else {
                // A cancelled dialog or missing data closes this screen, even while sync stays
                // enabled.
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The callback is cleared before the writer stops, so events that arrive late never reach
        // the destroyed activity.
        SyncWriterThread.clearCallback();
        SyncWriterThread.stopWriter(false, "SyncInitActivity: onDestroy");

        super.onDestroy();
    }

    @Override
    public void onSyncActive() {
        // May be called off the UI thread, so the indicator is updated through runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int color = MyApplication.getAppContext().getResources().getColor(R.color.sync_active);
                ImageView imageView = (ImageView) SyncInitActivity.this.findViewById(R.id.SyncIndicator);
                RecordIconFactory.setSingleLabel(false, imageView, "", color);
            }
        });
    }

    @Override
    public void onSyncInactive() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int color = MyApplication.getAppContext().getResources().getColor(R.color.sync_inactive);
                ImageView imageView = (ImageView) SyncInitActivity.this.findViewById(R.id.SyncIndicator);
                RecordIconFactory.setSingleLabel(false, imageView, "", color);
                // Going inactive also refreshes the status text, since a finished pass may have
                // changed the sync state.
                updateMessage();
            }
        });
    }
}
