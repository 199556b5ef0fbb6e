package fensano.application.nursing.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.statistics.DailyGraphView;
import fensano.application.nursing.AppStart;
import fensano.application.nursing.FreshInstall;
import fensano.application.nursing.R;
import fensano.application.nursing.view.daygraph.DayGraphActivity;

@RunWith(FreshInstall.class)
public class DayGraphTest {

    /** The day graph computes on its own thread: let it finish and its result reach the screen. */
    private static DayGraphActivity calculated(AppStart device) {
        for (int i = 0; i < 20; i++) {
            Tabs.sleep(50);
            device.idle(50);
        }
        return device.top(DayGraphActivity.class);
    }

    /** A left nursing in daily values, then as hour averages, then with its value hidden. */
    @Test
    public void rangeModeAndVisibleValues() {
        AppStart device = new AppStart();
        device.firstStart();
        device.click(R.id.Food_StartLeftButton);
        Tabs.sleep(1100);
        device.click(R.id.Food_StopButton);
        Tabs.view(device, Tabs.DAY_GRAPH);
        DayGraphActivity graph = calculated(device);
        // Daily values of a month: Nursing and NursingLeft, each a row of day bars; one bar row for the left side.
        assertEquals(2, ((ListView) graph.findViewById(R.id.StatisticListView)).getAdapter().getCount());
        ViewGroup nursing = (ViewGroup) ((ViewGroup) graph.findViewById(R.id.ContentView)).getChildAt(0);
        assertEquals(2, nursing.getChildCount());

        device.click(R.id.Type_Button);
        device.click(R.id.RadioButtonAverage);
        graph = calculated(device);
        assertEquals("24 hours", ((TextView) graph.findViewById(R.id.Time_Button)).getText().toString());
        assertTrue(((ViewGroup) graph.findViewById(R.id.StatisticPanelView)).getChildAt(0) instanceof DailyGraphView);

        device.click(R.id.Time_Button);
        device.click(R.id.radioButton1Week);
        graph = calculated(device);
        assertEquals("1 week", ((TextView) graph.findViewById(R.id.Time_Button)).getText().toString());

        device.click(R.id.Title);
        ListView values = device.top().findViewById(R.id.ListView);
        for (int i = 0; i < values.getAdapter().getCount(); i++) {
            ((CheckBox) values.getAdapter().getView(i, null, values).findViewById(R.id.Checkbox)).setChecked(false);
        }
        device.back();
        graph = calculated(device);
        nursing = (ViewGroup) ((ViewGroup) graph.findViewById(R.id.ContentView)).getChildAt(0);
        assertEquals(1, nursing.getChildCount());
    }
}
