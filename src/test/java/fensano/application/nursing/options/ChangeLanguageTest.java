/*
 * Picks French in the general options, checks the stored ActiveLanguage value, then waits for the
 * app to bring the food day page back. The page on top must be a new instance whose resources use
 * the French locale.
 */
package fensano.application.nursing.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import fensano.application.nursing.FreshInstall;

import java.util.Locale;

import app.data.DatabaseRegistry;
import fensano.application.nursing.AppStart;
import fensano.application.nursing.R;
import fensano.application.nursing.dayactivity.DayPageFood;

@RunWith(FreshInstall.class)
public class ChangeLanguageTest {

    /** The language picked in the general options is stored and every screen starts again in it. */
    @Test
    public void chosenLanguageRestartsTheScreensInIt() throws InterruptedException {
        AppStart device = new AppStart();
        // The first day page is kept so the restarted page can be shown to be a different object.
        Activity dayPage = device.firstStart();
        device.click(R.id.Button_OpenLeftMenu);
        device.clickText(R.string.label_options);
        device.clickText(R.string.label_options_general);
        device.click(R.id.LanguageView);
        // The language is listed by its display name in the current locale, so the label is built
        // from Locale rather than hard-coded.
        device.clickText(new Locale("fr").getDisplayLanguage());
        assertEquals("fr", DatabaseRegistry.getInstance().getDatabase().getConfigValue("ActiveLanguage"));

        // The old screens close and the app starts over on its own thread.
        for (int i = 0; i < 50 && !(device.top() instanceof DayPageFood); i++) {
            Thread.sleep(100);
            device.idle(100);
        }
        Activity restarted = device.top(DayPageFood.class);
        assertNotSame(dayPage, restarted);
        // The restarted screen's resources must carry the French configuration.
        assertEquals("fr", restarted.getResources().getConfiguration().locale.getLanguage());
    }
}
