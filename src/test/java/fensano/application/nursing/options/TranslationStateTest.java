/*
 * Runs a first start on a French device and points the translation service setting at a local
 * service. It then opens help and feedback and waits until the help page has stored the French
 * translation state. Before that state exists the translate entry is absent; once the page is
 * reopened the entry can be tapped.
 */
package fensano.application.nursing.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import fensano.application.nursing.FreshInstall;
import org.robolectric.annotation.Config;

import app.data.DatabaseRegistry;
import app.settings.SettingsManager;
import fensano.application.nursing.AppStart;
import fensano.application.nursing.R;
import translation.TranslationServiceStandIn;

@RunWith(FreshInstall.class)
@Config(qualifiers = "fr")
public class TranslationStateTest {

    /**
     * On a French device the help page asks the translation service how far French is translated,
     * stores the answer, and from then on offers to help translate.
     */
    @Test
    public void helpPageAsksTheServiceAndThenOffersTranslating() throws Exception {
        try (TranslationServiceStandIn service = new TranslationServiceStandIn(400).translated("fr", "French", 250)) {
            AppStart device = new AppStart();
            device.firstStart();
            // The setting is written before help opens, so the page's request reaches this
            // service.
            SettingsManager.getInstance().setString(SettingsManager.translationServiceUrlKey, service.getUrl(), false);

            device.click(R.id.Button_OpenLeftMenu);
            device.clickText(R.string.label_help_and_feedback);
            assertNull(AppStart.findText(device.top().getWindow().getDecorView(), device.app.getString(R.string.label_translate_short)));
            String state = "";
            // Polls for at most 50 rounds of a 100 ms sleep plus idling, about ten seconds, and
            // stops as soon as the config value is non-empty.
            for (int i = 0; i < 50 && state.isEmpty(); i++) {
                Thread.sleep(100);
                device.idle(100);
                state = DatabaseRegistry.getInstance().getDatabase().getConfigValue("LanguageStatefr");
            }
            // Only the part before the first ';' is compared; the rest of the stored state is not
            // checked.
            assertEquals("62.5", state.split(";")[0]);

            device.back();
            device.click(R.id.Button_OpenLeftMenu);
            device.clickText(R.string.label_help_and_feedback);
            device.clickText(R.string.label_translate_short);
        }
    }
}
