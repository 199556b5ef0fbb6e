/*
 * Checks the temperature overview for today's two readings from TemperatureGraphTest.twoReadings:
 * one day group with two children, whose label gives the average in °F and the count.
 */
package fensano.application.nursing.views;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import fensano.application.nursing.AppStart;
import fensano.application.nursing.FreshInstall;
import fensano.application.nursing.R;
import fensano.application.nursing.activities.overviewactivity.OverviewActivityTemperature;

/** The temperature overview of the readings TemperatureGraphTest.twoReadings makes: 37 and 39 °C average 38 °C = 100.4 °F. */
@RunWith(FreshInstall.class)
public class TemperatureOverviewTest {

    @Test
    public void overviewShowsTheDaysAverageAndCount() {
        AppStart device = TemperatureGraphTest.twoReadings();
        Tabs.view(device, Tabs.OVERVIEW);
        ExpandableListView list = device.top(OverviewActivityTemperature.class).findViewById(R.id.OverviewListView);
        // Both readings are from today, so the list has one day group.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        View day = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        // (98.6 + 102.2) / 2 = 100.4, shown with no unit.
        assertEquals("Average 100.4 from 2 readings", ((TextView) day.findViewById(R.id.TextView)).getText().toString());
    }

}
