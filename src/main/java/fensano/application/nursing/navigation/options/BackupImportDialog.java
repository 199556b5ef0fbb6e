/*
 * Lets the user restore the database from a backup file, either by picking one from a list or
 * through a separate file chooser. Tapping a row stores that file in selectedFile and opens a
 * confirmation alert under RequestCode.Import. A positive answer arrives in onActivityResult,
 * which passes the stored file to CopyDatabaseService.replaceDatabase and closes the activity. The
 * chooser button first needs write-external-storage permission; if the permission has to be
 * requested, onRequestPermissionsResult opens the chooser once it is granted. selectedFile is
 * saved in the instance state, so the choice survives recreation between the row tap and the
 * confirmation result.
 */
package fensano.application.nursing.navigation.options;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.activity.BaseActivity;
import app.base.RequestCode;
import app.base.UiEvent;
import app.settings.BackupFileAdapter;
import fensano.application.nursing.R;
import fensano.application.nursing.services.CopyDatabaseService;
import fensano.library.utilities.dialog.CustomAlertDialog;
import fensano.library.utilities.filedialog.ChooseFile;
import sync.SyncHelper;

import java.io.File;

/**
 * Activity for choosing a backup for importing
 */
public class BackupImportDialog extends BaseActivity
{
    /**
     * Always reports full-screen to the base activity.
     */
    @Override
    public boolean isFullscreen()  {   return true;   }

    /**
     * Set when a list row is tapped (kept across recreation) and read when the confirmation result arrives. It stays
     * null until the user picks a row.
     */
    private File selectedFile = null;

    /**
     * Uses plain startActivity rather than a for-result start, so the opener gets no result back
     * from this dialog.
     */
    public static void start(BaseActivity context)
    {
        Intent intent1 = new Intent(context, BackupImportDialog.class);
        context.startActivity(intent1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Written under the same "selectedFile" key that onCreate reads back. File is
        // Serializable, so it fits into the Bundle, and a null is stored when no row has been
        // picked yet.
        outState.putSerializable("selectedFile", selectedFile);
    }

    /***********************************************************************************************
     *  Function: onActivityResult
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Both values are compared as enum ordinals. The request code matches the
        // RequestCode.Import passed to showAlertResources on a row tap. Any other answer or
        // request code leaves the activity open with nothing replaced.
        if ( (requestCode==RequestCode.Import.ordinal()) && (resultCode==UiEvent.Positive_Pressed.ordinal()) )
        {
            // selectedFile holds either the row tapped in this instance or the value restored from
            // the Bundle after recreation.
            CopyDatabaseService.replaceDatabase(selectedFile);
            finish();
        }
    }

    /**********************************************************************************************
     *  Function: onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Runs only on recreation. It restores the pick here because onActivityResult is delivered
        // after onCreate, so the field must already be set when the confirmation result arrives.
        if ( savedInstanceState!=null )
            selectedFile = (File) savedInstanceState.getSerializable("selectedFile");
        setContentView(R.layout.dialog_import_backup);

        // create ChooseFile button
        View button = findViewById(R.id.ChooseFileButton);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // When the permission is missing, the click stops here; the chooser is then opened
                // from onRequestPermissionsResult.
                if ( !SyncHelper.checkAndRequestPermissions(BackupImportDialog.this, RequestCode.PermissionImportBackup, Manifest.permission.WRITE_EXTERNAL_STORAGE) )
                    return;

                ChooseFile.startChooser(BackupImportDialog.this, ChooseFile.FileMode.CopyDatabase, "");
            }
        });

        // create File selection list
        final BackupFileAdapter adapter = new BackupFileAdapter();
        ListView listView1 = (ListView) findViewById(R.id.ListView);
        listView1.setAdapter(adapter);
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // The file is stored before the alert is shown, so the later positive result
                // replaces the database with this exact row.
                selectedFile = (File) adapter.getItem(position);
                // RequestCode.Import ties the alert's answer to the check in onActivityResult.
                CustomAlertDialog.showAlertResources(BackupImportDialog.this, R.string.label_import_title, R.string.label_import_question, RequestCode.Import, false, true, true);
            }
        });
    }

    /**********************************************************************************************
     *  Function: onRequestPermissionsResult
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Matches only the code used by the chooser button. The permission is re-checked instead
        // of reading grantResults, so if it is denied, nothing opens.
        if ( requestCode==RequestCode.PermissionImportBackup.ordinal() )
        {
            if ( SyncHelper.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) )
                ChooseFile.startChooser(BackupImportDialog.this, ChooseFile.FileMode.CopyDatabase, "");
        }
    }
}
