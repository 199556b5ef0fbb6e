/*
 * Exercises each day page through its real screens: nursing, sleeping and crying, pumping, events,
 * temperature, and the page that combines them. Each test starts fresh and drives the buttons
 * through the shared device. It then reads the stored rows from the repositories and the shown
 * rows from the entry list. Gated buttons pass the upgrade screen once, through gated or
 * startDemo, before they act. The helpers work only on the activity on top, so each assumes the
 * previous step left the wanted page there.
 */
package fensano.application.nursing.pages;

import fensano.application.nursing.FreshInstall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import app.billing.UpgradeActivity;
import app.data2.EventDatabase;
import app.data2.FoodStore;
import app.data2.PumpingRepository;
import app.data2.SleepingRepository;
import app.data2.TemperatureRepository;
import app.datahandler.DataManager;
import app.entry.Entry;
import app.entry.EntryCategory;
import app.entry.EntryType;
import app.entry.PumpingEntry;
import app.entry.TimedEntry;
import app.settings.SettingsManager;
import app.util2.UnitSettings;
import fensano.application.nursing.AppStart;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.dayactivity.DayPageAll;
import fensano.application.nursing.dayactivity.DayPageEvent;
import fensano.application.nursing.dayactivity.DayPageFood;
import fensano.application.nursing.dayactivity.DayPagePumping;
import fensano.application.nursing.dayactivity.DayPageTemperature;
import fensano.application.nursing.dayactivity.EventAmountDialog;
import fensano.application.nursing.dayactivity.PumpingAmountDialog;
import fensano.application.nursing.services.GuiUpdateReceiver;

@RunWith(FreshInstall.class)
public class DayPagesTest {
    private final AppStart device = new AppStart();

    /** Taps one of the header's add-on icons: nursing, pumping, sleeping, event, measurement, temperature, all. */
    private Activity open(int icon) {
        ((ViewGroup) device.top().findViewById(R.id.AddOnIcons)).getChildAt(icon).performClick();
        // Idling 500 ms lets the new page start before the caller looks for its views.
        return device.idle(500);
    }

    /** A gated button opens the upgrade screen; its "start demo" starts the trial; the button is tapped again. */
    private Activity gated(int id) {
        device.click(id);
        startDemo();
        // The first click only reaches the upgrade screen, so the action itself happens on this
        // second click.
        return device.click(id);
    }

    /** All texts shown in a view and its children, joined by '|'. */
    private static String text(View view) {
        // A TextView ends the descent with its own text, and buttons are TextViews, so their
        // labels count too; for example, a row holding the texts Left and 5 gives Left|5|.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        // Views that are neither a TextView nor a ViewGroup add nothing, because the loop
        // condition stops at once for them.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private String row(int position) {
        ListView list = device.top().findViewById(R.id.Main_EntryListView);
        // The adapter builds a fresh view for the position with nothing to reuse, so the text
        // reflects the adapter's data even for a row that is not laid out.
        return text(list.getAdapter().getView(position, null, list));
    }

    private void type(int id, String text) {
        ((EditText) device.top().findViewById(id)).setText(text);
    }

    private Activity tap(View view) {
        view.performClick();
        return device.idle(500);
    }

    /** On the upgrade screen a gated start opened: "start demo" starts the trial and closes it. */
    private void startDemo() {
        device.top(UpgradeActivity.class);
        device.click(R.id.Button_Upgrade_Close);
    }

    private int visibility(int id) {
        return device.top().findViewById(id).getVisibility();
    }

    @Test
    public void nursingLeftPauseRightStop() throws Exception {
        device.firstStart();
        long profile = SessionManager.getInstance().getCurrentProfileId();
        device.click(R.id.Food_StartLeftButton);
        assertEquals(View.VISIBLE, visibility(R.id.RunningLayout));
        // More than a second must pass so that the running timer no longer ends in 0s.
        Thread.sleep(1100);
        device.idle(1000);
        // Reads the laid-out first child of the list after idling, so this checks the text the
        // running screen actually shows.
        String timer = ((TextView) ((ListView) device.top().findViewById(R.id.Main_EntryListView)).getChildAt(0).findViewById(R.id.SumLeft)).getText().toString();
        assertTrue(timer, timer.startsWith("Left\n") && !timer.endsWith("\n0s"));

        device.click(R.id.Food_PauseButton);
        assertEquals(View.VISIBLE, visibility(R.id.PauseLayout));
        device.click(R.id.Food_StartRightButtonPause);
        Thread.sleep(1100);
        device.click(R.id.Food_StopButton);
        assertEquals(View.VISIBLE, visibility(R.id.StoppedLayout));

        // getRecentEntries lists the newest first, so the right side, started last, is row 0.
        List<Entry> rows = FoodStore.getInstance().getRecentEntries(profile);
        assertEquals(2, rows.size());
        assertEquals(EntryType.Nursing_Right, rows.get(0).getType());
        assertEquals(EntryType.Nursing_Left, rows.get(1).getType());
        // The left part ends no later than the right part starts, so the pause and the restart did
        // not overlap.
        assertTrue(!rows.get(1).getEndTime().after(rows.get(0).getStartTime()));
        assertEquals(rows.get(0).getAmount(), rows.get(1).getAmount());
        // The list merges both sides of one nursing into a single row that holds both labels.
        assertTrue(row(0), row(0).contains("Left") && row(0).contains("Right"));

        // A newly opened page shows the last nursing at once, without waiting for an update.
        open(0);
        device.top(DayPageFood.class);
        assertEquals(View.VISIBLE, visibility(R.id.LastActivityText));
        assertTrue(((TextView) device.top().findViewById(R.id.LastActivityText)).getText().toString().startsWith("Last nursing"));
    }

