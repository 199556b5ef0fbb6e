/*
 * Switches the theme to night mode in the options, waits for the food day page to be recreated,
 * and checks its menu background against the stored night primary colour. It then records a short
 * nursing and opens three graphs: the timeline, the day graph and the weight graph. Each graph's
 * background must equal the Theme_Dark_Graph colour.
 */
package fensano.application.nursing.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import fensano.application.nursing.FreshInstall;

import app.data.DatabaseRegistry;
import app.data2.MainDatabase;
import fensano.application.nursing.AppStart;
import fensano.application.nursing.R;
import fensano.application.nursing.dayactivity.DayPageFood;
import fensano.application.nursing.views.Tabs;

@RunWith(FreshInstall.class)
public class NightModeTest {

    /**
     * Night mode chosen in the theme options is stored and the screens start again in the night
     * colours; the graphs, which draw their text in the day text colour, keep the light graph background.
     */
    @Test
    public void nightModeRestartsTheScreensInTheNightColours() throws InterruptedException {
        AppStart device = new AppStart();
        Activity dayPage = device.firstStart();
        device.click(R.id.Button_OpenLeftMenu);
        device.clickText(R.string.label_options);
        device.clickText(R.string.label_option_theme);
        device.clickText(R.string.label_options_theme_night_setting);
        device.clickText(R.string.label_night_mode);
        device.clickText(R.string.label_night_mode_night);

        MainDatabase store = DatabaseRegistry.getInstance().getDatabase();
        // "1" is the value the Theme key holds once night mode is picked.
        assertEquals("1", store.getConfigValue("Theme"));
        // Polls for up to 5 s until the recreated food day page is on top.
        for (int i = 0; i < 50 && !(device.top() instanceof DayPageFood); i++) {
            Thread.sleep(100);
            device.idle(100);
        }
        Activity restarted = device.top(DayPageFood.class);
        assertNotSame(dayPage, restarted);
        // The menu background must be the colour stored under Color_Primary_Night.
        assertEquals(Color.parseColor(store.getConfigValue("Color_Primary_Night")),
                ((ColorDrawable) restarted.findViewById(R.id.MenuLayout).getBackground()).getColor());

        int graph = restarted.getColor(R.color.Theme_Dark_Graph);
        device.click(R.id.Food_StartLeftButton);
        // A nursing of over a second gives the graphs an entry to draw.
        Tabs.sleep(1100);
        device.click(R.id.Food_StopButton);
        assertEquals(graph, color(Tabs.view(device, Tabs.TIMELINE).findViewById(R.id.NursingGraphView)));
        Tabs.view(device, Tabs.DAY_GRAPH);
        // The day graph gets about a second of idle time to finish before its background is read.
        for (int i = 0; i < 20; i++) {
            Tabs.sleep(50);
            device.idle(50);
        }
        assertEquals(graph, color(device.top().findViewById(R.id.StatisticView)));
        Tabs.session(device, Tabs.MEASUREMENT);
        assertEquals(graph, color(Tabs.view(device, Tabs.WEIGHT).findViewById(R.id.MeasurementGraphView)));
    }

    /**
     * Reads the view's background colour. It throws a ClassCastException if the background is not
     * a plain ColorDrawable.
     */
    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }
}
