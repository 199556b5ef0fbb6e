/*
 * Lets the user load a database file into the app. On creation it only shows a confirmation
 * dialog. When that dialog reports a positive answer, the file at the activity's launch URI is
 * copied into the auto-import directory and handed to CopyDatabaseService.replaceDatabase. The
 * activity finishes after any result.
 */
package fensano.application.nursing.services;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.library.utilities.dialog.CustomAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import app.base.UiEvent;
import app.base.RequestCode;

import app.activity.BaseActivity;

import app.util2.DateHelper;
import app.util2.AppLogger;
import app.util2.FileHelper;

public class BackupImportActivity extends BaseActivity {
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a positive answer to the dialog opened in onCreate with RequestCode.Import starts
        // the import; any other answer just finishes.
        if (requestCode == RequestCode.Import.ordinal() && resultCode == UiEvent.Positive_Pressed.ordinal()) {
            try {
                // The source is the URI the activity was launched with, not the result Intent
                // passed in.
                Uri uri = getIntent().getData();
                InputStream input = MyApplication.getAppContext().getContentResolver().openInputStream(uri);

                File dir = FileHelper.getAutoImportDir();
                File file = new File(dir, DateHelper.getInstance().formatFileTimestamp(new Date()));
                try {
                    OutputStream output = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[1024];
                        int size = 0;
                        // read returns -1 at end of stream; only the bytes read are written,
                        // because the last chunk may fill only part of the buffer.
                        while ((size = input.read(buffer)) != -1) {
                            output.write(buffer, 0, size);
                        }
                    } finally {
                        output.close();
                    }
                } finally {
                    input.close();
                }

                // Runs only after both streams are closed, so the whole file is on disk before it
                // replaces the database.
                CopyDatabaseService.replaceDatabase(file);
                dir.delete();
            } catch (Exception e) {
                // Failures are only logged; the activity still finishes below.
                AppLogger.logException("BackupImportActivity", "Error when importing database", e);
            }
        }

        finish();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user's answer comes back through onActivityResult under RequestCode.Import.
        CustomAlertDialog.showAlertResources(this, R.string.label_info, R.string.label_sync_question, RequestCode.Import, false, true, true);
    }
}
