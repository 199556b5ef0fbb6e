/*
 * Modal progress screen shown while ExportImportManager transfers data. onCreate registers the
 * screen with the manager, which then reports through updateProgress and postLabel, and onDestroy
 * unregisters it. At 100 the screen refreshes listeners on the UI thread, detaches from the
 * manager and finishes, handing the path, folder and MIME extras back to the caller. Back asks the
 * manager to confirm cancelling; a positive answer returns as CancelImportExport and requests a
 * stop.
 */
package fensano.library.utilities.filedialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;

import app.activity.BaseActivity;
import app.base.DbActivity;
import app.base.RequestCode;
import app.base.UiEvent;
import app.datahandler.DataManager;
import app.entry.EntryListener;
import app.text.ExportImportManager;
import app.pumping.widget.WidgetManager;

public class ProgressbarDialog extends DbActivity
{
    // CONSTANTS - INTERNAL
    public enum TransferType
    {
        Export, Import
    }

    // MEMBERS
    private String baseExportPath = "";
    private String folderName = "";
    private String mimeType = "text/csv";
    private ExportImportManager exportManager = ExportImportManager.getInstance();
    private ProgressBar progressBar = null;

    private synchronized void setLabel(final String label)
    {
        final TextView labelView = (TextView) findViewById(R.id.LabelView);
        labelView.setText(label);
        labelView.setVisibility(View.VISIBLE);
    }

    // PUBLIC
    public static void start(final BaseActivity context, final TransferType type, final String mimeType, final String baseExportPath, final String folderName, final RequestCode code)
    {
        final Intent intent = new Intent(context, ProgressbarDialog.class);
        intent.putExtra("BaseExportPath", baseExportPath);
        intent.putExtra("FolderName", folderName);
        intent.putExtra("MimeType", mimeType);
        intent.putExtra("Type", type);
        context.startActivityForResultCode(intent, code);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // The cancel confirmation is handled here and deliberately not passed on to the base
        // class.
        if (requestCode == RequestCode.CancelImportExport.ordinal())
        {
            if (resultCode == UiEvent.Positive_Pressed.ordinal())
                ExportImportManager.getInstance().requestStop();
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_progressbar);

        progressBar = findViewById(R.id.ProgressBar);
        exportManager.setProgressbarDialog(this);

        final Intent intent = getIntent();
        baseExportPath = intent.getStringExtra("BaseExportPath");
        folderName = intent.getStringExtra("FolderName");
        mimeType = intent.getStringExtra("MimeType");

        // Touches outside the dialog do not close it, so only completion or a confirmed cancel
        // ends it.
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void onDestroy()
    {
        exportManager.setProgressbarDialog(null);
        super.onDestroy();
    }

    public synchronized void updateProgress(final int progress)
    {
        // Any value of 100 or more counts as done; for example both 100 and 120 finish the screen.
        if (progress >= 100)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // While the session is suppressed, the first profile becomes current, widgets
                    // are reset and the flag is cleared before listeners are told.
                    if (SessionManager.getInstance().isSuppressed())
                    {
                        DataManager.getInstance().setProfile(database.getFirstProfile(false));
                        WidgetManager.getInstance().resetAllWidgets();
                        SessionManager.getInstance().setSuppressed(false);
                    }

                    database.notifyListeners(EntryListener.EntryChange.ProfileStructureChanged);
                    database.notifyListeners(EntryListener.EntryChange.FoodEntryChanged);
                }
            });
            // Detaching here means the manager stops sending updates to this finishing screen.
            exportManager.setProgressbarDialog(null);

            final Intent intent = new Intent();
            intent.putExtra("BaseExportPath", baseExportPath);
            intent.putExtra("FolderName", folderName);
            intent.putExtra("MimeType", mimeType);
            // The result code is UiEvent.Undefined and the extras echo the values given to start,
            // which are empty strings when ChooseFile started the import.
            finishWithResultIntent(UiEvent.Undefined, intent);
            finish();
        }

        // Still runs on the completion path, so the bar shows the final value while the screen
        // closes.
        progressBar.setProgress(progress);
    }

    @Override
    public boolean isFullscreen()
    {
        return true;
    }

    @Override
    public void onBackPressed()
    {
        // Back does not close the screen directly; it only opens the cancel confirmation.
        exportManager.confirmCancel(this);
    }

    public void postLabel(final String label)
    {
        // Label changes are posted to the UI thread, so this method can be called from any thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                setLabel(label);
            }
        });
    }
}
