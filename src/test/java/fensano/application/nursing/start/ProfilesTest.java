/*
 * End-to-end profile tests on a freshly installed app: a child added through the wizard, switching
 * children from the header, and editing then deleting a profile. Each test starts the app with
 * firstStart and drives its screens through the AppStart device and the Tap and Pick helpers. It
 * then checks the result in the main database and in SessionManager's current profile id, which
 * each header tap moves on.
 */
package fensano.application.nursing.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;

import app.base.RequestCode;
import app.billing.BillingFeature;
import app.billing.LicenseManager;
import app.data.DatabaseRegistry;
import app.data2.MainDatabase;
import app.entry.NoteEntry;
import app.settings.SettingsManager;
import fensano.application.nursing.AppStart;
import fensano.application.nursing.FreshInstall;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.dayactivity.DayPageFood;
import fensano.application.nursing.navigation.EditProfileActivity;
import fensano.application.nursing.wizard.WizardStartActivity;

/**
 * Native graphics give real bitmaps, which Pick.picture needs to encode its PNG.
 */
@RunWith(FreshInstall.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilesTest {
    private final AppStart device = new AppStart();
    /**
     * Taken once per test instance, which JUnit builds anew for each test.
     */
    private final MainDatabase database = DatabaseRegistry.getInstance().getDatabase();

    /**
     * Tap.text fails with an AssertionError if the menu shows no row with that label.
     */
    private void editProfile() {
        device.click(R.id.Button_OpenLeftMenu);
        Tap.text(device, R.id.LeftMenuItems, R.string.label_edit_profile);
        device.top(EditProfileActivity.class);
    }

    @Test
    public void aSecondChildIsAddedThroughTheWizard() throws Exception {
        device.firstStart();
        // Test-only paid stand-in: what BillingCacheFiller leaves in the purchase cache after the
        // store answered with a verified Profile purchase (the add-on has no trial).
        SettingsManager.getInstance().setString("sku", BillingFeature.Profile.getSku() + "::", false);
        SettingsManager.getInstance().setBoolean("Sku_Filled", true, false);
        LicenseManager.getInstance().resetCache();

        device.click(R.id.Button_OpenLeftMenu);
        Tap.text(device, R.id.LeftMenuItems, R.string.label_new_profile);
        WizardStartActivity wizard = device.top(WizardStartActivity.class);
        ((EditText) wizard.findViewById(R.id.EditName)).setText("Ben");
        device.click(R.id.RadioButtonBoy);
        Pick.birthYear(device, 2025);
        // Three Next taps walk the wizard's pages until the day page is shown again.
        device.click(R.id.NextButton);
        device.click(R.id.NextButton);
        device.click(R.id.NextButton);

        device.top(DayPageFood.class);
        // Two profiles: the one firstStart leaves plus Ben.
        assertEquals(2, database.getProfileCount());
        // Adding Ben leaves the first child current here; the header tap moves to the next
        // profile, so the current id afterwards must be Ben's.
        device.click(R.id.ProfileLayout);
        NoteEntry added = database.getProfile(SessionManager.getInstance().getCurrentProfileId());
        assertEquals("Ben", added.getName());
        // Choosing the boy button stores 1 in componentId, as the edit test checks too.
        assertEquals(1, added.getComponentId());
        Calendar birth = Calendar.getInstance();
        // Calendar uses the default time zone, the same one the picker's year was typed in.
        birth.setTime(added.getDate());
        assertEquals(2025, birth.get(Calendar.YEAR));
    }

    @Test
    public void theHeaderSwitchesToTheNextChildAndItsEntries() {
        device.firstStart();
        long first = SessionManager.getInstance().getCurrentProfileId();
        // A second child, as a restored backup brings it (adding one in the app needs the bought add-on).
        long second = database.updateProfile(-1L, "Ben", 0, 1, 1, true, true);
        device.click(R.id.Food_StartLeftButton);
        // The running session belongs to the first child, so its panel shows only while that child
        // is current.
        assertEquals(View.VISIBLE, device.top().findViewById(R.id.RunningLayout).getVisibility());

        device.click(R.id.ProfileLayout);
        assertEquals(second, SessionManager.getInstance().getCurrentProfileId());
        assertEquals("Ben", ((TextView) device.top().findViewById(R.id.TextView_Profile)).getText().toString());
        assertEquals(View.GONE, device.top().findViewById(R.id.RunningLayout).getVisibility());

        // With two profiles the header tap alternates, so a second tap returns to the first child
        // and its running session.
        device.click(R.id.ProfileLayout);
        assertEquals(first, SessionManager.getInstance().getCurrentProfileId());
        assertEquals(View.VISIBLE, device.top().findViewById(R.id.RunningLayout).getVisibility());
    }

    @Test
    public void editingAndDeletingAProfile() throws Exception {
        device.firstStart();
        long first = SessionManager.getInstance().getCurrentProfileId();
        editProfile();
        ((EditText) device.top().findViewById(R.id.EditName)).setText("Lena");
        device.click(R.id.RadioButtonBoy);
        Pick.birthYear(device, 2023);
        Pick.picture(device);
        // Leaving the gallery without a pick keeps the picture.
        device.click(R.id.ImageView);
        shadowOf(device.top()).callOnActivityResult(RequestCode.Import.ordinal(), Activity.RESULT_CANCELED, null);
        // Closing saves the edits and returns to the day page, where the database is read.
        device.click(R.id.Button_Close);
        device.top(DayPageFood.class);
        NoteEntry edited = database.getProfile(first);
        assertEquals("Lena", edited.getName());
        assertEquals(1, edited.getComponentId());
        Calendar birth = Calendar.getInstance();
        birth.setTime(edited.getDate());
        assertEquals(2023, birth.get(Calendar.YEAR));
        assertNotNull(edited.getImage());

        long second = database.updateProfile(-1L, "Ben", 0, 1, 1, true, true);
        // The header tap makes Ben current, so editProfile opens Ben's page.
        device.click(R.id.ProfileLayout);
        editProfile();
        ((ViewGroup) device.top().findViewById(R.id.ActionBarButtonPanel)).getChildAt(0).performClick();
        // Lets the confirmation dialog appear before its positive button is clicked.
        device.idle(500);
        device.click(R.id.Button_Positive);
        device.top(DayPageFood.class);
        // getProfile returns null once the profile is deleted.
        assertNull(database.getProfile(second));
        // After the deletion the current profile falls back to the first child.
        assertEquals(first, SessionManager.getInstance().getCurrentProfileId());
    }
}
