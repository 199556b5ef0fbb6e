/*
 * Offers two menu entries on one page. Export asks the current database to send an export file.
 * Import needs write-external-storage permission and then opens the file chooser in
 * CopyDatabaseOrLoad mode. When the permission has to be requested first,
 * onRequestPermissionsResult opens the chooser once it is granted.
 */
package fensano.application.nursing.navigation.options;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.base.PageSubActivity;
import app.base.RequestCode;
import app.data.DatabaseRegistry;
import fensano.application.nursing.R;
import fensano.library.utilities.filedialog.ChooseFile;
import sync.SyncHelper;

/**
 * Activity for exporting / importing database
 */
public class DataMigrationActivity extends PageSubActivity
{
    public static void start(BaseActivity context)
    {
        Intent intent = new Intent(context, DataMigrationActivity.class);
        // Started with RequestCode.Undefined; the opener receives no specific request code back.
        context.startActivityForResultCode(intent, RequestCode.Undefined);
    }

    /***********************************************************************************************
     *  Function: setupPage
     */
    @Override
    protected void initLayout(FrameLayout contentLayout, TextView titleTextView)
    {
        // add Export Import panel
        View root = addLayoutItemById(contentLayout, titleTextView, R.layout.menu_panel, R.string.label_export);
        // MenuLayout is found inside the inflated panel, and both entries are added to it in
        // display order.
        LinearLayout menuLayout = (LinearLayout) root.findViewById(R.id.MenuLayout);
        // Export runs no permission check before sending the file.
        addMenuItemTwoLines(menuLayout, getString(R.string.label_export), getString(R.string.label_export_database_description)             , new View.OnClickListener() {@Override public void onClick(View v) {   DatabaseRegistry.getInstance().getDatabase().sendExportFile(DataMigrationActivity.this);  }   });
        addMenuItemTwoLines(menuLayout, getString(R.string.label_import), getString(R.string.label_import_database_description)             , new View.OnClickListener() { @Override public void onClick(View v)
        {
            // When the permission is missing, the tap stops here and onRequestPermissionsResult
            // continues the flow.
            if ( !SyncHelper.checkAndRequestPermissions(DataMigrationActivity.this, RequestCode.PermissionImport, Manifest.permission.WRITE_EXTERNAL_STORAGE) )
                return;

            ChooseFile.startChooser(DataMigrationActivity.this, ChooseFile.FileMode.CopyDatabaseOrLoad, "");
        }});
    }

    /**********************************************************************************************
     *  Function: onRequestPermissionsResult
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionImport keeps this flow apart from the backup dialog, which uses
        // PermissionImportBackup. The permission is re-checked, so if it is denied, no chooser
        // opens.
        if ( requestCode==RequestCode.PermissionImport.ordinal() )
        {
            if ( SyncHelper.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) )
                ChooseFile.startChooser(DataMigrationActivity.this, ChooseFile.FileMode.CopyDatabaseOrLoad, "");
        }
    }
}
