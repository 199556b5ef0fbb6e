/*
 * Static helpers for syncing through Google Drive. They check and request runtime permissions,
 * debounce sync starts, check connectivity, and share the sync folder by mail intent and by Drive
 * permission. They also show sync errors and list changed files in the sync folder for
 * SyncDatabase to download. lastDirtyTime is written by updateLastDirtyTime and read by the
 * runnable posted from scheduleSyncIfDirty. syncState and the syncing flag are plain static fields
 * that other code sets and reads.
 */
package sync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.Permission;

import app.activity.BaseActivity;
import app.base.RequestCode;
import app.data2.SyncDatabase;
import app.permission.PermissionHelper;
import app.settings.SettingsManager;
import app.sync2.SyncCallback;
import app.sync2.SyncResult;
import app.sync2.SyncWriterThread;
import app.util2.AppLogger;
import app.util2.DateHelper;
import app.util2.Level;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.sync.rest.SyncProgressbarDialog;
import fensano.library.utilities.dialog.CustomAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class SyncHelper {

    /**
     * Returns true only when every permission is already granted. Otherwise it requests just the
     * missing ones with requestCode.ordinal() as the request code and returns false, so the caller
     * must wait for the activity's permission result. Below API 23 it logs and returns false
     * without asking.
     */
    public static boolean checkAndRequestPermissions(Activity context, RequestCode requestCode, String... permissions) {
        AppLogger.logDebug("=> checkAndRequestPermissions:");
        List<String> permissionsToBeChecked = new ArrayList<>(Arrays.asList(permissions));

        // Loops over a copy because removing from the list being iterated would throw
        // ConcurrentModificationException.
        for (String permission : new ArrayList<>(permissionsToBeChecked)) {
            if (PermissionHelper.checkOwnPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                permissionsToBeChecked.remove(permission);
            }
            AppLogger.logDebug("==>" + permission + " granted: " + !permissionsToBeChecked.contains(permission));
        }

        if (permissionsToBeChecked.size() > 0) {
            AppLogger.logDebug("=> Request not granted Permissions: " + permissionsToBeChecked);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AppLogger.logDebug("=>Now calling requestPermission on activity: " + context);
                context.requestPermissions(permissionsToBeChecked.toArray(new String[0]), requestCode.ordinal());
            } else {
                AppLogger.logError("=>SyncHelper", "Cannot request permissions: wrong api version");
            }
            return false;
        } else {
            AppLogger.logDebug("=>Already all permissions granted, nothing to do");
            return true;
        }
    }

    /**
     * Checks only and never requests; an empty permission list returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (PermissionHelper.checkOwnPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stays -1 until updateLastDirtyTime runs, in which case the scheduled check sees a huge diff
     * and starts a sync.
     */
    private static long lastDirtyTime = -1;

    /**
     * Debounce: each call posts a check 10 s later, and the sync starts only if no change was
     * marked in the 8 s before that check. For example, marks and calls at t=0 and t=5 s give
     * checks at t=10 s (diff 5000, skipped) and t=15 s (diff 10000, sync). new Handler() binds to
     * the calling thread's Looper, so callers need a thread that has one.
     */
    public static void scheduleSyncIfDirty() {
        if (SessionManager.getInstance().isSuppressed()) return;
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        long diff = new Date().getTime() - lastDirtyTime;
                        AppLogger.logSync("DirtyObjectWasAdded: diff = " + diff, Level.LOW);
                        if (diff > 8000) {
                            SyncWriterThread.startSync();
                        }
                    }
                },
                10000);
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no active network, which counts as not
        // connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }

    /**
     * Only opens a mail chooser with the account name in the subject and the resourceId twice in
     * the text; granting Drive access is done separately by shareSyncFolder.
     */
    public static void sendSyncInvitation(BaseActivity activity, String mailAdress, String resourceId) {
        Resources resources = MyApplication.getAppContext().getResources();
        String mailSubject = SettingsManager.getInstance().getString("SyncAccountName") + " " + resources.getString(R.string.label_share_sync_folder);
        String mailText = resources.getString(R.string.label_share_sync_text) + "\nwww.app-share.example/enableSync?resourceId=" + resourceId;
        String mailTextPart2 = mailText + resources.getString(R.string.label_email_part_2) + " " + resourceId;
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/html");
        i.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{mailAdress});
        i.putExtra(android.content.Intent.EXTRA_TEXT, mailTextPart2);
        activity.startActivity(Intent.createChooser(i, resources.getText(R.string.app_name)));
        AppLogger.logSync("Sync mail send to: " + mailAdress + " with resourceId " + resourceId, Level.HIGH);
    }

    /**
     * Blocking Drive call that gives the mail address writer access to the file or folder
     * resourceId; network or API failures surface as IOException.
     */
    public static void shareSyncFolder(Drive service, String mailAdress, String resourceId) throws IOException {
        // Share permission
        Permission permission = new Permission();
        permission.setEmailAddress(mailAdress);
        permission.setType("user");
        permission.setRole("writer");
        service.permissions().create(resourceId, permission).execute();
        AppLogger.logSync("Sync folder shared to: " + mailAdress + " with resourceId " + resourceId, Level.HIGH);
    }

    /**
     * Only these four results show a dialog; every other result, including null, shows nothing.
     */
    public static void showSyncErrorDialog(BaseActivity activity, SyncResult syncResult, RequestCode requestCode) {
        if (syncResult == SyncResult.Error) {
            CustomAlertDialog.showAlertResources(activity, R.string.label_error, R.string.label_sync_error_try_again, requestCode, true, false, false);
        } else if (syncResult == SyncResult.WrongVersion) {
            CustomAlertDialog.showAlertResources(activity, R.string.label_error, R.string.label_sync_wrong_version, requestCode, true, false, false);
        } else if (syncResult == SyncResult.ErrorInit) {
            CustomAlertDialog.showAlertResources(activity, R.string.label_error, R.string.label_sync_error_init, requestCode, true, false, false);
        } else if (syncResult == SyncResult.ErrorGeneral) {
            CustomAlertDialog.showAlertResources(activity, R.string.label_error, R.string.label_sync_error, requestCode, true, false, false);
        }
    }

    /**
     * Posting to the main Looper lets sync code on a background thread call this; results other
     * than the three listed return without a toast.
     */
    public static void showSyncErrorToast(SyncResult result) {
        if (result != SyncResult.Error && result != SyncResult.WrongVersion && result != SyncResult.NotConnected) return;
        final Context context = MyApplication.getAppContext();
        String messageTemp = "";
        if (result == SyncResult.WrongVersion) messageTemp = context.getString(R.string.label_sync_wrong_version);
        else if (result == SyncResult.Error) messageTemp = context.getString(R.string.label_sync_error_try_again);
        else if (result == SyncResult.NotConnected) messageTemp = context.getString(R.string.label_sync_error_not_connected);
        final String message = messageTemp;
        new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
        );
    }

    /**
     * Validates the stored account and folder id, lists every file in that folder modified since
     * the last sync date, and passes the full list to SyncDatabase.downloadChanges. On a
     * validation or listing error this method reports SyncResult.Error to the callback itself;
     * otherwise the callback goes to downloadChanges.
     */
    public static void syncFiles(Drive service, GoogleAccountCredential credentials, SyncProgressbarDialog syncDialog, SyncCallback callback) throws UserRecoverableAuthIOException {
        AppLogger.logWithClassName(SyncHelper.class, "syncFiles");
        SettingsManager settingsManager = SettingsManager.getInstance();
        String accountName = settingsManager.getString("SyncAccountName");
        AppLogger.logWithClassName(SyncHelper.class, "accountName=" + accountName);
        if (accountName == null || accountName.isEmpty() || credentials == null) {
            AppLogger.logError("SyncHelperSyncFiles", "accountName not set or credential null: accountName  = " + accountName + ", credentials = " + credentials);
            AppLogger.logSync("Error: accountName not set or credential null: accountName  = " + accountName + ", credentials = " + credentials, Level.HIGH);
            callback.onResult(SyncResult.Error);
            return;
        }
        credentials.setSelectedAccountName(accountName);
        String resourceId = settingsManager.getString("SyncResourceId");
        AppLogger.logWithClassName(SyncHelper.class, "resourceId=" + resourceId);
        if (resourceId == null || resourceId.isEmpty()) {
            AppLogger.logError("SyncHelperSyncFiles", "resourceId not set: " + resourceId);
            AppLogger.logSync("Error: Cannot sync -> resourceId = " + resourceId, Level.HIGH);
            callback.onResult(SyncResult.Error);
            return;
        }

        AppLogger.logDebug("resourceId ='" + resourceId + "'");
        // Both steps strip whitespace from a stored id, for example " ab c " becomes "abc".
        resourceId = resourceId.trim();
        resourceId = resourceId.replace(" ", "");
        AppLogger.logDebug("adaptedResourceId ='" + resourceId + "'");

        // Getting last sync date
        long lastModifiedTimeLong = settingsManager.getLong("SyncLastDate");
        AppLogger.logDebug("lastModifiedTimeLong=" + lastModifiedTimeLong);

        // Building query
        String query = "'" + resourceId + "' in parents";

        // With a dialog, the device's own files are listed as well.
        if (syncDialog == null) {
            // Exclude files whose name contains this device's id.
            query += " and not name contains '" + UniqueIdGenerator.getDeviceId() + "'";
        }

        // A value of -1 drops the time filter, so every file in the folder is listed.
        if (lastModifiedTimeLong != -1) {
            query += " and modifiedTime > '" + DateHelper.getInstance().formatIsoTimestamp(lastModifiedTimeLong) + "'";
        }
        AppLogger.logDebug("query=" + query);

        try {
            // query files
            Drive.Files.List filesRequest = service.files().list().setQ(query);
            // Restricting fields keeps each response to the page token and each file's id, name
            // and modifiedTime.
            filesRequest.setFields("nextPageToken, files(id, name, modifiedTime)");
            FileList allFiles = null;
            List<File> files = new ArrayList<>();

            // Each response's next token feeds the next request, and the loop stops when the token
            // is null or empty, so all pages are collected before any download starts.
            do {
                allFiles = filesRequest.execute();
                AppLogger.logDebug("result: " + allFiles.getFiles().size());
                files.addAll(allFiles.getFiles());
                filesRequest.setPageToken(allFiles.getNextPageToken());
            } while (filesRequest.getPageToken() != null && filesRequest.getPageToken().length() > 0);
            AppLogger.logDebug("all files read from drive");

            SyncDatabase.getInstance().downloadChanges(service, files, syncDialog, callback);
        } catch (UserRecoverableAuthIOException ioException) {
            throw ioException;
        } catch (IOException ioException) {
            AppLogger.logSync("SyncError: IOException:" + ioException, Level.HIGH);
            AppLogger.logException("SyncHelper", "IOException", ioException);

            callback.onResult(SyncResult.Error);
        } catch (Exception e) {
            String extendedErrorMessage = "Unknown exception in syncFiles";
            if (service != null) {
                extendedErrorMessage += " Application: " + service.getApplicationName();
            }
            // credentials is non-null here, because the earlier check returned on null.
            extendedErrorMessage += " Account: " + credentials.getSelectedAccount() + " - " + credentials.getSelectedAccountName()
                    + " - database account name " + accountName;
            AppLogger.logSync("SyncError: Exception: " + extendedErrorMessage + " :" + e, Level.HIGH);
            AppLogger.logException("SyncHelper", "Exception", e);

            callback.onResult(SyncResult.Error);
        }
    }

    /**
     * Null until setSyncState is first called.
     */
    private static SyncResult syncState = null;

    public static SyncResult getSyncState() {
        return syncState;
    }

    private static boolean syncing = false;

    public static boolean isSyncing() {
        return syncing;
    }

    public static void updateLastDirtyTime() {
        lastDirtyTime = new Date().getTime();
    }

    public static void setSyncState(SyncResult syncResult) {
        syncState = syncResult;
    }

    public static void setSyncing(boolean isSyncing) {
        syncing = isSyncing;
    }

    /**
     * Reads the stored SyncEnabled flag.
     */
    public static boolean isSyncEnabled() {
        return SettingsManager.getInstance().getBoolean("SyncEnabled");
    }

    /**
     * True after a sync read a file written by an unsupported version.
     */
    public static boolean isWrongVersion() {
        return syncState == SyncResult.WrongVersion;
    }

    /**
     * True while no account or sync folder is stored, so there is nothing to sync with.
     */
    public static boolean isUserNotInitialized() {
        String accountName = SettingsManager.getInstance().getString("SyncAccountName");
        String resourceId = SettingsManager.getInstance().getString("SyncResourceId");
        // Checks the same two settings that syncFiles requires, without looking at credentials.
        return accountName == null || accountName.isEmpty() || resourceId == null || resourceId.isEmpty();
    }
}
