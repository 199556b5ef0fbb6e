package fensano.application.nursing.edit;

import android.widget.ListView;
import fensano.application.nursing.AppStart;
import fensano.application.nursing.R;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FreshRunner.class)
public class ScratchTest {
    private final AppStart device = new AppStart();

    void items() {
        ListView l = (ListView) device.top().findViewById(R.id.Main_EntryListView);
        System.out.println("COUNT " + l.getAdapter().getCount());
        for (int i = 0; i < l.getAdapter().getCount(); i++) System.out.println("  " + l.getAdapter().getItem(i).getClass().getSimpleName() + " " + l.getAdapter().getItem(i));
    }

    @Test
    public void scratch() throws Exception {
        device.firstStart();
        device.click(R.id.Food_StartLeftButton);
        items();
        device.idle(2000);
        device.click(R.id.Food_StopButton);
        items();
        device.idle(2000);
        items();
        Screens.click(device, Screens.row(device, R.id.Main_EntryListView, 0));
        System.out.println("TOP " + device.top());
    }
}
