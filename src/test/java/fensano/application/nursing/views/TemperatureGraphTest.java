/*
 * Tests the temperature day graph by entering two Fahrenheit readings through the temperature page
 * and rendering the graph row into a bitmap. The vertical positions of the white markers are
 * checked against the graph's scale of 36.0 to 40.5 °C. twoReadings also supplies the data for
 * TemperatureOverviewTest.
 */
package fensano.application.nursing.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import fensano.application.nursing.AppStart;
import fensano.application.nursing.FreshInstall;
import fensano.application.nursing.R;
import fensano.application.nursing.view.temperature.TemperatureGraphActivity;

/** Temperature graph: 98.6 °F = 37 °C and 102.2 °F = 39 °C. */
@RunWith(FreshInstall.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemperatureGraphTest {

    /** Two readings of today through the temperature page, typed in the user's unit (°F for en-US). */
    static AppStart twoReadings() {
        AppStart device = new AppStart();
        device.firstStart();
        // Switches the header to the temperature session.
        Tabs.session(device, Tabs.TEMPERATURE);
        // The first tap on the add button opens the upgrade screen, which the next line closes.
        device.click(R.id.ButtonLayout);
        device.click(R.id.Button_Upgrade_Close);
        for (String value : new String[]{"98.6", "102.2"}) {
            // Each reading reopens the entry dialog and is saved with OK.
            device.click(R.id.ButtonLayout);
            ((EditText) device.top().findViewById(R.id.Amount)).setText(value);
            device.click(R.id.Button_OK);
        }
        // The device is handed back still running, so another test class can check these same
        // entries.
        return device;
    }

    /** The readings are drawn at their height on the scale of 36.0 to 40.5 °C. */
    @Test
    public void graphDrawsTheReadingsOverTheBands() {
        AppStart device = twoReadings();
        // Opens the day graph view for the temperature session.
        Tabs.view(device, Tabs.DAY_GRAPH);
        ListView list = device.top(TemperatureGraphActivity.class).findViewById(R.id.ListView);
        // Both readings are from today, so the list has a single day row.
        assertEquals(1, list.getAdapter().getCount());
        View graph = list.getAdapter().getView(0, null, list).findViewById(R.id.TemperatureView);
        // The row is never attached to a window, so it is measured and laid out by hand at 1000 ×
        // 900 before drawing.
        graph.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        graph.layout(0, 0, 1000, 900);
        Bitmap bitmap = Bitmap.createBitmap(1000, 900, Bitmap.Config.ARGB_8888);
        graph.draw(new Canvas(bitmap));
        // The plot ends 20 dp above the view's bottom; at density 1.0 that is y = 880.
        int bottom = 900 - Math.round(20 * graph.getResources().getDisplayMetrics().density);
        // The scale spans 40.5 − 36.0 = 4.5 degrees, so at density 1.0 one degree is 880 / 4.5 ≈
        // 195.6 px.
        double pixelsPerDegree = bottom / 4.5;
        // 37 °C lies one degree above 36, at about y = 684 when the density is 1.0.
        assertTrue(marked(bitmap, (int) (bottom - 1.0 * pixelsPerDegree)));
        // 39 °C lies three degrees up, at about y = 293 when the density is 1.0.
        assertTrue(marked(bitmap, (int) (bottom - 3.0 * pixelsPerDegree)));
        // No reading was 38 °C, and the bands behind the markers are not near white, so this row
        // has no marker.
        assertFalse(marked(bitmap, (int) (bottom - 2.0 * pixelsPerDegree)));
    }

    /** Whether the row has a marker's (white, give or take its smoothed edge) pixel right of the label column. */
    private static boolean marked(Bitmap bitmap, int y) {
        // Columns left of x = 60 hold the scale labels and are skipped.
        for (int x = 60; x < bitmap.getWidth(); x++) {
            // Five rows around y absorb the rounding of the scale and the marker's smoothed edge.
            for (int row = y - 2; row <= y + 2; row++) {
                int pixel = bitmap.getPixel(x, row);
                // A pixel counts as white when all three channels are above 0xE0.
                if (Color.red(pixel) > 0xE0 && Color.green(pixel) > 0xE0 && Color.blue(pixel) > 0xE0) {
                    return true;
                }
            }
        }
        return false;
    }
}
