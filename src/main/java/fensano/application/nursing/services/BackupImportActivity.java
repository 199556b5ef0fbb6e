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

import dialogs.DialogResult;
import dialogs.DialogType;

import core.ActivityRegistry;
import app.activity.BaseActivity;

import tools.DateFormatter;
import tools.Logger;
import tools.StorageDirectories;

public class BackupImportActivity extends BaseActivity {
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == DialogType.Import.ordinal() && resultCode == DialogResult.Positive_Pressed.ordinal()) {
            try {
                Uri uri = getIntent().getData();
                InputStream input = MyApplication.getContext().getContentResolver().openInputStream(uri);

                File dir = StorageDirectories.getImportDirectory();
                File file = new File(dir, DateFormatter.getInstance().formatForFileName(new Date()));
                OutputStream output = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int size = 0;
                while ((size = input.read(buffer)) != -1) {
                    output.write(buffer, 0, size);
                }
                input.close();
                output.close();

                CopyDatabaseService.replaceDatabase(file);
                dir.delete();
            } catch (Exception e) {
                Logger.error("BackupImportActivity", "Error when importing database", e);
            }
        }

        ActivityRegistry.getInstance().finishCurrent();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomAlertDialog.show(this, R.string.label_info, R.string.label_sync_question, DialogType.Import, false, true, true);
    }
}