    @Test
    public void sleepingAndCryingStopTheOtherTimerWhenSet() throws Exception {
        device.firstStart();
        long profile = SessionManager.getInstance().getCurrentProfileId();
        // The two choices of the general options, saved as that screen saves them.
        SettingsManager.getInstance().setBoolean("StopNursingIfSleeping", true, true);
        SettingsManager.getInstance().setBoolean("StopSleepingIfNursing", true, true);
        device.click(R.id.Food_StartLeftButton);
        open(2);
        // With StopNursingIfSleeping on, starting sleep ends the running left nursing: no running
        // food entry remains, and the newest stored food row is that nursing.
        gated(R.id.StartSleepingButton);
        assertEquals(View.VISIBLE, visibility(R.id.SleepingRunningLayout));
        assertNull(DataManager.getInstance().getHandler(EntryCategory.Food).getEntry(profile));
        assertEquals(EntryType.Nursing_Left, FoodStore.getInstance().getRecentEntries(profile).get(0).getType());

        device.click(R.id.Sleeping_StopButton);
        device.click(R.id.StartCryingButton);
        // The crying timer runs for over a second before nursing starts, and with
        // StopSleepingIfNursing on, the nursing start ends it.
        Thread.sleep(1100);
        open(0);
        device.click(R.id.Food_StartLeftButton);
        assertNull(DataManager.getInstance().getHandler(EntryCategory.Sleeping).getEntry(profile));
        // Crying is kept in the sleeping repository, and getEntries lists the oldest first, so
        // sleeping is row 0 and crying row 1, while the page list shows crying on top.
        List<Entry> rows = SleepingRepository.getInstance().getEntries(profile);
        assertEquals(2, rows.size());
        assertEquals(EntryType.Sleeping, rows.get(0).getType());
        assertEquals(EntryType.Crying, rows.get(1).getType());
        open(2);
        assertTrue(row(0), row(0).contains("Crying"));
    }

    @Test
    public void pumpingBothSidesSavesTheEnteredAmounts() {
        device.firstStart();
        long profile = SessionManager.getInstance().getCurrentProfileId();
        open(1);
        gated(R.id.Pumping_StartBothButton);
        assertEquals(View.VISIBLE, visibility(R.id.Pumping_StopBothButton));
        // Stopping both sides opens the amount dialog, which takes one amount per side.
        device.click(R.id.Pumping_StopBothButton);
        device.top(PumpingAmountDialog.class);
        type(R.id.AmountLeft, "3");
        type(R.id.AmountRight, "2");
        device.click(R.id.Button_OK);
        device.top(DayPagePumping.class);

        List<Entry> rows = PumpingRepository.getInstance().getEntries(profile);
        assertEquals(2, rows.size());
        assertEquals(EntryType.Pumping_Left, rows.get(0).getType());
        // Amounts are typed in the display unit and stored after toBaseVolume, so the check
        // converts the typed number the same way.
        assertEquals(UnitSettings.getInstance().toBaseVolume(3), ((PumpingEntry) rows.get(0)).getAmount3(), 1e-9);
        assertEquals(EntryType.Pumping_Right, rows.get(1).getType());
        assertEquals(UnitSettings.getInstance().toBaseVolume(2), ((PumpingEntry) rows.get(1)).getAmount3(), 1e-9);
        // The button shows the sum of both sides in the display unit: 3 plus 2 gives 5 oz.
        assertTrue(text(device.top().findViewById(R.id.Pumping_StartBothButton)).endsWith("5 oz|"));
    }

    /** From the event page: edit event types, add one with the given name, with or without an amount, and come back. */
    private void addEventType(String name, boolean amount) {
        // When amount is true, the second item of the type list is picked; the two back steps then
        // leave the editor and the list so that the event page is on top again.
        tap(eventButton("Edit"));
        device.click(R.id.Button_Add);
        device.click(R.id.Edit_TextView);
        type(R.id.ValueView, name);
        device.click(R.id.Button_OK);
        if (amount) {
            device.click(R.id.Edit_TypeView);
            ((ListView) device.top().findViewById(R.id.ListView)).performItemClick(null, 1, 1);
            device.idle(500);
        }
        device.back();
        device.back();
    }

