package fensano.application.nursing.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fensano.application.nursing.AppStart;
import fensano.application.nursing.R;
import fensano.application.nursing.activities.overviewactivity.OverviewActivity;

@RunWith(RobolectricTestRunner.class)
public class OverviewTest {

    /** A day with a left nursing and a sleep shows one group with both sections and both entries. */
    @Test
    public void dayGroupSumsTheDaysEntries() throws Exception {
        AppStart device = new AppStart();
        device.firstStart();
        device.click(R.id.Food_StartLeftButton);
        Tabs.sleep(1100);
        device.click(R.id.Food_StopButton);
        Tabs.session(device, Tabs.SLEEPING);
        device.click(R.id.StartSleepingButton);
        device.click(R.id.Button_Upgrade_Close);
        device.click(R.id.StartSleepingButton);
        Tabs.sleep(1100);
        device.click(R.id.Sleeping_StopButton);
        Tabs.session(device, Tabs.ALL);
        Tabs.view(device, Tabs.OVERVIEW);
        OverviewActivity overview = device.top(OverviewActivity.class);
        ExpandableListView list = overview.findViewById(R.id.OverviewListView);
        ExpandableListAdapter days = list.getExpandableListAdapter();
        assertEquals(1, days.getGroupCount());
        assertEquals(2, days.getChildrenCount(0));
        ViewGroup sections = days.getGroupView(0, false, null, list).findViewById(R.id.SummationPanel);
        // Food, sleeping and events (whose section is always there); no pumping.
        assertEquals(3, sections.getChildCount());
        View nursing = sections.getChildAt(0);
        assertEquals("1 meal", ((TextView) nursing.findViewById(R.id.CountView)).getText().toString());
        assertTrue(((TextView) nursing.findViewById(R.id.Sum_1)).getText().toString().startsWith("Left"));
        assertEquals(View.INVISIBLE, nursing.findViewById(R.id.Sum_2).getVisibility());
        assertEquals(1, ((ViewGroup) nursing.findViewById(R.id.SumPanel4)).getChildCount());
        assertEquals("1 naps", ((TextView) sections.getChildAt(1).findViewById(R.id.CountView)).getText().toString());
    }
}
