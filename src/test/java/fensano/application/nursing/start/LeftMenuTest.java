/*
 * Opens the left menu from the day page and checks that back and a second tap both close it. It
 * then visits each entry and returns. The export entry first asks for the storage permission; the
 * test grants it and delivers the result itself, after which export selection opens. Each entry
 * visited in the loop hides the panel.
 */
package fensano.application.nursing.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.base.RequestCode;
import fensano.application.nursing.AppStart;
import fensano.application.nursing.FreshInstall;
import fensano.application.nursing.R;
import fensano.application.nursing.activities.HelpActivity;
import fensano.application.nursing.billing.ShopActivity;
import fensano.application.nursing.billing.UpgradeProfileActivity;
import fensano.application.nursing.dayactivity.DayPageFood;
import fensano.application.nursing.navigation.AboutActivity;
import fensano.application.nursing.navigation.EditProfileActivity;
import fensano.application.nursing.navigation.ExportSelectionActivity;
import fensano.application.nursing.navigation.options.OptionSelectionActivity;
import fensano.library.utilities.filedialog.ChooseFile;

@RunWith(FreshInstall.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LeftMenuTest {
    private final AppStart device = new AppStart();

    /**
     * Opens the menu, taps the labelled item and returns the screen that must then be on top.
     */
    private Activity entry(int label, Class<? extends Activity> screen) {
        device.click(R.id.Button_OpenLeftMenu);
        Tap.text(device, R.id.LeftMenuItems, label);
        return device.top(screen);
    }

    @Test
    public void theMenuOpensAndClosesAndEachEntryOpensItsScreen() {
        Activity day = device.firstStart();
        View panel = day.findViewById(R.id.LeftMenuPanel);
        device.click(R.id.Button_OpenLeftMenu);
        assertEquals(View.VISIBLE, panel.getVisibility());
        device.back();
        assertEquals(View.GONE, panel.getVisibility());
        device.click(R.id.Button_OpenLeftMenu);
        device.click(R.id.Button_OpenLeftMenu);
        assertEquals(View.GONE, panel.getVisibility());

        // screens and labels are parallel arrays: the i-th label must open the i-th screen, so the
        // two must change together.
        Class<?>[] screens = {EditProfileActivity.class, OptionSelectionActivity.class, ShopActivity.class,
                HelpActivity.class, AboutActivity.class, UpgradeProfileActivity.class};
        int[] labels = {R.string.label_edit_profile, R.string.label_options, R.string.label_shop,
                R.string.label_help_and_feedback, R.string.label_about, R.string.label_new_profile};
        for (int i = 0; i < labels.length; i++) {
            entry(labels[i], screens[i].asSubclass(Activity.class));
            // The panel belongs to the day page and is already hidden while the new screen shows.
            assertEquals(View.GONE, panel.getVisibility());
            device.back();
            device.top(DayPageFood.class);
        }

        // Export asks for the storage permission first and goes on once it is granted.
        device.click(R.id.Button_OpenLeftMenu);
        Tap.text(device, R.id.LeftMenuItems, R.string.label_export);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Robolectric only records the request, so the result callback is called here with the
        // PermissionExport ordinal as the request code.
        assertArrayEquals(storage, shadowOf(day).getLastRequestedPermission().requestedPermissions);
        shadowOf(device.app).grantPermissions(storage);
        day.onRequestPermissionsResult(RequestCode.PermissionExport.ordinal(), storage, new int[]{PackageManager.PERMISSION_GRANTED});
        device.idle(500);
        device.top(ExportSelectionActivity.class);
        device.back();
        // Import opens the file chooser with no permission step in this test.
        entry(R.string.label_import, ChooseFile.class);
    }
}
