/*
 * Lets the user browse folders and pick a file, either as the target for copying a shared content
 * URI or as a source to import. The launch intent carries the mode as a number, an ending for the
 * suggested export name and an optional source URI. initLayout reads these, fills the list from
 * FileListAdapter, and hides the name field and buttons outside Save mode. Tapping an entry moves
 * up a folder, opens a folder or selects a file. Confirmation dialogs and child screens report
 * back through onActivityResult, which passes the File kept in selectedFile to exportFile or
 * importFile.
 */
package fensano.library.utilities.filedialog;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.services.CopyDatabaseService;
import fensano.library.utilities.dialog.CustomAlertDialog;

import java.io.File;
import java.io.IOException;

import app.activity.BaseActivity;
import app.base.PageSubActivity;
import app.base.RequestCode;
import app.base.UiEvent;
import app.data.DatabaseRegistry;
import app.data2.MainDatabase;
import app.entry.EntryListener;
import filedialog.FileListAdapter;
import app.text.ExportImportManager;
import app.util2.AppLogger;
import app.util2.FileHelper;

public class ChooseFile extends PageSubActivity
{
    // CONSTANTS
    public static enum FileMode
    {
        /**
         * The intent carries the constant's ordinal and forOrdinal maps it back, so the order here
         * decides the meaning: 2 gives CopyDatabase and 4 gives CopyDatabaseOrLoad.
         */
        Save, Load, CopyDatabase, Undefined, CopyDatabaseOrLoad;

        /**
         * Linear search over values(); an ordinal outside 0..4, such as -1 or 7, returns Undefined
         * instead of throwing.
         */
        public static FileMode forOrdinal(final int ordinal)
        {
            for (final FileMode e : values())
            {
                if (e.ordinal() == ordinal)
                    return e;
            }
            return Undefined;
        }
    }

    // MEMBERS
    private MainDatabase dataManager = DatabaseRegistry.getInstance().getDatabase();
    /**
     * Set by a tapped list entry or by saveFile, then read again in onActivityResult once a
     * confirmation dialog returns, so it must still name the chosen file at that point.
     */
    private File selectedFile = null;
    private FileListAdapter fileAdapter = null;
    /**
     * Load is only the default before initLayout replaces it with the mode from the intent.
     */
    private FileMode mode = FileMode.Load;
    /**
     * Source of the export copy; stays null when the intent has no "SrcUri" extra, as with
     * startChooser.
     */
    private Uri srcUri = null;
    private String fileEnding = "";

    /**
     * Replaces any existing target only after the copy succeeded. Overwriting was already confirmed
     * in saveFile or was not needed.
     */
    private void exportFile(final File file)
    {
        File tempFile = null;

        try
        {
            // The temporary file is created in the target's own folder, so the final rename stays
            // within one directory.
            tempFile = File.createTempFile("export", ".tmp", file.getParentFile());
            FileHelper.copyUriToFile(srcUri, tempFile);
            // renameTo reports failure by returning false, not by throwing, so the failure is
            // turned into an IOException to reach the same cleanup and alert.
            if (!tempFile.renameTo(file))
                throw new IOException("Rename failed: " + tempFile);
        } catch (final Exception e)
        {
            // tempFile is still null when createTempFile itself failed, for example when the
            // parent folder is not writable, so there is nothing to delete.
            if (tempFile != null)
                tempFile.delete();
            AppLogger.logError("ChooseFile", "ExportFailed: " + srcUri + " - " + file + ": " + e.getLocalizedMessage());
            CustomAlertDialog.showAlertResources(this, R.string.label_error, R.string.label_error_export_failed, RequestCode.Undefined, true, false, false);
        }

        // Reached on success and after the error alert alike, so the screen always closes after an
        // export attempt.
        finish();
    }

