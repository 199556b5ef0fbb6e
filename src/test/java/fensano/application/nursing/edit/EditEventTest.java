/*
 * Adds an event type named "Drops" on the events add-on screen, choosing its second type option.
 * It records an event with value 3 by long-pressing the event button, then reopens it from the
 * list and changes the value to 4. The test expects one stored event with that type name and the
 * value 4, so an edit updates the row rather than adding one. It then records a temperature of
 * 101.3 with the comment "after a bath" and edits the reading to 102.2. It expects one reading,
 * and expects the comment to be linked under the reading's own id.
 */
package fensano.application.nursing.edit;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import app.data2.EventDatabase;
import app.data2.TemperatureCompositeStore;
import app.data2.TemperatureRepository;
import app.entry.EventEntry;
import app.entry.TemperatureEntry;

import fensano.application.nursing.AppStart;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.activities.edit.EditEventActivity;
import fensano.application.nursing.activities.edit.EditTemperatureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import fensano.application.nursing.FreshInstall;

@RunWith(FreshInstall.class)
public class EditEventTest {
    private final AppStart device = new AppStart();

    @Test
    public void eventAndTemperatureAreEditedAndStored() {
        device.firstStart();
        long profile = SessionManager.getInstance().getCurrentProfileId();
        // Opens add-on screen 3, whose event button row holds the type buttons, and taps the first
        // button to reach the type editor.
        Screens.addOn(device, 3);
        ViewGroup buttons = (ViewGroup) device.top().findViewById(R.id.EventButtonLayout);
        Screens.click(device, buttons.getChildAt(0));
        device.click(R.id.Button_Add);
        device.click(R.id.Edit_TextView);
        Screens.type(device, R.id.ValueView, "Drops");
        device.click(R.id.Button_OK);
        device.click(R.id.Edit_TypeView);
        // Picks the second entry of the type list for the new type.
        Screens.pick(device, R.id.ListView, 1);
        // Two closes leave the type editor and the add-on screen, in that order.
        device.click(R.id.Button_Close);
        device.click(R.id.Button_Close);

        Screens.startDemo(device, R.id.ButtonContainer_1);
        Screens.longClick(device, R.id.ButtonContainer_1);
        device.top(EditEventActivity.class);
        device.click(R.id.Edit_DecimalView);
        Screens.type(device, R.id.ValueView, "3");
        device.click(R.id.Button_OK);
        device.click(R.id.Button_Save);
        Screens.click(device, Screens.row(device, R.id.Main_EntryListView, 0).findViewById(R.id.OuterView));
        device.top(EditEventActivity.class);
        device.click(R.id.Edit_DecimalView);
        Screens.type(device, R.id.ValueView, "4");
        device.click(R.id.Button_OK);
        device.click(R.id.Button_Save);
        assertEquals(1, EventDatabase.getInstance().getEntries(profile).size());
        EventEntry event = (EventEntry) EventDatabase.getInstance().getEntries(profile).get(0);
        assertEquals("Drops", event.getTypeName());
        assertEquals(4.0, event.getValue(), 0.0);

        Screens.addOn(device, 5);
        // Long-pressing the temperature button opens the editor instead of saving at once.
        Screens.longClick(device, R.id.ButtonLayout);
        device.top(EditTemperatureActivity.class);
        device.click(R.id.EditTemperature);
        Screens.type(device, R.id.ValueView, "101.3");
        device.click(R.id.Button_OK);
        Screens.child(device, R.id.ActionBarButtonPanel, 0);
        Screens.type(device, R.id.ValueView, "after a bath");
        device.click(R.id.Button_OK);
        device.click(R.id.Button_Save);
        // The reading's entry id is also the key under which its comment is linked, as the next
        // assertion shows.
        long reading = TemperatureRepository.getInstance().getEntries(profile).get(0).getId();
        assertEquals("after a bath", TemperatureCompositeStore.getInstance().getLinkedComments(reading).get(0).getKey());
        Screens.click(device, Screens.row(device, R.id.Main_EntryListView, 0).findViewById(R.id.OuterView));
        device.top(EditTemperatureActivity.class);
        device.click(R.id.EditTemperature);
        Screens.type(device, R.id.ValueView, "102.2");
        device.click(R.id.Button_OK);
        device.click(R.id.Button_Save);
        assertEquals(1, TemperatureRepository.getInstance().getEntries(profile).size());
        TemperatureEntry temperature = (TemperatureEntry) TemperatureRepository.getInstance().getEntries(profile).get(0);
        // 102.2 was typed, and the expected stored value is 39.0, which matches (102.2 − 32) × 5 /
        // 9 within the 0.01 tolerance. The first reading of 101.3 gives 38.5 by the same formula.
        assertEquals(39.0, temperature.getValue(), 0.01);
    }
}
