/*
 * The first test chooses "Pear" through the gated path and leaves without saving. It then saves a
 * feeding of "Banana", 100 g, through the item, amount and food editors, and checks the stored
 * type, names and amount. It then expects the item list to offer only Banana, showing that an item
 * chosen but never saved is not listed. The second test turns on the default-feeding option in the
 * settings and expects a tap on the feeding button to store a Feeding_Food entry at once, without
 * an editor.
 */
package fensano.application.nursing.edit;

import static org.junit.Assert.assertEquals;

import java.util.List;

import android.widget.ListView;

import app.data2.FoodStore;
import app.entry.Entry;
import app.entry.EntryType;
import app.entry.FeedingEntry;

import fensano.application.nursing.AppStart;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.activities.edit.ChangeAmountAndUnitActivity;
import fensano.application.nursing.activities.edit.EditFoodActivity;
import fensano.application.nursing.activities.edit.EditFoodTypeActivity;
import fensano.application.nursing.dayactivity.DayPageFood;

import org.junit.Test;
import org.junit.runner.RunWith;
import fensano.application.nursing.FreshInstall;

@RunWith(FreshInstall.class)
public class FeedingTest {
    private final AppStart device = new AppStart();

    private List<Entry> feedings() {
        return FoodStore.getInstance().getEntries(SessionManager.getInstance().getCurrentProfileId());
    }

    @Test
    public void feedingWithItemAmountAndUnitIsStored() {
        device.firstStart();
        // The first try passes through the gate before the item screen. Pear is typed there, and
        // then back and close discard the whole feeding.
        Screens.tryGated(device, R.id.Food_Button_addFeeding);
        Screens.type(device, R.id.ValueView, "Pear");
        device.click(R.id.Button_OK);
        device.back();
        device.click(R.id.Button_Close);
        device.click(R.id.Food_Button_addFeeding);
        device.top(EditFoodTypeActivity.class);
        Screens.type(device, R.id.ValueView, "Banana");
        device.click(R.id.Button_OK);
        device.top(ChangeAmountAndUnitActivity.class);
        Screens.type(device, R.id.ValueView, "100");
        Screens.type(device, R.id.UnitView, "g");
        device.click(R.id.Button_OK);
        device.top(EditFoodActivity.class);
        device.click(R.id.Button_Save_New_Composite);
        device.top(DayPageFood.class);

        FeedingEntry feeding = (FeedingEntry) feedings().get(0);
        assertEquals(EntryType.Feeding_Food, feeding.getType());
        // The item name is read through getDetailName and the unit through getSourceName, for this
        // FeedingEntry.
        assertEquals("Banana", feeding.getDetailName());
        assertEquals("g", feeding.getSourceName());
        assertEquals(100.0, feeding.getAmount2(), 0.0);

        // The item list offers the items that were fed, not the one only chosen before.
        device.click(R.id.Food_Button_addFeeding);
        device.top(EditFoodTypeActivity.class);
        assertEquals(1, Screens.count(device, R.id.ListView));
        // The adapter's first item is compared with the string directly, so the list holds plain
        // names.
        assertEquals("Banana", ((ListView) device.top().findViewById(R.id.ListView)).getAdapter().getItem(0));
    }

    @Test
    public void quickAddSavesAtOnce() {
        device.firstStart();
        Screens.leftMenu(device, 2);
        Screens.option(device, 0);
        // Turns on the default feeding option; the two backs return to the day screen before the
        // button is tapped.
        Screens.clickRowWithText(device, R.string.label_options_default_feeding_entry);
        device.back();
        device.back();
        Screens.startDemo(device, R.id.Food_Button_addFeeding);
        device.click(R.id.Food_Button_addFeeding);
        device.top(DayPageFood.class);
        // One entry after a single tap shows the feeding was stored without passing through the
        // editor.
        assertEquals(1, feedings().size());
        assertEquals(EntryType.Feeding_Food, feedings().get(0).getType());
    }
}
