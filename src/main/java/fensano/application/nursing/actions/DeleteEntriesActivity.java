/*
 * Confirms and deletes a set of entries chosen in one of three ways: a single entry id from the
 * intent, the children of a composite, or the global selection. onCreate resolves that set into
 * selectedEntries, builds a message listing each entry's label and shows a confirmation dialog on
 * this activity. The dialog's answer comes back through onActivityResult, which removes the
 * non-composite entries from their category's store and reports Ok_Pressed or Cancel_Pressed to
 * the caller.
 */
package fensano.application.nursing.actions;

import android.content.Intent;
import android.os.Bundle;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.library.utilities.dialog.CustomAlertDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import selection.SelectionManager;

import app.activity.BaseActivity;
import app.base.RequestCode;
import app.base.UiEvent;
import app.data.DatabaseRegistry;
import app.entry.CompositeEntry;
import app.entry.Entry;
import app.entry.EntryCategory;
import app.entry.EntryStore;
import app.entry.EntryType;

/**
 * Delete selected records.
 */
public class DeleteEntriesActivity extends CustomAlertDialog {

    /** Records to delete. */
    private Set<Entry> selectedEntries  = null;

    /**
     * Delete selected entries.
     */
    public static void start(BaseActivity activity) {
        activity.startActivityForResultCode(new Intent(activity, DeleteEntriesActivity.class), RequestCode.Undefined);
    }

    /**
     * Delete entries that are part of a composite.
     */
    public static void startForComposite(BaseActivity activity, long id, EntryCategory category, RequestCode requestCode) {
        // The composite id and its category code are read back in onCreate, where the -1 default
        // means no composite was given.
        Intent intent = new Intent(activity, DeleteEntriesActivity.class);
        intent.putExtra("CompositeId", id);
        intent.putExtra("MainType", category.getCode());
        activity.startActivityForResultCode(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The dialog reports its button as a UiEvent ordinal, and any result other than
        // Positive_Pressed is reported back as cancel.
        if (resultCode == UiEvent.Positive_Pressed.ordinal()) {

            // delete
            List<Entry> entryList = new ArrayList<Entry>(selectedEntries);

            // clear global selection
            SelectionManager.getInstance().clearSelection();

            // Composite entries are skipped, and each plain entry is removed through the record
            // store of its own category.
            for (Entry entry : entryList) {
                // ignore composite entries
                if (entry.getType().isComposite()) {
                    continue;
                }
                EntryStore store = DatabaseRegistry.getInstance().getRecordDatabase(entry.getType().getCategory());
                store.removeEntry(entry.getId(), entry.getType());
            }
            finishWithResult(UiEvent.Ok_Pressed);
        }
        else {
            finishWithResult(UiEvent.Cancel_Pressed);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // check if single entry is selected
        long entryId = getIntent().getLongExtra("EntryId", -1);

        long compositeId = getIntent().getLongExtra("CompositeId", -1);

        // Ids below zero mean the extra was absent, so a single entry id wins over a composite id,
        // and the global selection is used only when neither is set.
        if (entryId >= 0) {
            EntryType type = EntryType.fromCode(getIntent().getIntExtra("EntryType", EntryType.Undefined.getCode()));
            EntryStore store = DatabaseRegistry.getInstance().getRecordDatabase(type.getCategory());
            selectedEntries = new HashSet<Entry>();
            selectedEntries.add(store.getEntry(entryId, type));
        }
        else if (compositeId >= 0) {
            EntryCategory category = EntryCategory.fromCode(getIntent().getIntExtra("MainType", EntryCategory.Undefined.getCode()));
            CompositeEntry composite = DatabaseRegistry.getInstance().getBaseDatabase(category).loadComposite(compositeId);
            selectedEntries = new HashSet<Entry>();
            for (Entry entry : composite.getChildren()) {
                selectedEntries.add(entry);
            }
        }
        else {
            selectedEntries = SelectionManager.getInstance().getSelected();
        }

        // nothing to delete
        if (selectedEntries.isEmpty()) {
            // With an empty set no dialog is shown: the caller gets Cancel_Pressed, and the early
            // return skips the message building.
            finishWithResult(UiEvent.Cancel_Pressed);
            finish();
            return;
        }

        // build message
        String message = MyApplication.getAppContext().getResources().getString(R.string.label_delete_text) + "\n\n";

        // concatenate message
        for (Entry baseEntry : selectedEntries) {
            EntryStore database = DatabaseRegistry.getInstance().getEntryDatabase(baseEntry.getType().getCategory());
            // Each label comes from a fresh load through the category's entry store. When that
            // store is null the entry from the set is used, and an entry the store can't find adds
            // no line.
            Entry entry = database != null ? database.getEntry(baseEntry.getId(), baseEntry.getType()) : baseEntry;
            if (entry != null) {
                message += entry.getLabel() + "\n";
            }
        }

        // show message
        CustomAlertDialog.showAlertWithMessage(this, R.string.label_delete, message, RequestCode.Delete, false, true, true);
    }
}
