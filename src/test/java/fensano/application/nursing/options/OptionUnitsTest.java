/*
 * Under the en-US configuration, picks the metric volume unit in the unit options. The stored
 * VolumeUnit must become "0", the options page must show the metric label, and UnitSettings must
 * give the ml short label.
 */
package fensano.application.nursing.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import fensano.application.nursing.FreshInstall;
import org.robolectric.annotation.Config;

import app.data.DatabaseRegistry;
import app.util2.UnitSettings;
import fensano.application.nursing.AppStart;
import fensano.application.nursing.R;
import fensano.application.nursing.navigation.options.OptionUnitsActivity;

/**
 * The en-US qualifier makes the imperial volume label the one shown before the pick.
 */
@RunWith(FreshInstall.class)
@Config(qualifiers = "en-rUS")
public class OptionUnitsTest {

    /** A unit picked in the unit options is stored and volumes are shown in it from then on. */
    @Test
    public void pickedVolumeUnitIsStoredAndShown() {
        AppStart device = new AppStart();
        device.firstStart();
        device.click(R.id.Button_OpenLeftMenu);
        device.clickText(R.string.label_options);
        // The menu entry's text is the units, item and comments labels joined with " / ", so it is
        // built the same way to match.
        device.clickText(device.app.getString(R.string.label_options_units) + " / " + device.app.getString(R.string.label_item) + " / " + device.app.getString(R.string.label_comments));
        device.clickText(R.string.label_options_units);
        device.clickText(R.string.label_volume_imperial);
        // Tapping the imperial label opens the choice, and the metric label picks it.
        device.clickText(R.string.label_volume_metric);

        assertEquals("0", DatabaseRegistry.getInstance().getDatabase().getConfigValue("VolumeUnit"));
        View page = device.top(OptionUnitsActivity.class).getWindow().getDecorView();
        assertNotNull(AppStart.findText(page, device.app.getString(R.string.label_volume_metric)));
        // UnitSettings is read after the pick, so the short unit other screens show follows the
        // stored value.
        assertEquals(device.app.getString(R.string.label_volume_ml), UnitSettings.getInstance().getVolumeUnitShort());
    }
}
