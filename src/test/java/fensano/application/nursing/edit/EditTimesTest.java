/*
 * Starts a running feeding timer, opens it from the list and moves its start date one year back.
 * Before the timer stops, it checks the running entry held by the food data handler. It then stops
 * the timer, opens the stored entry and moves its end date one year back as well, then saves. Both
 * the start and the end of the stored entry are expected in the previous year, so the earlier
 * start change survives the stop.
 */
package fensano.application.nursing.edit;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;

import app.data.DatabaseRegistry;
import app.datahandler.DataManager;
import app.entry.Entry;
import app.entry.EntryCategory;

import fensano.application.nursing.AppStart;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.activities.edit.EditFoodActivity;
import fensano.application.nursing.activities.edit.EditRunningEntryActivity;
import fensano.application.nursing.dayactivity.DayPageFood;

import org.junit.Test;
import org.junit.runner.RunWith;
import fensano.application.nursing.FreshInstall;

@RunWith(FreshInstall.class)
public class EditTimesTest {
    private final AppStart device = new AppStart();

    /**
     * Reads the year in the default time zone, the same one the date pickers are expected to use.
     */
    private static int yearOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }

    @Test
    public void runningTimerAndStoredEntryGetNewTimes() {
        device.firstStart();
        long profile = SessionManager.getInstance().getCurrentProfileId();
        // The target year is worked out from the current clock, so a test run in year Y expects Y
        // − 1.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        device.click(R.id.Food_StartLeftButton);
        Screens.click(device, Screens.row(device, R.id.Main_EntryListView, 0));
        device.top(EditRunningEntryActivity.class);
        device.click(R.id.EditStartDate);
        Screens.pickTime(device, Calendar.YEAR, year - 1);
        device.click(R.id.Button_OK);
        // While the timer runs, the entry is held by the food data handler, so the changed start
        // is checked there and not in the stored entries.
        assertEquals(year - 1, yearOf(DataManager.getInstance().getHandler(EntryCategory.Food).getEntry(profile).getStartTime()));
        device.click(R.id.Button_Close);

        // Stopping turns the running entry into a stored one, which the next tap opens in the food
        // editor.
        device.click(R.id.Food_StopButton);
        Screens.click(device, Screens.row(device, R.id.Main_EntryListView, 0).findViewById(R.id.OuterView));
        device.top(EditFoodActivity.class);
        device.click(R.id.EditEndDate);
        Screens.pickTime(device, Calendar.YEAR, year - 1);
        device.click(R.id.Button_OK);
        device.click(R.id.Button_Save);
        device.top(DayPageFood.class);

        // Taking the first stored entry relies on this being the only feeding saved in the test.
        Entry stored = DatabaseRegistry.getInstance().getRecordDatabase(EntryCategory.Food).getEntries(profile).get(0);
        assertEquals(year - 1, yearOf(stored.getStartTime()));
        assertEquals(year - 1, yearOf(stored.getEndTime()));
    }
}
