package fensano.application.nursing.edit;

import android.view.ViewGroup;
import android.widget.ListView;
import app.data2.EventDatabase;
import app.data2.TemperatureRepository;
import app.entry.Entry;
import app.entry.EventType2;
import fensano.application.nursing.AppStart;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FreshRunner.class)
public class ScratchTest {
    private final AppStart device = new AppStart();

    void types() {
        for (EventType2 t : EventDatabase.getInstance().getEventTypes(SessionManager.getInstance().getCurrentProfileId()))
            System.out.println("  TYPE " + t.getId() + " " + t.getName() + " pos=" + t.getSortIndex() + " vis=" + t.getVisibility() + " color=" + t.getColor2());
    }

    @Test
    public void scratch() throws Exception {
        device.firstStart();
        Screens.addOn(device, 3);
        System.out.println("TOP " + device.top());
        types();
        ViewGroup buttons = (ViewGroup) device.top().findViewById(R.id.EventButtonLayout);
        System.out.println("children " + buttons.getChildCount());
        Screens.click(device, buttons.getChildAt(buttons.getChildCount() - 1));
        System.out.println("TOP " + device.top() + " count " + Screens.count(device, R.id.MainView));
        device.click(R.id.Button_Add);
        System.out.println("TOP " + device.top());
        device.click(R.id.Edit_TextView);
        System.out.println("TOP " + device.top());
        Screens.type(device, R.id.ValueView, "Bath");
        device.click(R.id.Button_OK);
        types();
        device.click(R.id.Edit_ColorView);
        System.out.println("TOP " + device.top());
        device.picture("color");
        device.back();
        device.click(R.id.Edit_TypeView);
        Screens.pick(device, R.id.ListView, 1);
        types();
        device.click(R.id.Button_Close);
        System.out.println("TOP " + device.top() + " count " + Screens.count(device, R.id.MainView));
        Screens.click(device, Screens.row(device, R.id.MainView, Screens.count(device, R.id.MainView) - 1).findViewById(R.id.UpButton));
        types();
        device.click(R.id.Button_Close);
        System.out.println("TOP " + device.top());
        buttons = (ViewGroup) device.top().findViewById(R.id.EventButtonLayout);
        System.out.println("children " + buttons.getChildCount());
        Screens.addOn(device, 5);
        System.out.println("TOP " + device.top());
        Screens.longClick(device, R.id.ButtonLayout);
        System.out.println("TOP " + device.top());
    }
}
