/*
 * Abstract base for pages that work with Drive. A subclass calls checkPermissionsThenSetup, which
 * asks for contacts and storage permission and, once both are held, builds an OAuth2 credential
 * and picks the account: the stored SyncAccountName, the device's only Google account, or the
 * system chooser. selectAccount sets and stores that account, reloads the sync-enabled flag and,
 * when the device is online, hands over to the subclass through onAccountSelected; otherwise it
 * closes the page. Subclasses also receive sync outcomes through onSyncFinished, which the Drive
 * tasks call.
 */
package app.sync2;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;

import fensano.application.nursing.R;
import fensano.library.utilities.dialog.CustomAlertDialog;

import java.util.Arrays;

import app.base.PageSubActivity;
import app.base.RequestCode;
import app.data2.SyncDatabase;
import app.settings.SettingsManager;
import app.util2.AppLogger;
import app.util2.Level;
import sync.SyncHelper;

/**
 * An activity to handle the syncing of the files.
 */
public abstract class SyncActivity extends PageSubActivity {

    /** Google Account Credential. */
    private GoogleAccountCredential credential;
    /**
     * Single Drive OAuth scope for both credentials this class builds.
     */
    private static final String[] driveScopes = {"https://www.googleapis.com/auth/drive"};
    protected SyncDatabase settings = SyncDatabase.getInstance();

	private void initAccount() {
		final String[] SCOPES = driveScopes;
		credential = GoogleAccountCredential.usingOAuth2(this, Arrays.asList(SCOPES))
				.setBackOff(new ExponentialBackOff());

		final String accName = SettingsManager.getInstance().getString("SyncAccountName");
		if (accName == null || accName.isEmpty()) {
			final AccountManager am = AccountManager.get(getApplicationContext());
			final Account accs[] = am.getAccountsByType("com.google");
			// Exactly one account on the device is taken without asking; none or several open the
			// system chooser, whose answer comes back in onActivityResult under ChooseAccount.
			if (accs.length == 1){
				selectAccount(accs[0].name);
			}else{
				startActivityForResultCode(getCredential().newChooseAccountIntent(), RequestCode.ChooseAccount);
			}
		} else {
			selectAccount(accName);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled chooser or a result without extras leaves no account selected.
		if (requestCode == RequestCode.ChooseAccount.ordinal() && resultCode == RESULT_OK && data.getExtras() != null) {
			final String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
			selectAccount(accountName);
		}
	}

	private void selectAccount(final String accountName) {
		getCredential().setSelectedAccountName(accountName);
		AppLogger.logSync("setSelectedAccount: setting accountName: " + accountName, Level.LOW);
		// The stored name lets later visits, getCredential and SyncHandler reuse the account
		// without the chooser.
		SettingsManager.getInstance().setString("SyncAccountName", accountName, false);
		SyncDatabase.getInstance().loadSyncEnabled();
		// When offline, the page shows a toast and closes, so onAccountSelected runs only with a
		// network.
		if (SyncHelper.isNetworkConnected()) {
			onAccountSelected();
		} else {
			SyncHelper.showSyncErrorToast(SyncResult.NotConnected);
			finish();
		}
	}

	protected abstract void onAccountSelected();

	protected void checkPermissionsThenSetup(){
		// On false, setup stops here and continues only through onRequestPermissionsResult for
		// PermissionSync.
		if (!SyncHelper.checkAndRequestPermissions(this, RequestCode.PermissionSync, Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
			return;
		}
		initAccount();
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == RequestCode.PermissionSync.ordinal()) {
			// Both permissions are checked again rather than reading grantResults, so granting
			// only one counts as refusal: the error dialog is shown and the page closes.
			if (SyncHelper.hasPermissions(this, Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				initAccount();
			} else {
				CustomAlertDialog.showAlertResources(this, R.string.label_error, R.string.label_no_permissions, RequestCode.NoPermissionGranted, true, false, false);
				finish();
			}
		}
	}

	/**
	 * Called when sync finished.
	 *
	 * @param result
	 *            result of the sync.
	 */
	public abstract void onSyncFinished(SyncResult result);

	/**
	 * @return the credential
	 */
	protected GoogleAccountCredential getCredential() {
		// Before initAccount has run (a running sync shared again), one for the stored sync account.
		return this.credential != null ? this.credential : GoogleAccountCredential.usingOAuth2(this, Arrays.asList(driveScopes)).setBackOff(new ExponentialBackOff()).setSelectedAccountName(SettingsManager.getInstance().getString("SyncAccountName"));
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
        // The sensor variant of the current orientation lets the page turn upside down but not
        // switch between portrait and landscape. It is set before super.onCreate builds the page.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
	}
}
