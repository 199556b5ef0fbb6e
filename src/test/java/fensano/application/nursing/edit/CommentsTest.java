/*
 * Drives the screens as a user would. It adds, edits and deletes comments in the editor of a new
 * feeding group and saves, then saves a second group without comments. It then gives one group the
 * comment "hungry" through list selection, and removes the first group's comment in its editor.
 * Afterwards it gathers the linked comment texts of every stored food entry and expects only
 * "hungry". Finally it opens the comment list in the settings, expects one row there and taps its
 * visibility button. The first tap on the comment button shows an upgrade screen, which is closed
 * before the second tap reaches the text editor.
 */
package fensano.application.nursing.edit;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.data.DatabaseRegistry;
import app.data2.CompositeStore;
import app.entry.EntryCategory;
import app.entry.Identity;

import fensano.application.nursing.AppStart;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.activities.edit.ChangeTextAttributeActivity;
import fensano.application.nursing.activities.edit.EditCommentsActivity;
import fensano.application.nursing.billing.UpgradeCommentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import fensano.application.nursing.FreshInstall;

@RunWith(FreshInstall.class)
public class CommentsTest {
    private final AppStart device = new AppStart();

    /**
     * Collects each comment's key in list order, so the result can be compared with a plain list
     * of strings.
     */
    private static List<String> texts(List<Identity> comments) {
        List<String> texts = new ArrayList<>();
        for (Identity comment : comments) {
            texts.add(comment.getKey());
        }
        return texts;
    }

    /** The row of the editor's comment panel at index. */
    private View unsaved(int index) {
        // Looks the panel up on the current top screen at each call, so rows are found afresh
        // after adds and deletes.
        return ((ViewGroup) device.top().findViewById(R.id.CommentPanel)).getChildAt(index);
    }

    @Test
    public void commentsAddedEditedAndRemovedAreStoredAndListed() {
        device.firstStart();
        Screens.longClick(device, R.id.Food_StartLeftButton);
        Screens.child(device, R.id.ActionBarButtonPanel, 0);
        // The first attempt to add a comment is expected to land on the upgrade screen instead of
        // the editor.
        device.top(UpgradeCommentActivity.class);
        device.click(R.id.Button_Upgrade_Close);
        Screens.child(device, R.id.ActionBarButtonPanel, 0);
        device.top(ChangeTextAttributeActivity.class);
        Screens.type(device, R.id.ValueView, "sleepy");
        device.click(R.id.Button_OK);
        Screens.child(device, R.id.ActionBarButtonPanel, 0);
        Screens.type(device, R.id.ValueView, "burped twice");
        device.click(R.id.Button_OK);
        // Tapping the text of row 1 reopens its editor, and the new text replaces "burped twice".
        Screens.click(device, unsaved(1).findViewById(R.id.CommentText));
        Screens.type(device, R.id.ValueView, "burped three times");
        device.click(R.id.Button_OK);
        assertEquals("sleepy", ((TextView) unsaved(0).findViewById(R.id.CommentText)).getText().toString());
        assertEquals("burped three times", ((TextView) unsaved(1).findViewById(R.id.CommentText)).getText().toString());
        // Deleting row 1 leaves only "sleepy", so the next click by id reaches that one remaining
        // row.
        Screens.click(device, unsaved(1).findViewById(R.id.DeleteButton));
        assertEquals(1, ((ViewGroup) device.top().findViewById(R.id.CommentPanel)).getChildCount());
        device.click(R.id.CommentText);
        Screens.type(device, R.id.ValueView, "very sleepy");
        device.click(R.id.Button_OK);
        device.click(R.id.Button_Save_New_Composite);

        Screens.longClick(device, R.id.Food_StartRightButton);
        device.click(R.id.Button_Save_New_Composite);
        // Long-pressing a row enters selection mode. The wait lets the selection buttons appear
        // before child 1 is tapped to add "hungry".
        Screens.row(device, R.id.Main_EntryListView, 0).findViewById(R.id.OuterView).performLongClick();
        device.idle(500);
        Screens.child(device, R.id.SelectionButtonLayout, 1);
        Screens.type(device, R.id.ValueView, "hungry");
        device.click(R.id.Button_OK);
        // Opens the first group's editor and deletes its only comment, "very sleepy", before
        // saving.
        Screens.click(device, Screens.row(device, R.id.Main_EntryListView, 1).findViewById(R.id.OuterView));
        device.click(R.id.DeleteButton);
        device.click(R.id.Button_Save);

        CompositeStore store = DatabaseRegistry.getInstance().getBaseDatabase(EntryCategory.Food);
        long profile = SessionManager.getInstance().getCurrentProfileId();
        List<String> stored = new ArrayList<>();
        for (app.entry.Entry entry : DatabaseRegistry.getInstance().getRecordDatabase(EntryCategory.Food).getEntries(profile)) {
            stored.addAll(texts(store.getLinkedComments(entry.getAmount())));
        }
        // Texts are gathered across all stored food entries, so a single "hungry" means the
        // deleted comment is no longer linked anywhere.
        assertEquals(List.of("hungry"), stored);

        Screens.leftMenu(device, 2);
        Screens.option(device, 1);
        Screens.option(device, 2);
        device.top(EditCommentsActivity.class);
        assertEquals(1, Screens.count(device, R.id.MainView));
        Screens.click(device, Screens.row(device, R.id.MainView, 0).findViewById(R.id.VisibilityButton));
        // After the visibility tap, the first comment returned for false is expected to report
        // isSynced as false.
        assertEquals(false, store.getComments(false).get(0).isSynced());
    }
}
