/*
 * Picks a custom colour for the left nursing button by tapping the colour wheel in the button
 * style options. The stored Color_NursingLeft value must change, and ThemeColors must hand out the
 * same RGB for Nursing_Left.
 */
package fensano.application.nursing.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import fensano.application.nursing.FreshInstall;

import app.data.DatabaseRegistry;
import app.entry.EntryType;
import app.ui.ThemeColors;
import fensano.application.nursing.AppStart;
import fensano.application.nursing.R;
import fensano.application.nursing.dayactivity.DayPageFood;

@RunWith(FreshInstall.class)
public class ButtonColourTest {

    /** A colour picked for the left nursing button in the button style options is stored and used for it. */
    @Test
    public void pickedLeftNursingColourIsStoredAndUsed() {
        AppStart device = new AppStart();
        device.firstStart();
        // Read before the pick, so the assert can show that the pick changed it.
        String before = DatabaseRegistry.getInstance().getDatabase().getConfigValue("Color_NursingLeft");
        device.click(R.id.Button_OpenLeftMenu);
        device.clickText(R.string.label_options);
        device.clickText(R.string.label_option_theme);
        device.clickText(R.string.label_options_theme_button_style);
        // The custom colour label is shown on two lines, so its spaces are matched as line breaks.
        device.clickText(device.app.getString(R.string.label_custom_color).replace(" ", "\n"));
        device.clickText(R.string.label_legend_nursing_left);

        View wheel = device.top().findViewById(R.id.ColorPickerView);
        long now = SystemClock.uptimeMillis();
        // A down and an up at a third of the width across and a quarter of the width down make one
        // tap on the wheel, away from its centre, which picks a colour.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, wheel.getWidth() / 3, wheel.getWidth() / 4, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, wheel.getWidth() / 3, wheel.getWidth() / 4, 0));
        device.click(R.id.Button_OK);
        device.back();
        device.back();
        device.back();
        // OK stores the colour, and three backs leave the options and return to the food day page.
        device.top(DayPageFood.class);

        String stored = DatabaseRegistry.getInstance().getDatabase().getConfigValue("Color_NursingLeft");
        assertNotEquals(before, stored);
        // Only RGB is compared (& 0xFFFFFF), so a different alpha between the stored and the theme
        // colour does not fail the test.
        assertEquals(Color.parseColor(stored) & 0xFFFFFF, ThemeColors.getInstance().getColor(EntryType.Nursing_Left) & 0xFFFFFF);
    }
}
