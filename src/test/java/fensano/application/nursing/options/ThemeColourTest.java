/*
 * Walks through a first start into the theme options and picks a primary colour by touching the
 * colour wheel. It then checks that the stored config value changed and that the day page's menu
 * background shows that colour. The value is read from the database before and after the pick, so
 * the pick must change it. The day page checked is the activity returned by the third back step.
 */
package fensano.application.nursing.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import fensano.application.nursing.FreshInstall;

import app.data.DatabaseRegistry;
import fensano.application.nursing.AppStart;
import fensano.application.nursing.R;
import fensano.application.nursing.dayactivity.DayPageFood;

@RunWith(FreshInstall.class)
public class ThemeColourTest {

    /** A main colour picked on the colour wheel of the day theme is stored and colours the day page. */
    @Test
    public void pickedMainColourColoursTheDayPage() {
        AppStart device = new AppStart();
        device.firstStart();
        String before = DatabaseRegistry.getInstance().getDatabase().getConfigValue("Color_Primary");
        device.click(R.id.Button_OpenLeftMenu);
        device.clickText(R.string.label_options);
        device.clickText(R.string.label_option_theme);
        device.clickText(R.string.label_primaryColor);
        device.clickText(R.string.label_primaryColor);

        // The wheel is touched at a quarter and a third of its width, and a down and an up at the
        // same point make one pick.
        View wheel = device.top().findViewById(R.id.ColorPickerView);
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() / 4, wheel.getWidth() / 3);
        touch(wheel, MotionEvent.ACTION_UP, wheel.getWidth() / 4, wheel.getWidth() / 3);
        device.click(R.id.Button_OK);

        String stored = DatabaseRegistry.getInstance().getDatabase().getConfigValue("Color_Primary");
        assertNotEquals(before, stored);
        device.back();
        device.back();
        Activity dayPage = device.back();
        device.top(DayPageFood.class);
        // The stored text must be a form that Color.parseColor accepts, or this comparison throws
        // instead of failing.
        assertEquals(Color.parseColor(stored), ((ColorDrawable) dayPage.findViewById(R.id.MenuLayout).getBackground()).getColor());
    }

    /**
     * Both times are the current uptime and the meta state is 0, so each call sends one event at
     * once.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
