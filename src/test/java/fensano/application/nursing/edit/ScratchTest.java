package fensano.application.nursing.edit;

import java.util.List;

import app.data2.FoodStore;
import app.entry.Entry;
import app.entry.FeedingEntry;

import fensano.application.nursing.AppStart;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FreshRunner.class)
public class ScratchTest {
    private final AppStart device = new AppStart();

    @Test
    public void scratch() throws Exception {
        device.firstStart();
        Screens.tryGated(device, R.id.Food_Button_addFeeding);
        System.out.println("TOP " + device.top());
        device.click(R.id.TypeView);
        System.out.println("TOP " + device.top());
        Screens.pick(device, R.id.ListView, 2);
        System.out.println("TOP " + device.top());
        device.picture("f1");
        Screens.type(device, R.id.ValueView, "Brand");
        device.click(R.id.Button_OK);
        System.out.println("TOP " + device.top());
        device.picture("f2");
        device.click(R.id.TypeView);
        Screens.pick(device, R.id.ListView, 3);
        System.out.println("TOP " + device.top());
        device.picture("f3");
        Screens.type(device, R.id.ValueView, "120");
        device.click(R.id.Button_OK);
        System.out.println("TOP " + device.top());
        device.picture("f4");
        device.click(R.id.Button_Save_New_Composite);
        for (Entry e : FoodStore.getInstance().getEntries(SessionManager.getInstance().getCurrentProfileId())) {
            FeedingEntry f = (FeedingEntry) e;
            System.out.println("ROW " + f.getType() + " " + f.getDetailName() + " " + f.getSourceName() + " " + f.getAmount2());
        }
    }
}
