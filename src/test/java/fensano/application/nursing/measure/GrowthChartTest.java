/*
 * Sets the child's birth year one back and the sex to boy, opens the weight graph and renders it
 * into a bitmap before and after one measurement is stored. The measurement is the boys' median
 * weight at day 182 of the WHO table, dated six months after the stored birth date. The pixels
 * that differ between the two renders are taken as the mark, and the centre of their bounding box
 * is looked up in the first render. The test then steps the year buttons and checks the number of
 * years shown.
 */
package fensano.application.nursing.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import fensano.application.nursing.FreshInstall;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;

import app.data.DatabaseRegistry;
import app.data2.MeasurementEntry;
import app.data2.MeasurementRepository;
import fensano.application.nursing.AppStart;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.measurement.graph.MeasurementGraphViewBase;
import fensano.application.nursing.views.Tabs;
import who.percentile.WhoWeightBoyTable;

@RunWith(FreshInstall.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GrowthChartTest {

    /**
     * A boy born a year ago weighed the boys' median at six months: his mark lies on the 50 %
     * curve (the girls' one runs some 35 px lower). The year buttons show 1 to 10 years.
     */
    @Test
    public void valueByAgeOverTheCurvesOfTheChildsSex() {
        AppStart device = new AppStart();
        device.firstStart();
        device.click(R.id.Button_OpenLeftMenu);
        ((ViewGroup) device.top().findViewById(R.id.LeftMenuItems)).getChildAt(0).performClick();
        device.idle(500);
        device.click(R.id.DateView);
        // The picker panel's first child holds the date fields, and its child at index 2 is taken
        // as the year, whose value field is set to last year.
        ViewGroup date = (ViewGroup) ((ViewGroup) ((ViewGroup) device.top().findViewById(R.id.PickerPanel)).getChildAt(0)).getChildAt(0);
        ((EditText) date.getChildAt(2).findViewById(R.id.DateTimePicker_ValueField)).setText(Integer.toString(Calendar.getInstance().get(Calendar.YEAR) - 1));
        device.click(R.id.Button_OK);
        device.click(R.id.RadioButtonBoy);
        device.back();
        Tabs.session(device, Tabs.MEASUREMENT);
        Tabs.view(device, Tabs.WEIGHT);
        MeasurementGraphViewBase chart = device.top().findViewById(R.id.MeasurementGraphView);
        // This render is made before any measurement exists, so it holds the graph without a mark.
        Bitmap curves = draw(chart);

        long profile = SessionManager.getInstance().getCurrentProfileId();
        Calendar sixMonths = Calendar.getInstance();
        // Six months are added to the stored birth date rather than to today, so the entry's age
        // falls near day 182 of the table.
        sixMonths.setTime(DatabaseRegistry.getInstance().getDatabase().getProfile(profile).getDate());
        sixMonths.add(Calendar.MONTH, 6);
        // The table holds kilograms at index 182, and multiplying by 1000 gives grams.
        double median = new WhoWeightBoyTable().percentile50.get(182) * 1000;
        MeasurementRepository.getInstance().insertEntry(new MeasurementEntry(-1, profile, sixMonths.getTime(), median, null, null), true);
        // Gives the graph time to pick up the new entry before the second render.
        device.idle(500);
        Bitmap marked = draw(chart);

        // The minimums start at the far edge and the maximums at 0, so the first differing pixel
        // sets all four bounds.
        int left = marked.getWidth(), right = 0, top = marked.getHeight(), bottom = 0;
        for (int x = 0; x < marked.getWidth(); x++) {
            for (int y = 0; y < marked.getHeight(); y++) {
                if (marked.getPixel(x, y) != curves.getPixel(x, y)) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // The changed region must be under 20 px each way, so the mark was added and no curve
        // moved.
        assertTrue("one small mark", right - left < 20 && bottom - top < 20);
        // The centre ((left + right) / 2, (top + bottom) / 2) is checked in the render without the
        // mark, so the mark must sit on a curve drawn in that green.
        assertTrue(greenNear(curves, (left + right) / 2, (top + bottom) / 2));

        // For a one-year-old the graph starts at 2 years. Each button changes the span by one, and
        // at 1 year the decrease button is disabled.
        assertEquals(2, chart.getNumberYears());
        device.click(R.id.YearsIncrease);
        assertEquals(3, chart.getNumberYears());
        device.click(R.id.YearsDecrease);
        device.click(R.id.YearsDecrease);
        assertEquals(1, chart.getNumberYears());
        assertFalse(device.top().findViewById(R.id.YearsDecrease).isEnabled());
    }

    /**
     * Lays the view out at a fixed 1000 × 800 px and draws it into a fresh ARGB bitmap, so two
     * renders compare pixel for pixel.
     */
    private static Bitmap draw(View chart) {
        chart.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 1000, 800);
        Bitmap bitmap = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Searches the 7 × 7 square around (x, y) for a pixel within 0x20 of 0xFF66BB6A in each of
     * red, green and blue. The point must lie at least 3 px inside every edge, or getPixel throws.
     */
    private static boolean greenNear(Bitmap bitmap, int x, int y) {
        int green = 0xFF66BB6A;
        for (int dx = -3; dx <= 3; dx++) {
            for (int dy = -3; dy <= 3; dy++) {
                int pixel = bitmap.getPixel(x + dx, y + dy);
                if (Math.abs(Color.red(pixel) - Color.red(green)) < 0x20 && Math.abs(Color.green(pixel) - Color.green(green)) < 0x20
                        && Math.abs(Color.blue(pixel) - Color.blue(green)) < 0x20) {
                    return true;
                }
            }
        }
        return false;
    }
}
