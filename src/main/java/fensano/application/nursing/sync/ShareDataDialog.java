/*
 * Shows a full-screen dialog with three paths. The login button returns the typed mail to the
 * caller as a "Mail" extra with RESULT_OK and closes the dialog. The start-sync button reveals the
 * start panel, or opens the upgrade screen when sync is off and the syncing feature is not
 * licensed. The connect button reveals the connect panel, whose own button passes the typed
 * resource id to SyncConnectActivity. All panels share one layout and are switched by hiding
 * ButtonsView and showing StartSyncPanel or ConnectSyncPanel.
 */
package fensano.application.nursing.sync;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.billing.UpgradeSyncingActivity;
import fensano.application.nursing.sync.rest.SyncConnectActivity;

import app.activity.BaseActivity;
import app.base.DbActivity;
import app.base.RequestCode;
import app.billing.BillingFeature;
import app.billing.LicenseManager;
import app.data2.SyncDatabase;
import app.ui.icons.ButtonStyles;

public class ShareDataDialog extends DbActivity {

    /**
     * Starts the dialog for a result; SyncInitActivity passes ShareData for a first setup and
     * ShareDataRunning for re-sending to another mail, and reads the mail back in its
     * onActivityResult.
     */
    public static void start(BaseActivity parent, RequestCode requestCode) {
        parent.startActivityForResultCode(new Intent(parent, ShareDataDialog.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_share_data);

        ImageView loginButton = (ImageView) findViewById(R.id.LoginButton);
        ButtonStyles.setSizedImageBackground(loginButton, R.attr.icon_google_login, true, 80, 27);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditText userName = (EditText) findViewById(R.id.UserNameText);
                // An empty field still returns RESULT_OK with an empty "Mail"; SyncInitActivity
                // treats an empty or null mail as a reason to finish.
                String mail = userName.getText().toString();
                Intent info = new Intent();
                info.putExtra("Mail", mail);
                setResult(Activity.RESULT_OK, info);
                finish();
            }
        });

        TextView startSyncButton = (TextView) findViewById(R.id.StartSyncButton);
        ButtonStyles.applyDefaultBackground(startSyncButton);
        startSyncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upgrade screen appears only when both checks fail: already-enabled sync
                // passes without a license, and a license passes with sync off.
                if (!SyncDatabase.getInstance().isSyncEnabled() && !LicenseManager.getInstance().isAllowed(BillingFeature.Syncing)) {
                    UpgradeSyncingActivity.start(ShareDataDialog.this);
                    return;
                }

                // Only the panels are switched; the dialog stays open and returns nothing until
                // the login button is pressed.
                ShareDataDialog.this.findViewById(R.id.ButtonsView).setVisibility(View.GONE);
                ShareDataDialog.this.findViewById(R.id.StartSyncPanel).setVisibility(View.VISIBLE);
            }
        });

        TextView connectButton = (TextView) findViewById(R.id.ConnectButton);
        ButtonStyles.applyDefaultBackground(connectButton);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same switch as the start-sync path but to the connect panel, with no license
                // check.
                ShareDataDialog.this.findViewById(R.id.ButtonsView).setVisibility(View.GONE);
                ShareDataDialog.this.findViewById(R.id.ConnectSyncPanel).setVisibility(View.VISIBLE);
            }
        });

        ImageView connectSyncButton = (ImageView) findViewById(R.id.ConnectSyncButton);
        ButtonStyles.setSizedImageBackground(connectSyncButton, R.attr.icon_google_login, true, 80, 27);
        connectSyncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditText resourceId = (EditText) findViewById(R.id.ResourceIdEditText);
                String id = resourceId.getText().toString();

                // An empty id does nothing. After a launch this dialog is not finished, so it
                // stays beneath SyncConnectActivity.
                if (id != null && !id.isEmpty()) {
                    SyncConnectActivity.start(ShareDataDialog.this, id);
                }
            }
        });

    }

    @Override
    public boolean isFullscreen() {
        return true;
    }
}
