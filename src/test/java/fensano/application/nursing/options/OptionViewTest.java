/*
 * Hides breastfeeding in the view options, checks that ShowNursing is stored as "false", then
 * leaves and starts the app again. The next start must open the pumping day page instead of the
 * nursing one.
 */
package fensano.application.nursing.options;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import fensano.application.nursing.FreshInstall;

import app.data.DatabaseRegistry;
import fensano.application.nursing.AppStart;
import fensano.application.nursing.R;
import fensano.application.nursing.dayactivity.DayPagePumping;

@RunWith(FreshInstall.class)
public class OptionViewTest {

    /** Breastfeeding hidden in the view options is stored, and the app then opens on the next shown kind. */
    @Test
    public void hiddenBreastfeedingOpensTheAppOnPumping() {
        AppStart device = new AppStart();
        device.firstStart();
        device.click(R.id.Button_OpenLeftMenu);
        device.clickText(R.string.label_options);
        device.clickText(R.string.label_options_view);
        // Tapping the breastfeeding entry switches it off.
        device.clickText(R.string.label_breastfeeding);
        assertEquals("false", DatabaseRegistry.getInstance().getDatabase().getConfigValue("ShowNursing"));

        device.back();
        device.back();
        // After the two backs, launch starts the app again and reads the stored view options.
        device.launch();
        // top fails unless DayPagePumping is on top.
        device.top(DayPagePumping.class);
    }
}
