package fensano.application.nursing.edit;

import java.util.List;

import app.data.DatabaseRegistry;
import app.entry.Entry;
import app.entry.EntryCategory;

import fensano.application.nursing.AppStart;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FreshRunner.class)
public class ScratchTest {
    private final AppStart device = new AppStart();

    void dump(EntryCategory c) {
        for (Entry e : DatabaseRegistry.getInstance().getRecordDatabase(c).getEntries(SessionManager.getInstance().getCurrentProfileId())) {
            System.out.println("ROW " + e + " amount=" + e.getAmount() + " " + e.getClass().getSimpleName());
        }
    }

    void tree(android.view.View v, String ind) {
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + "@" + v.getLeft() + "," + v.getTop());
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) tree(g.getChildAt(i), ind + "  ");
        }
    }

    @Test
    public void scratch() throws Exception {
        device.firstStart();
        Screens.addOn(device, 1);
        System.out.println("TOP " + device.top());
        device.picture("p0");
        Screens.longClick(device, R.id.Pumping_StartLeftButton);
        System.out.println("TOP " + device.top());
        device.click(R.id.Button_Upgrade_Close);
        Screens.longClick(device, R.id.Pumping_StartLeftButton);
        System.out.println("TOP " + device.top());
        device.picture("p1");
        tree(device.top().getWindow().getDecorView(), "");
        device.click(R.id.Edit_DecimalView);
        System.out.println("TOP " + device.top());
        Screens.type(device, R.id.ValueView, "50");
        device.click(R.id.Button_OK);
        System.out.println("TOP " + device.top());
        device.picture("p2");
        device.click(R.id.Button_Save_New_Composite);
        System.out.println("TOP " + device.top());
        dump(EntryCategory.Pumping);
        device.picture("p3");
        Screens.addOn(device, 2);
        System.out.println("TOP " + device.top());
        Screens.longClick(device, R.id.StartCryingButton);
        System.out.println("TOP " + device.top());
        Screens.longClick(device, R.id.StartCryingButton);
        System.out.println("TOP " + device.top());
        device.picture("s1");
        device.click(R.id.Button_Save_New_Composite);
        dump(EntryCategory.Sleeping);
        device.picture("s2");
    }
}
