/*
 * Opens the event-type editor from the last button on add-on screen 3, which is the one after the
 * type buttons. It adds "Bath" with only a name, and "Walk" with the second type option and the
 * fourth colour swatch. It expects the types in that order, with Walk's visibility set to 1 and
 * its colour equal to the Color_Wheel_Color_9 resource, and two rows in the list. Tapping Walk's
 * up button is expected to move it ahead of Bath in the stored order.
 */
package fensano.application.nursing.edit;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import android.view.ViewGroup;

import app.data2.EventDatabase;
import app.entry.EventType2;

import fensano.application.nursing.AppStart;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.activities.edit.EditEventsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import fensano.application.nursing.FreshInstall;

@RunWith(FreshInstall.class)
public class EventTypesTest {
    private final AppStart device = new AppStart();

    private List<EventType2> types() {
        return EventDatabase.getInstance().getEventTypes(SessionManager.getInstance().getCurrentProfileId());
    }

    /**
     * Types the name first. Only a type with a value also sets the type option and colour, and
     * Close saves the type in both cases.
     */
    private void addType(String name, boolean withValue) {
        device.click(R.id.Button_Add);
        device.click(R.id.Edit_TextView);
        Screens.type(device, R.id.ValueView, name);
        device.click(R.id.Button_OK);
        if (withValue) {
            device.click(R.id.Edit_TypeView);
            Screens.pick(device, R.id.ListView, 1);
            device.click(R.id.Edit_ColorView);
            // Child index 3 of the swatch layout is the one the assertion below expects to equal
            // Color_Wheel_Color_9.
            Screens.child(device, R.id.MainLayout, 3);
        }
        device.click(R.id.Button_Close);
    }

    @Test
    public void typesAreAddedWithNameColourAndAmountListedAndOrdered() {
        device.firstStart();
        Screens.addOn(device, 3);
        ViewGroup buttons = (ViewGroup) device.top().findViewById(R.id.EventButtonLayout);
        Screens.click(device, buttons.getChildAt(buttons.getChildCount() - 1));
        device.top(EditEventsActivity.class);
        addType("Bath", false);
        addType("Walk", true);

        List<String> names = new ArrayList<>();
        for (EventType2 type : types()) {
            names.add(type.getName());
        }
        assertEquals(List.of("Bath", "Walk"), names);
        EventType2 walk = types().get(1);
        // Walk was given the second type option and is expected to read back as visibility 1.
        assertEquals(1, walk.getVisibility());
        assertEquals(device.top().getResources().getColor(R.color.Color_Wheel_Color_9), walk.getColor2());
        assertEquals(2, Screens.count(device, R.id.MainView));

        // The up button in row 1 swaps Walk with Bath, and the store is expected to reflect the
        // new order.
        Screens.click(device, Screens.row(device, R.id.MainView, 1).findViewById(R.id.UpButton));
        assertEquals("Walk", types().get(0).getName());
    }
}