    private void importFile(final File file)
    {
        // Only CopyDatabaseOrLoad picks the action from the name ending: "list.csv" gives Load,
        // "backup.nursing" gives CopyDatabase, and any other name returns without importing. The
        // check is case-sensitive, so "LIST.CSV" matches neither.
        FileMode finalMode = mode;

        if (mode == FileMode.CopyDatabaseOrLoad)
        {
            if (file.getName().endsWith(".csv"))
                finalMode = FileMode.Load;
            else if (file.getName().endsWith(".nursing"))
                finalMode = FileMode.CopyDatabase;
            else
            {
                // Not supported
                return;
            }
        }

        if (finalMode == FileMode.Load)
        {
            // ProgressbarDialog is started with CloseAndUpdate, so when it finishes,
            // onActivityResult notifies listeners and closes this screen.
            ExportImportManager.getInstance().importFile(file, this);
            // Show waiting dialog
            ProgressbarDialog.start(this, ProgressbarDialog.TransferType.Import, "", "", "", RequestCode.CloseAndUpdate);
        } else if (finalMode == FileMode.CopyDatabase)
            CopyDatabaseService.replaceDatabase(file);
    }

    private void showFileName(final File file)
    {
        final EditText fileView = (EditText) findViewById(R.id.FilenameView);

        // The name is padded with a space on each side; saveFile trims the field before using it.
        fileView.setText(" " + file.getName() + " ");
    }

    /**
     * Packs the mode as its ordinal, the file ending and, when given, the source URI into extras,
     * then starts the chooser with RequestCode.Undefined.
     */
    public static void startWithUri(final BaseActivity context, final FileMode mode, final String fileEnding, final Uri uri)
    {
        final Intent intent = new Intent(context, ChooseFile.class);
        intent.putExtra("Type", mode.ordinal());
        intent.putExtra("FileEnding", fileEnding);
        if (uri != null)
            intent.putExtra("SrcUri", uri);
        context.startActivityForResultCode(intent, RequestCode.Undefined);
    }

    private void showFolderName(final String folder)
    {
        final TextView folderView = (TextView) findViewById(R.id.FolderView);

        folderView.setText(" " + folder + " ");
    }

