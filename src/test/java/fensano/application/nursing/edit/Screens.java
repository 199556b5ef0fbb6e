package fensano.application.nursing.edit;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import app.billing.UpgradeActivity;

import fensano.application.nursing.AppStart;
import fensano.application.nursing.R;

/** The user's hands on the top screen, beyond the host's click(id). */
final class Screens {
    private Screens() {
    }

    static void type(AppStart device, int id, String text) {
        ((EditText) device.top().findViewById(id)).setText(text);
    }

    static Activity click(AppStart device, View view) {
        view.performClick();
        return device.idle(500);
    }

    static Activity longClick(AppStart device, int id) {
        device.top().findViewById(id).performLongClick();
        return device.idle(500);
    }

    /** A gated button opens the upgrade screen; its start-demo button starts the trial and closes it. */
    static Activity startDemo(AppStart device, int id) {
        device.click(id);
        device.top(UpgradeActivity.class);
        return device.click(R.id.Button_Upgrade_Close);
    }

    /** startDemo, then the gated button again. */
    static Activity tryGated(AppStart device, int id) {
        startDemo(device, id);
        return device.click(id);
    }

    /** The row the list's adapter makes for a position, with the listeners the app gives it. */
    static View row(AppStart device, int listId, int position) {
        ListView list = (ListView) device.top().findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    static int count(AppStart device, int listId) {
        return ((ListView) device.top().findViewById(listId)).getAdapter().getCount();
    }

    /** Taps an item of a list that answers through its item click listener. */
    static Activity pick(AppStart device, int listId, int position) {
        ListView list = (ListView) device.top().findViewById(listId);
        list.performItemClick(row(device, listId, position), position, list.getAdapter().getItemId(position));
        return device.idle(500);
    }

    /** Types a value into the field of the date and time picker that edits the given Calendar field. */
    static void pickTime(AppStart device, int calendarField, int value) {
        for (View field : device.top().getWindow().getDecorView().getFocusables(View.FOCUS_FORWARD)) {
            if (field instanceof EditText && Integer.valueOf(calendarField).equals(field.getTag(R.id.DateTimePicker_FieldKey))) {
                ((EditText) field).setText(String.valueOf(value));
                return;
            }
        }
        throw new AssertionError("no picker field " + calendarField);
    }

    /** Clicks the child at index of the view group with the given id. */
    static Activity child(AppStart device, int groupId, int index) {
        return click(device, ((ViewGroup) device.top().findViewById(groupId)).getChildAt(index));
    }

    /** Opens an item of the left menu: 2 options. */
    static Activity leftMenu(AppStart device, int index) {
        device.click(R.id.Button_OpenLeftMenu);
        return child(device, R.id.LeftMenuItems, index);
    }

    /** Clicks an item of an options page's menu (below the title bar, which has a MenuLayout too). */
    static Activity option(AppStart device, int index) {
        ViewGroup menu = (ViewGroup) device.top().findViewById(R.id.MainLayout).findViewById(R.id.MenuLayout);
        return click(device, menu.getChildAt(index));
    }

    /** Clicks the row that holds the given text (a settings row toggles its box). */
    static Activity clickRowWithText(AppStart device, int textId) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        device.top().getWindow().getDecorView().findViewsWithText(found, device.top().getString(textId), View.FIND_VIEWS_WITH_TEXT);
        return click(device, (View) found.get(0).getParent());
    }

    /** One of the add-on buttons of the day page's header: nursing, pumping, sleeping, event, measurement, temperature, all. */
    static Activity addOn(AppStart device, int index) {
        ViewGroup icons = (ViewGroup) device.top().findViewById(R.id.AddOnIcons);
        return click(device, icons.getChildAt(index));
    }
}
