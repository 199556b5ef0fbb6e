/*
 * Ticks the combined view option in the general options, checks that AllView is stored as "true",
 * then leaves and starts the app again. The next start must open the combined day page.
 */
package fensano.application.nursing.options;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import fensano.application.nursing.FreshInstall;

import app.data.DatabaseRegistry;
import fensano.application.nursing.AppStart;
import fensano.application.nursing.R;
import fensano.application.nursing.dayactivity.DayPageAll;

@RunWith(FreshInstall.class)
public class OptionGeneralTest {

    /** A general option ticked in the options is stored in Config and the next start follows it. */
    @Test
    public void combinedViewOptionOpensTheCombinedDayPage() {
        AppStart device = new AppStart();
        device.firstStart();
        device.click(R.id.Button_OpenLeftMenu);
        device.clickText(R.string.label_options);
        device.clickText(R.string.label_options_general);
        device.clickText(R.string.label_options_allView);
        assertEquals("true", DatabaseRegistry.getInstance().getDatabase().getConfigValue("AllView"));

        device.back();
        // Two backs leave the options so that launch starts the app afresh.
        device.back();
        device.launch();
        // top fails unless DayPageAll is the screen shown.
        device.top(DayPageAll.class);
    }
}