    /** The event page's button whose text starts with the given one. */
    private View eventButton(String name) {
        ViewGroup rows = device.top().findViewById(R.id.EventButtonLayout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Each row is searched in its two containers first and then as a whole, and the first
            // text starting with the name wins, so Bath also matches a button reading Bath (1
            // times).
            for (View button : new View[] {row.findViewById(R.id.ButtonContainer_1), row.findViewById(R.id.ButtonContainer_2), row}) {
                if (button != null && text(button).startsWith(name)) {
                    return button;
                }
            }
        }
        throw new AssertionError("no button " + name + " in " + text(rows));
    }

    @Test
    public void eventButtonsAddEventRowsAndAskForAmounts() {
        device.firstStart();
        long profile = SessionManager.getInstance().getCurrentProfileId();
        open(3);
        addEventType("Bath", false);
        addEventType("Medicine", true);
        // The first Bath tap reaches the upgrade screen; after startDemo, the second tap records
        // the event.
        tap(eventButton("Bath"));
        startDemo();
        tap(eventButton("Bath"));
        device.top(DayPageEvent.class);
        tap(eventButton("Medicine"));
        device.top(EventAmountDialog.class);
        // A lone dot is not accepted: OK leaves the dialog open, and only the second value, 5,
        // saves the Medicine row.
        type(R.id.Amount, ".");
        device.click(R.id.Button_OK);
        device.top(EventAmountDialog.class);
        type(R.id.Amount, "5");
        device.click(R.id.Button_OK);

        // Repository rows are oldest first: Bath is at 0 with value 0.0 because it asks for no
        // amount, and Medicine is at 1 with 5.0.
        List<Entry> rows = EventDatabase.getInstance().getEntries(profile);
        assertEquals(2, rows.size());
        assertEquals("Bath", ((TimedEntry) rows.get(0)).getType2().getName());
        assertEquals(0.0, ((TimedEntry) rows.get(0)).getValue(), 0);
        assertEquals("Medicine", ((TimedEntry) rows.get(1)).getType2().getName());
        assertEquals(5.0, ((TimedEntry) rows.get(1)).getValue(), 0);
        assertTrue(row(0), row(0).contains("|Medicine|5|"));
        assertTrue(text(eventButton("Bath")).endsWith("(1 times)|"));
        // The minute's update keeps the event list while its counts still match.
        Object shown = DataManager.getInstance().getHandler(EntryCategory.Event).getResult(profile);
        device.app.sendBroadcast(new Intent(device.app, GuiUpdateReceiver.class));
        device.idle(500);
        assertSame(shown, DataManager.getInstance().getHandler(EntryCategory.Event).getResult(profile));
    }

    @Test
    public void temperatureButtonSavesTheEnteredValue() {
        device.firstStart();
        long profile = SessionManager.getInstance().getCurrentProfileId();
        open(5);
        // On the temperature page the gated id is ButtonLayout, and after the demo start it opens
        // the amount dialog labelled Temperature.
        gated(R.id.ButtonLayout);
        assertEquals("Temperature", ((TextView) device.top(EventAmountDialog.class).findViewById(R.id.LabelView)).getText().toString());
        type(R.id.Amount, "38.5");
        device.click(R.id.Button_OK);
        device.top(DayPageTemperature.class);

        List<Entry> rows = TemperatureRepository.getInstance().getEntries(profile);
        assertEquals(1, rows.size());
        // The typed 38.5 is stored after toBaseTemperature, yet the list row still shows 38.5 in
        // the display unit.
        assertEquals(UnitSettings.getInstance().toBaseTemperature(38.5), ((TimedEntry) rows.get(0)).getValue(), 1e-9);
        assertTrue(row(0), row(0).contains("38.5"));
    }

    @Test
    public void allPageHoldsTheSubPagesAndOneMergedList() throws Exception {
        device.firstStart();
        long profile = SessionManager.getInstance().getCurrentProfileId();
        open(6);
        device.top(DayPageAll.class);
        // The combined page holds the other pages' controls, so ids from the pumping and event
        // pages are found on it.
        assertEquals(View.VISIBLE, visibility(R.id.Pumping_StartBothButton));
        assertEquals(View.VISIBLE, visibility(R.id.EventButtonLayout));
        device.click(R.id.Food_StartLeftButton);
        gated(R.id.StartSleepingButton);
        Thread.sleep(1100);
        device.idle(1000);
        device.top(DayPageAll.class);
        // Sleeping started after nursing, so it is the newest row and sits above the left nursing
        // row.
        assertTrue(row(0), row(0).contains("|Sleeping\n"));
        assertTrue(row(1), row(1).contains("|Left\n"));

        device.click(R.id.Food_StopButton);
        assertEquals(EntryType.Nursing_Left, FoodStore.getInstance().getRecentEntries(profile).get(0).getType());
        assertTrue(row(0), row(0).contains("|Sleeping\n"));
        // After the stop, the left nursing row is expected to contain '-' while staying second
        // under the still running sleep.
        assertTrue(row(1), row(1).contains("-") && row(1).contains("|Left\n"));
    }
}
