/*
 * Saves a feeding with the item "Banana", and chooses "Apple" in a second feeding that is closed
 * without saving. It then opens the item editor from the settings and expects two rows. The first
 * delete removes Apple, which has no feedings, so Banana moves to row 0. The second delete on
 * Banana, which is used, shows a dialog that back dismisses, keeping the item, and the visibility
 * button is then tapped. The store is left with Banana alone, whose getUnit is expected to be
 * SettingsBase.MODE_FIRST.
 */
package fensano.application.nursing.edit;

import static org.junit.Assert.assertEquals;

import java.util.List;

import app.data2.FoodStore;
import app.data2.SettingsBase;
import app.entry.Supplement;

import fensano.application.nursing.AppStart;
import fensano.application.nursing.R;
import fensano.application.nursing.activities.edit.EditItemsActivity;
import fensano.library.utilities.dialog.CustomAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import fensano.application.nursing.FreshInstall;

@RunWith(FreshInstall.class)
public class FoodItemsTest {
    private final AppStart device = new AppStart();

    /**
     * Types the item name, then the amount "1" on the next screen, leaving the feeding editor
     * open.
     */
    private void chooseItem(String name) {
        Screens.type(device, R.id.ValueView, name);
        device.click(R.id.Button_OK);
        Screens.type(device, R.id.ValueView, "1");
        device.click(R.id.Button_OK);
    }

    @Test
    public void unusedItemsAreDeletedUsedOnesKeptAndHidden() {
        device.firstStart();
        Screens.tryGated(device, R.id.Food_Button_addFeeding);
        chooseItem("Banana");
        device.click(R.id.Button_Save_New_Composite);
        device.click(R.id.Food_Button_addFeeding);
        chooseItem("Apple");
        device.click(R.id.Button_Close);

        Screens.leftMenu(device, 2);
        Screens.option(device, 1);
        Screens.option(device, 1);
        device.top(EditItemsActivity.class);
        assertEquals(2, Screens.count(device, R.id.MainView));
        Screens.click(device, Screens.row(device, R.id.MainView, 0).findViewById(R.id.DeleteButton));
        // Row 0 is now Banana. Since a feeding uses it, the delete brings up the alert dialog
        // instead of removing the item.
        Screens.click(device, Screens.row(device, R.id.MainView, 0).findViewById(R.id.DeleteButton));
        device.top(CustomAlertDialog.class);
        device.back();
        Screens.click(device, Screens.row(device, R.id.MainView, 0).findViewById(R.id.VisibilityButton));

        List<Supplement> items = FoodStore.getInstance().getAllItems();
        assertEquals(1, items.size());
        assertEquals("Banana", items.get(0).getName());
        assertEquals(SettingsBase.MODE_FIRST, items.get(0).getUnit());
    }
}
