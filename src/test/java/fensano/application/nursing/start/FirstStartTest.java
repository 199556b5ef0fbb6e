/*
 * Covers the first launch: the licence screen, the wizard that creates the first profile, and the
 * day page it lands on. The first test accepts the licence and checks what the wizard stored. The
 * second checks, on a narrow phone, that the top bar's views are shown uncut and that a centred
 * tap selects the pumping session. The third declines the licence.
 */
package fensano.application.nursing.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;

import app.data.DatabaseRegistry;
import app.entry.EntryCategory;
import app.entry.NoteEntry;
import app.settings.SettingsManager;
import fensano.application.nursing.AppStart;
import fensano.application.nursing.FreshInstall;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener.SessionType;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.activities.ShowEulaActivity;
import fensano.application.nursing.dayactivity.DayPageFood;
import fensano.application.nursing.wizard.WizardStartActivity;

@RunWith(FreshInstall.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstStartTest {
    private final AppStart device = new AppStart();

    @Test
    public void acceptingTheLicenceAndFillingTheWizardSavesTheFirstProfile() throws Exception {
        device.launch();
        device.top(ShowEulaActivity.class);
        device.click(R.id.Button_Positive);
        SettingsManager settings = SettingsManager.getInstance();
        // Accepting stores 1 under the licence key, together with a non-zero date and version.
        assertEquals(1, settings.getInt(SettingsManager.eulaKey));
        assertTrue(settings.getLong(SettingsManager.eulaDateKey) > 0);
        assertTrue(settings.getInt(SettingsManager.eulaVersionKey) > 0);

        WizardStartActivity wizard = device.top(WizardStartActivity.class);
        ((EditText) wizard.findViewById(R.id.EditName)).setText("Mia");
        device.click(R.id.RadioButtonGirl);
        // The year set here is read back below from the stored birth date.
        Pick.birthYear(device, 2024);
        device.click(R.id.NextButton);

        Pick.picture(device);
        device.click(R.id.NextButton);
        // Choosing the pumping panel on the last step is what sets the pumping notification value
        // checked at the end.
        device.click(R.id.PanelPumping);
        device.click(R.id.NextButton);

        DayPageFood day = device.top(DayPageFood.class);
        // The age reads on the bar's primary colour, in the tab titles' colour.
        assertEquals(day.getColor(R.color.TextColor_Primary_Dark), ((TextView) day.findViewById(R.id.AgeView)).getCurrentTextColor());
        NoteEntry profile = DatabaseRegistry.getInstance().getDatabase().getFirstProfile(false);
        assertEquals("Mia", profile.getName());
        Calendar birth = Calendar.getInstance();
        birth.setTime(profile.getDate());
        assertEquals(2024, birth.get(Calendar.YEAR));
        assertEquals(0, profile.getComponentId());
        assertNotNull(profile.getImage());
        // The chosen pumping panel leaves 2 under this profile's pumping notification key, while
        // food stays at 0.
        assertEquals(2, settings.getInt(settings.notificationKey(EntryCategory.Pumping, true, profile.getId())));
        assertEquals(0, settings.getInt(settings.notificationKey(EntryCategory.Food, true, profile.getId())));
    }

    /** On a phone 360 dp wide, with a long name, the top bar shows the menu, the age and all seven session buttons, whole. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void onAPhoneTheTopBarShowsEverySessionButton() {
        device.launch();
        device.click(R.id.Button_Positive);
        ((EditText) device.top().findViewById(R.id.EditName)).setText("Matilda Rose");
        device.click(R.id.RadioButtonGirl);
        Pick.birthYear(device, 2024);
        device.click(R.id.NextButton);
        // With no picture picked, the second step is passed straight on, and the third Next
        // returns the day page.
        device.click(R.id.NextButton);
        DayPageFood day = (DayPageFood) device.click(R.id.NextButton);

        ViewGroup buttons = day.findViewById(R.id.AddOnIcons);
        assertEquals(7, buttons.getChildCount());
        assertWhole(day.findViewById(R.id.Button_OpenLeftMenu));
        assertWhole(day.findViewById(R.id.AgeView));
        for (int i = 0; i < buttons.getChildCount(); i++) {
            assertWhole(buttons.getChildAt(i));
        }
        // A tap in the middle of the pumping button reaches it.
        int[] at = new int[2];
        View pumping = buttons.getChildAt(1);
        pumping.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time form one tap.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            day.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                    at[0] + pumping.getWidth() / 2f, at[1] + pumping.getHeight() / 2f, 0));
        }
        device.idle(500);
        assertEquals(SessionType.Pumping, SessionManager.getInstance().getSessionType());
    }

    /**
     * getGlobalVisibleRect returns false when no part is shown, and equal width and height mean no
     * part of the view is clipped.
     */
    private static void assertWhole(View view) {
        Rect shown = new Rect();
        assertTrue(view.getGlobalVisibleRect(shown));
        assertEquals(view.getWidth(), shown.width());
        assertEquals(view.getHeight(), shown.height());
    }

    @Test
    public void decliningTheLicenceClosesTheApp() {
        device.launch();
        device.click(R.id.Button_Negative);
        // Declining leaves no activity on top and stores -1 under the licence key.
        assertNull(device.top());
        assertEquals(-1, SettingsManager.getInstance().getInt(SettingsManager.eulaKey));
    }
}
