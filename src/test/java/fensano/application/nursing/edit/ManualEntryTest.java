/*
 * Drives the day page with long presses on start buttons, which open the manual edit screens, then
 * reads what was saved from each category's record database for the current profile. The nursing
 * test saves a left entry dated a year back as a new group and joins a right entry to it. It then
 * checks that choosing the timer starts a running entry instead of storing a third one. The
 * pumping test gets past the upgrade gate, saves a right-side amount, joins a second entry to it,
 * and saves crying from the sleeping header.
 */
package fensano.application.nursing.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Calendar;
import java.util.List;

import app.data.DatabaseRegistry;
import app.datahandler.DataManager;
import app.entry.Entry;
import app.entry.EntryCategory;
import app.entry.EntryType;
import app.entry.PumpingEntry;

import fensano.application.nursing.AppStart;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.activities.edit.ChangeTimeActivity;
import fensano.application.nursing.activities.edit.EditFoodActivity;
import fensano.application.nursing.activities.edit.EditPumpingActivity;
import fensano.application.nursing.activities.edit.EditSleepingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import fensano.application.nursing.FreshInstall;

@RunWith(FreshInstall.class)
public class ManualEntryTest {
    /**
     * JUnit makes a new instance for each test, so each test drives its own AppStart.
     */
    private final AppStart device = new AppStart();

    /**
     * Reads the stored entries of one category for whichever profile the session holds at the
     * moment of the call.
     */
    private List<Entry> stored(EntryCategory category) {
        return DatabaseRegistry.getInstance().getRecordDatabase(category).getEntries(SessionManager.getInstance().getCurrentProfileId());
    }

    @Test
    public void nursingByLongPressSavesAsNewEntryJoinsTheLastOrStartsTheTimer() {
        device.firstStart();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        Screens.longClick(device, R.id.Food_StartLeftButton);
        device.top(EditFoodActivity.class);
        device.click(R.id.EditStartDate);
        device.top(ChangeTimeActivity.class);
        // Types year - 1 into the picker field tagged with Calendar.YEAR, so for a run in year Y
        // the start date moves to Y - 1, as checked below.
        Screens.pickTime(device, Calendar.YEAR, year - 1);
        device.click(R.id.Button_OK);
        device.click(R.id.Button_Save_New_Composite);
        Screens.longClick(device, R.id.Food_StartRightButton);
        device.click(R.id.Button_Save_Last_Composite);

        List<Entry> nursing = stored(EntryCategory.Food);
        assertEquals(2, nursing.size());
        // The list order is not relied on: the left entry is picked by type, and the right one is
        // whichever entry remains.
        Entry left = nursing.get(0).getType() == EntryType.Nursing_Left ? nursing.get(0) : nursing.get(1);
        Entry right = nursing.get(0) == left ? nursing.get(1) : nursing.get(0);
        Calendar start = Calendar.getInstance();
        start.setTime(left.getStartTime());
        assertEquals(year - 1, start.get(Calendar.YEAR));
        assertEquals(EntryType.Nursing_Right, right.getType());
        assertEquals(left.getAmount(), right.getAmount());

        Screens.longClick(device, R.id.Food_StartLeftButton);
        device.click(R.id.Button_Save_Timer);
        // The timer choice leaves a running entry in the Food handler, while the stored count
        // stays at 2.
        assertNotNull(DataManager.getInstance().getHandler(EntryCategory.Food).getEntry(SessionManager.getInstance().getCurrentProfileId()));
        assertEquals(2, stored(EntryCategory.Food).size());
    }

    @Test
    public void pumpingWithItsAmountJoinsTheLastGroupAndCryingByLongPress() {
        device.firstStart();
        Screens.addOn(device, 1);
        Screens.longClick(device, R.id.Pumping_StartLeftButton);
        // The first long press hits the upgrade gate, and closing it starts the trial, so the
        // second press reaches the pumping edit screen.
        device.click(R.id.Button_Upgrade_Close);
        Screens.longClick(device, R.id.Pumping_StartLeftButton);
        device.top(EditPumpingActivity.class);
        device.click(R.id.Right);
        device.click(R.id.Edit_DecimalView);
        Screens.type(device, R.id.ValueView, "5");
        device.click(R.id.Button_OK);
        device.click(R.id.Button_Save_New_Composite);

        PumpingEntry pumping = (PumpingEntry) stored(EntryCategory.Pumping).get(0);
        assertEquals(EntryType.Pumping_Right, pumping.getType());
        // The typed 5 is stored multiplied by this factor, 5 × 28.4130742 ≈ 142.0654, which must
        // match within 0.001.
        assertEquals(5 * 28.4130742, pumping.getAmount3(), 0.001);

        Screens.longClick(device, R.id.Pumping_StartLeftButton);
        device.click(R.id.Button_Save_Last_Composite);
        List<Entry> pumped = stored(EntryCategory.Pumping);
        assertEquals(2, pumped.size());
        assertEquals(pumped.get(0).getAmount(), pumped.get(1).getAmount());

        // Index 2 is the sleeping button among the header's add-ons.
        Screens.addOn(device, 2);
        Screens.longClick(device, R.id.StartCryingButton);
        device.top(EditSleepingActivity.class);
        device.click(R.id.Button_Save_New_Composite);
        assertEquals(EntryType.Crying, stored(EntryCategory.Sleeping).get(0).getType());
    }
}
