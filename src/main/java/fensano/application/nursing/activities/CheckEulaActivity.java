package fensano.application.nursing.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import fensano.application.nursing.R;
import fensano.application.nursing.wizard.WizardStartActivity;
import fensano.library.utilities.dialog.CustomAlertDialog;

import sync.SyncHelper;

import app.activity.ActivityStack;
import app.activity.BaseActivity;
import app.base.RequestCode;
import app.base.UiEvent;
import app.data.BackgroundTask;
import app.data.DatabaseRegistry;
import app.data.MainThreadTask;
import app.data2.MainDatabase;

/**
 * Show user EULA and check for update.
 */
public class CheckEulaActivity extends BaseActivity {

    /** Global settings. */
    private final MainDatabase settings = DatabaseRegistry.getInstance().getDatabase();

    /**
     * Start activity.
     *
     * @param parent   parent activity
     * @param resultId request result code
     */
    public static void start(BaseActivity parent, RequestCode resultId) {
        parent.startActivityForResultCode(new Intent(parent, CheckEulaActivity.class), resultId);
    }

    /**
     * Check if user needs to read the EULA and agree or see the changelog.
     * @return TRUE if EULA needs to be agreed to or the version was upgraded
     */
    public static Boolean needsEulaAcceptance(){
        MainDatabase settings = DatabaseRegistry.getInstance().getDatabase();
        // Same two conditions onCreate checks: an unaccepted EULA, or a pending version upgrade.
        return !settings.isEulaAccepted() || settings.needsVersionUpgrade();
    }

    /**
     * Show app changelog.
     */
    private void showChangelog() {
        // The changelog is shown with RequestCode.AcceptEula, so its OK comes back through the
        // EULA branch of onActivityResult.
        String versionCode = settings.getVersionName();
        // "{VersionNumber}" in the resource string is replaced with the version name.
        String title = getResources().getString(R.string.label_changelog_label).replace("{VersionNumber}", versionCode);
        String message = getResources().getString(R.string.label_changelog_text) + "\n\n";
        message += getResources().getString(R.string.label_changes_new_version);

        // show changelog
        CustomAlertDialog.showAlert(this, title, message, RequestCode.AcceptEula, true, false, false);

        // make sure we don't auto-sync
        SyncHelper.setSyncing(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For AcceptEula, checkVersion runs whatever button was pressed, so the changelog is not
        // shown again for this version.
        super.onActivityResult(requestCode, resultCode, data);

        // was this the eula accept dialog
        if (requestCode == RequestCode.AcceptEula.ordinal()) {

            // mark version as read
            settings.checkVersion();

            // if positive was pressed
            if (resultCode == UiEvent.Positive_Pressed.ordinal()) {
                // remember that we accepted the eula
                settings.acceptEula();

                // set result before starting the wizard
                finishWithResult(UiEvent.Undefined);

                // The result is set before the wizard starts. getFirstProfile(false) must return a
                // profile, or this call fails.
                WizardStartActivity.startEditProfile(this, RequestCode.StartWizard, DatabaseRegistry.getInstance().getDatabase().getFirstProfile(false).getId());
            }
            // if "OK" was pressed on changelog, just close activity
            else if (resultCode == UiEvent.Ok_Pressed.ordinal()) {
                // Changelog closed with OK: start-up continues.
                this.finish();
            }

            // all other cases finish all activities
            else {
                // Any other answer, including leaving the EULA screen without accepting, closes
                // every activity.
                ActivityStack.getInstance().finishAll();
            }
        }

        // wizard returned
        else if (requestCode == RequestCode.StartWizard.ordinal()) {
            // Wizard finished: this screen is done.
            this.finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // dummy screen for background image
        setContentView(R.layout.base_background);

        // Settings are read off the main thread; every UI step is posted back through
        // MainThreadTask.
        new BackgroundTask() {
            public void runWork() {
                // check if EULA needs to be accepted
                if (!settings.isEulaAccepted()) {
                    new MainThreadTask() {
                        @Override
                        public void run() {
                            // show eula
                            showEula();
                        }
                    }.runOnMainThread();
                }

                // show "What's new" after a version upgrade
                else if (settings.needsVersionUpgrade()) {
                    new MainThreadTask() {
                        @Override
                        public void run() {
                            // show changelog
                            showChangelog();
                        }
                    }.runOnMainThread();
                } else {
                    // Nothing to show: finish at once so start-up goes on.
                    new MainThreadTask() {
                        @Override
                        public void run() {
                            // continue start up normally
                            CheckEulaActivity.this.finish();
                        }
                    }.runOnMainThread();
                }
            }
        }.execute();
    }

    private void showEula() {
        // show eula agreement
        ShowEulaActivity.start(this, RequestCode.AcceptEula);
    }

    /**
     * Launch EULA and finish all activities.
     * @param context context to start from
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, CheckEulaActivity.class);
        // NEW_TASK is required when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back closes every activity instead of returning to the caller without an answer.
        ActivityStack.getInstance().finishAll();
    }
}
