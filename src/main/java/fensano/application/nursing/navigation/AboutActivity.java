/*
 * Shows the about page with the app version and two maintenance tools: a validation check that
 * scans every profile's entries of five categories and offers to delete the invalid ones, and a
 * log export. Long-pressing the title opens a debug dialog. The result code that dialog returns is
 * handled in onActivityResult and picks a database dump, a log send or a folder export. The
 * entries list is filled by the validation click and read again when the delete confirmation
 * returns, so a confirmation always acts on the most recent scan.
 */
package fensano.application.nursing.navigation;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.base.PageSubActivity;
import app.base.RequestCode;
import app.base.UiEvent;
import app.data.DatabaseRegistry;
import app.data2.MainDatabase;
import app.entry.Entry;
import app.entry.EntryCategory;
import app.entry.NoteEntry;
import app.ui.icons.ThemeManager;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.layout.DebugDialog;
import fensano.library.utilities.dialog.CustomAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends PageSubActivity {

  /**
   * Invalid entries found by the latest validation check. The click handler fills this list and
   * the Delete confirmation in onActivityResult consumes it.
   */
  private List<Entry> entries=new ArrayList<>();

  @Override
  protected void initLayout(FrameLayout dst, TextView title) {
    title.setText(R.string.label_about);
    ThemeManager.getInstance().inflateLayout(R.layout.dialog_about,dst,true);

    // If the package lookup throws, pInfo stays null and the headline shows the label with an
    // empty version. Otherwise the version reads as versionName followed by versionCode in
    // parentheses.
    PackageInfo pInfo=null;
    try {
      pInfo = MyApplication.getAppContext().getPackageManager().getPackageInfo(MyApplication.getAppContext().getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    String version="";
    if (pInfo!=null) {
        version = pInfo.versionName +" ("+pInfo.versionCode+")";
    }
    String text = getResources().getString(R.string.label_about_headline)+" "+version;
    TextView view = findViewById(R.id.AboutHeadline);
    view.setText(text);

    title.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        DebugDialog.startDebugDialog(AboutActivity.this,RequestCode.DebugDialog);
        return true;
      }
    });

    findViewById(R.id.ValdiationCheck).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Cleared first so a repeated check cannot delete entries left over from an earlier scan.
        entries.clear();
        MainDatabase database = DatabaseRegistry.getInstance().getDatabase();
        List<NoteEntry> profiles = database.getAllProfiles();
        for (NoteEntry profile:profiles) {
          // Only these five categories are checked, so invalid entries of any other category never
          // reach the list.
          List<Entry> feeds = DatabaseRegistry.getInstance().getAggregator().getSortedEntries(profile.getId(), new EntryCategory[]{EntryCategory.Food, EntryCategory.Sleeping, EntryCategory.Pumping, EntryCategory.Event,EntryCategory.Measurement});
          for (Entry entry:feeds) {
            if (!entry.isValid()) {
              entries.add(entry);
            }
          }
        }

        // With nothing invalid, a plain info alert with RequestCode.Undefined is shown, so its
        // answer triggers no deletion.
        if (entries.size()==0) {
          CustomAlertDialog.showAlertResources(AboutActivity.this,R.string.label_info,R.string.label_entries_ok,RequestCode.Undefined,true,false,false);
        } else {
          String message = getResources().getString(R.string.label_invalid_entry) + "\n";
          for (Entry entry : entries) {
            message += "\n" + entry.getLabel();
          }
          // RequestCode.Delete routes a positive answer to the deletion branch of
          // onActivityResult.
          CustomAlertDialog.showAlertWithMessage(AboutActivity.this, R.string.label_info, message, RequestCode.Delete, false, true, true);
        }
      }
    });

    findViewById(R.id.ExportLogfile).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        MainDatabase repository = DatabaseRegistry.getInstance().getDatabase();
        repository.sendDebugLog(AboutActivity.this,"Log");
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Each debug-dialog button arrives as its own UiEvent result code. Cancel closes this page
    // itself rather than just the dialog.
    if  (requestCode==RequestCode.DebugDialog.ordinal()) {
      if (resultCode == UiEvent.Cancel_Pressed.ordinal()) {
        finish();
      } else if (resultCode == UiEvent.Dump_Pressed.ordinal()) {
        MainDatabase repository = DatabaseRegistry.getInstance().getDatabase();
        repository.sendDatabaseDump(this);
      } else if (resultCode == UiEvent.SendLogfile_Pressed.ordinal()) {
        MainDatabase repository = DatabaseRegistry.getInstance().getDatabase();
        repository.sendDebugLog(this,"Log");
      } else if (resultCode == UiEvent.SendSyncLogfile_Pressed.ordinal()) {
        MainDatabase repository = DatabaseRegistry.getInstance().getDatabase();
        repository.sendDebugLog(this,"SyncLog");
      }else if (resultCode == UiEvent.CopyDatabase_Pressed.ordinal()) {
        MainDatabase repository = DatabaseRegistry.getInstance().getDatabase();
        repository.exportPublicFolder(this);
      }

    } else if ((requestCode==RequestCode.Delete.ordinal()) && (resultCode==UiEvent.Positive_Pressed.ordinal())) {
      // The list mixes categories, so each entry is removed through the record database for its
      // own type's category.
      for (Entry entry:entries) {
        DatabaseRegistry.getInstance().getRecordDatabase(entry.getType().getCategory()).removeEntry(entry.getId(),entry.getType());
      }
    }
  }

}
