/*
 * Adds a comment to the currently selected entry. It first opens a text-attribute editor, then,
 * when the editor returns Ok_Pressed, passes the editor's "Value" extra to addComment on the base
 * database of the first selected entry's category. Any other result just closes this activity.
 */
package fensano.application.nursing.actions;

import android.content.Intent;
import android.os.Bundle;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.edit.ChangeTextAttributeActivity;

import java.util.Set;

import selection.SelectionManager;

import app.base.DbActivity;
import app.base.RequestCode;
import app.base.UiEvent;
import app.activity.BaseActivity;
import app.data.DatabaseRegistry;
import app.entry.Entry;
import app.entry.EntryType;
import app.list.SearchableListAdapter;

/**
 * Create a new comment (or from a quick action)
 */
public class NewCommentActivity extends DbActivity {

    /**
     * Add fast comment to selected entry (quick action).
     *
     */
    public static void startNewComment(BaseActivity activity, EntryType type) {
        Intent intent = new Intent(activity, NewCommentActivity.class);
        intent.putExtra("EntryType", type.getCode());
        activity.startActivityForResultCode(intent, RequestCode.Undefined);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == UiEvent.Ok_Pressed.ordinal()) {
            // change selected comment
            String value = data.getStringExtra("Value");
            Set<Entry> entries = SelectionManager.getInstance().getSelected();
            // Only one entry receives the comment, the first one the selection set's iterator
            // yields, and with an empty selection nothing is saved.
            if (entries.size() > 0) {
                Entry entry = entries.iterator().next();
                DatabaseRegistry.getInstance().getBaseDatabase(entry.getType().getCategory()).addComment(entry.getAmount(), value, true, true);
            }
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Edit text attribute
        EntryType entryType = EntryType.fromCode(getIntent().getIntExtra("EntryType", EntryType.Undefined.getCode()));

        // The editor is opened with the comment label and an empty starting text; its result
        // arrives in onActivityResult, which then finishes this activity.
        ChangeTextAttributeActivity.start(this, entryType, getResources().getString(R.string.label_comment), "", SearchableListAdapter.MODE_SEARCH);
    }
}
