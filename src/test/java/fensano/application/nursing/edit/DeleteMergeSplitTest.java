/*
 * Builds three feeding groups by long-pressing a side button and saving each time. It then uses
 * list selection to merge two groups, to split one child back out, and to delete a selected row,
 * and finally deletes an entry from its editor. After each step it counts distinct group ids, Meal
 * rows or stored entries. Each long press is followed by a 500 ms wait, so the selection buttons
 * exist before they are looked up.
 */
package fensano.application.nursing.edit;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.view.View;
import android.view.ViewGroup;

import app.data.DatabaseRegistry;
import app.entry.Entry;
import app.entry.EntryCategory;

import fensano.application.nursing.AppStart;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import fensano.application.nursing.FreshInstall;

@RunWith(FreshInstall.class)
public class DeleteMergeSplitTest {
    private final AppStart device = new AppStart();

    private List<Entry> stored() {
        return DatabaseRegistry.getInstance().getRecordDatabase(EntryCategory.Food).getEntries(SessionManager.getInstance().getCurrentProfileId());
    }

    /**
     * Entries carry their group id in getAmount, so the number of distinct values is the number of
     * groups. For example, three entries holding ids 5, 5 and 7 give 2.
     */
    private int groups() {
        Set<Long> groups = new HashSet<>();
        for (Entry entry : stored()) {
            groups.add(entry.getAmount());
        }
        return groups.size();
    }

    private int meals() {
        // Counts every row of the Meal table. After the merge it is expected to match the group
        // count of 2.
        return DatabaseRegistry.getInstance().getDatabase().queryRaw("SELECT Id FROM Meal").getCount();
    }

    private View rowView(int position) {
        return Screens.row(device, R.id.Main_EntryListView, position).findViewById(R.id.OuterView);
    }

    private void select(View view) {
        view.performLongClick();
        device.idle(500);
    }

    private void selectionAction(int index) {
        ViewGroup actions = (ViewGroup) device.top().findViewById(R.id.SelectionButtonLayout);
        // A negative index counts from the end of the button row. With 4 buttons, -1 picks index
        // 3, the last one.
        Screens.click(device, actions.getChildAt(index < 0 ? actions.getChildCount() + index : index));
    }

    @Test
    public void groupsMergeAndSplitAndEntriesAreDeleted() {
        device.firstStart();
        for (int id : new int[]{R.id.Food_StartLeftButton, R.id.Food_StartRightButton, R.id.Food_StartLeftButton}) {
            Screens.longClick(device, id);
            device.click(R.id.Button_Save_New_Composite);
        }
        select(rowView(0));
        select(rowView(1));
        selectionAction(0);
        assertEquals(2, groups());
        assertEquals(2, meals());

        // The detail view of row 0 holds that group's child entries. Selecting one child and
        // taking action 0 splits it out, which raises the group count to 3.
        ViewGroup children = (ViewGroup) Screens.row(device, R.id.Main_EntryListView, 0).findViewById(R.id.DetailView);
        select(children.getChildAt(0));
        selectionAction(0);
        assertEquals(3, groups());

        select(rowView(0));
        // The last selection action asks for confirmation; Button_Positive accepts, and one of the
        // three entries is removed.
        selectionAction(-1);
        device.click(R.id.Button_Positive);
        assertEquals(2, stored().size());

        Screens.click(device, rowView(0));
        // Action-bar button 1 in the entry editor deletes the open entry after the same
        // confirmation, leaving one entry.
        Screens.child(device, R.id.ActionBarButtonPanel, 1);
        device.click(R.id.Button_Positive);
        assertEquals(1, stored().size());
    }
}
