/*
 * Tests the overview page's day summary after one left nursing and one two-sided pumping with
 * amounts are recorded through the app's own buttons. It then reads the first day group of the
 * overview list: its child count, and the texts and visibility of the nursing and pumping sections
 * in the group's summation panel.
 */
package fensano.application.nursing.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import fensano.application.nursing.AppStart;
import fensano.application.nursing.FreshInstall;
import fensano.application.nursing.R;
import fensano.application.nursing.activities.overviewactivity.OverviewActivity;

@RunWith(FreshInstall.class)
public class OverviewTest {

    /**
     * A day with a left nursing and a pumping of both sides (2 and 3 oz, the user's unit) shows one
     * group with both sections and both entries.
     */
    @Test
    public void dayGroupSumsTheDaysEntries() throws Exception {
        // A fresh install on the first start, which lands on the nursing session.
        AppStart device = new AppStart();
        device.firstStart();
        device.click(R.id.Food_StartLeftButton);
        // Real time passes so the stopped nursing lasts over a second.
        Tabs.sleep(1100);
        device.click(R.id.Food_StopButton);
        Tabs.session(device, Tabs.PUMPING);
        device.click(R.id.Pumping_StartBothButton);
        // The first pumping start opens the upgrade screen; the test closes it and then taps start
        // again.
        device.click(R.id.Button_Upgrade_Close);
        device.click(R.id.Pumping_StartBothButton);
        Tabs.sleep(1100);
        device.click(R.id.Pumping_StopBothButton);
        ((EditText) device.top().findViewById(R.id.AmountLeft)).setText("2");
        ((EditText) device.top().findViewById(R.id.AmountRight)).setText("3");
        // Saves the pumping with left 2 and right 3 in the user's unit.
        device.click(R.id.Button_OK);
        // With all sessions on, the overview covers food and pumping together.
        Tabs.session(device, Tabs.ALL);
        Tabs.view(device, Tabs.OVERVIEW);
        OverviewActivity overview = device.top(OverviewActivity.class);
        ExpandableListView list = overview.findViewById(R.id.OverviewListView);
        ExpandableListAdapter days = list.getExpandableListAdapter();
        // Both entries fall on today, so there is one day group.
        assertEquals(1, days.getGroupCount());
        // One child row for each of the two entries.
        assertEquals(2, days.getChildrenCount(0));
        // The group view is built straight from the adapter with no recycled view, so its sections
        // can be read without showing the list.
        ViewGroup sections = days.getGroupView(0, false, null, list).findViewById(R.id.SummationPanel);
        // Food, pumping and events (whose section is always there); no sleeping.
        assertEquals(3, sections.getChildCount());
        View nursing = sections.getChildAt(0);
        assertEquals("1 meal", ((TextView) nursing.findViewById(R.id.CountView)).getText().toString());
        // Only the left side was nursed, so the first sum names it.
        assertTrue(((TextView) nursing.findViewById(R.id.Sum_1)).getText().toString().startsWith("Left"));
        // No right nursing, so the second sum's slot is hidden and still keeps its place.
        assertEquals(View.INVISIBLE, nursing.findViewById(R.id.Sum_2).getVisibility());
        assertEquals(1, ((ViewGroup) nursing.findViewById(R.id.SumPanel4)).getChildCount());
        View pumping = sections.getChildAt(1);
        // The total is 2 + 3 = 5 oz, on the line after the time.
        assertTrue(((TextView) pumping.findViewById(R.id.SumTimeView)).getText().toString().endsWith("\n5 oz"));
        // The left side's amount, 2 oz.
        assertTrue(((TextView) pumping.findViewById(R.id.Sum_1)).getText().toString().endsWith("\n2 oz"));
        assertTrue(((TextView) pumping.findViewById(R.id.Sum_2)).getText().toString().endsWith("\n3 oz"));
    }
}