    @Override
    protected void initLayout(final FrameLayout contentView, final TextView titleView)
    {
        final Intent intent = getIntent();
        srcUri = intent.getParcelableExtra("SrcUri");
        fileEnding = intent.getStringExtra("FileEnding");

        // A missing "Type" extra falls back to Load.
        mode = FileMode.forOrdinal(intent.getIntExtra("Type", FileMode.Load.ordinal()));
        // The title reads Export only in Save mode; every other mode, Undefined included, is
        // titled Import.
        addLayoutItemById(contentView, titleView, R.layout.filedialog_choose, (mode == FileMode.Save) ? R.string.label_export : R.string.label_import);

        try
        {
            // If the adapter cannot be built, the error is shown and the screen finishes before
            // any view is wired.
            fileAdapter = new FileListAdapter();
        } catch (final Exception e)
        {
            CustomAlertDialog.showError(this, e.getMessage());
            finish();
            return;
        }

        final ListView listView = (ListView) findViewById(R.id.FileView);
        listView.setAdapter(fileAdapter);
        // The folder label is more than display: saveFile reads the target folder back from this
        // TextView.
        showFolderName(fileAdapter.getCurrentPath());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
            {
                // A null item is handled as the step up to the parent folder.
                selectedFile = (File) fileAdapter.getItem(position);

                if (selectedFile == null)
                {
                    try
                    {
                        fileAdapter.goUp();
                    } catch (final Exception e)
                    {
                        CustomAlertDialog.showError(ChooseFile.this, e.getMessage());
                        finish();
                        return;
                    }
                    showFolderName(fileAdapter.getCurrentPath());
                } else if (!selectedFile.isFile())
                {
                    try
                    {
                        fileAdapter.setCurrentDir(selectedFile);
                    } catch (final Exception e)
                    {
                        CustomAlertDialog.showError(ChooseFile.this, e.getMessage());
                        finish();
                        return;
                    }
                    showFolderName(fileAdapter.getCurrentPath());
                } else
                    {
                    // In Save mode a tapped file only fills the name field, so pressing OK then
                    // asks whether to overwrite it. In the three import modes a tap asks for
                    // import confirmation, and Undefined ignores the tap.
                    if (mode == FileMode.Save)
                        showFileName(selectedFile);
                    else if (mode == FileMode.Load || mode == FileMode.CopyDatabase || mode == FileMode.CopyDatabaseOrLoad)
                        confirmImport(selectedFile);
                }
            }
        });

        findViewById(R.id.Button_OK).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // OK acts only in Save mode; in the import modes the button row is hidden below.
                if (mode == FileMode.Save)
                    saveFile();
            }
        });

        if (mode == FileMode.Load || mode == FileMode.CopyDatabase || mode == FileMode.CopyDatabaseOrLoad)
            findViewById(R.id.ButtonsView).setVisibility(View.GONE);

        final EditText filenameView = (EditText) findViewById(R.id.FilenameView);
        // The suggested export name is built from fileEnding, which is null when the "FileEnding"
        // extra was absent.
        filenameView.setText(FileHelper.buildExportFileName(fileEnding));

        if (mode == FileMode.Load || mode == FileMode.CopyDatabase || mode == FileMode.CopyDatabaseOrLoad)
            filenameView.setVisibility(View.GONE);

        if (mode == FileMode.Save)
        {
            // The folder button appears only in Save mode. NewFolderDialog returns with
            // RequestCode.NewFolder, which makes onActivityResult reload the list.
            addActionBarButton(R.drawable.ic_action_folder, new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    NewFolderDialog.startForFolder(ChooseFile.this, fileAdapter.getCurrentPath());
                }
            });
        }
    }

    public void confirmImport(final File file)
    {
        // A file that no longer exists is ignored without a message. The dialog's answer returns
        // as RequestCode.Import.
        if (!file.exists())
            return;

        CustomAlertDialog.showAlertResources(this, R.string.label_import_title, R.string.label_import_question, RequestCode.Import, false, true, true);
    }

    public void saveFile()
    {
        final TextView folderView = (TextView) findViewById(R.id.FolderView);
        // The folder path comes from the label text, trimmed of the spaces that showFolderName
        // adds. If the folder no longer exists, OK does nothing.
        final File folder = new File(folderView.getText().toString().trim());

        if (!folder.exists())
            return;

        final EditText filenameView = (EditText) findViewById(R.id.FilenameView);
        final String filename = filenameView.getText().toString().trim();

        // An empty or all-space name shows an error instead of exporting.
        if (filename.length() == 0)
        {
            CustomAlertDialog.showErrorResource(this, R.string.label_error_no_filename);
            return;
        }

        selectedFile = new File(folder, filename);
        // An existing target needs confirmation first; a positive answer comes back as
        // RequestCode.Export and only then reaches exportFile.
        if (selectedFile.exists())
            CustomAlertDialog.showAlertResources(this, R.string.label_export_title, R.string.label_export_question, RequestCode.Export, false, true, true);
        else
            exportFile(selectedFile);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Export and Import act only on Positive_Pressed, while Close, CloseAndUpdate and
        // NewFolder act whatever the result code.
        if (requestCode == RequestCode.Export.ordinal() && resultCode == UiEvent.Positive_Pressed.ordinal())
            exportFile(selectedFile);
        else if (requestCode == RequestCode.Import.ordinal() && resultCode == UiEvent.Positive_Pressed.ordinal())
            importFile(selectedFile);
        else if (requestCode == RequestCode.Close.ordinal())
            finish();
        else if (requestCode == RequestCode.CloseAndUpdate.ordinal())
        {
            // Listeners hear FoodEntryChanged before the screen closes, so views showing entries
            // can refresh after an import.
            dataManager.notifyListeners(EntryListener.EntryChange.FoodEntryChanged);
            finish();
        } else if (requestCode == RequestCode.NewFolder.ordinal())
        {
            try
            {
                // The list is reloaded after the new-folder dialog closes by either button; a
                // reload failure ends the screen.
                fileAdapter.reload();
            } catch (final Exception e)
            {
                CustomAlertDialog.showError(this, e.getMessage());
                finish();
            }
        }
    }

    /**
     * Same as startWithUri with no source URI.
     */
    public static void startChooser(final BaseActivity context, final FileMode mode, final String fileEnding)
    {
        startWithUri(context, mode, fileEnding, null);
    }
}
