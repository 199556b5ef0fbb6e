package fensano.application.nursing.start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import app.base.RequestCode;
import app.data.DatabaseRegistry;
import app.entry.EntryCategory;
import app.entry.NoteEntry;
import app.settings.SettingsManager;
import fensano.application.nursing.AppStart;
import fensano.application.nursing.R;
import fensano.application.nursing.activities.ShowEulaActivity;
import fensano.application.nursing.activities.edit.ChangeTimeActivity;
import fensano.application.nursing.dayactivity.DayPageFood;
import fensano.application.nursing.wizard.WizardStartActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstStartTest {
    private final AppStart device = Fresh.device();

    @Test
    public void acceptingTheLicenceAndFillingTheWizardSavesTheFirstProfile() throws Exception {
        device.launch();
        device.top(ShowEulaActivity.class);
        device.click(R.id.Button_Positive);
        SettingsManager settings = SettingsManager.getInstance();
        assertEquals(1, settings.getInt(SettingsManager.eulaKey));
        assertTrue(settings.getLong(SettingsManager.eulaDateKey) > 0);
        assertTrue(settings.getInt(SettingsManager.eulaVersionKey) > 0);

        WizardStartActivity wizard = device.top(WizardStartActivity.class);
        ((EditText) wizard.findViewById(R.id.EditName)).setText("Mia");
        device.click(R.id.RadioButtonGirl);
        device.click(R.id.DateView);
        ChangeTimeActivity picker = device.top(ChangeTimeActivity.class);
        ViewGroup dateRow = (ViewGroup) ((ViewGroup) ((ViewGroup) picker.findViewById(R.id.PickerPanel)).getChildAt(0)).getChildAt(0);
        ((EditText) dateRow.getChildAt(2).findViewById(R.id.DateTimePicker_ValueField)).setText("2024");
        device.click(R.id.Button_OK);
        device.top(WizardStartActivity.class);
        device.click(R.id.NextButton);

        // The gallery answers the pick with a picture.
        File file = new File("target/child.png");
        Bitmap image = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.parse("content://gallery.example/images/7");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList("_data"));
        cursor.setResults(new Object[][]{{file.getAbsolutePath()}});
        shadowOf(wizard.getContentResolver()).setCursor(uri, cursor);
        shadowOf(device.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        device.click(R.id.ImageViewText);
        shadowOf(wizard).callOnActivityResult(RequestCode.Import.ordinal(), Activity.RESULT_OK, new Intent().setData(uri));
        device.idle(500);
        device.click(R.id.NextButton);
        device.click(R.id.PanelPumping);
        device.click(R.id.NextButton);

        device.top(DayPageFood.class);
        NoteEntry profile = DatabaseRegistry.getInstance().getDatabase().getFirstProfile(false);
        assertEquals("Mia", profile.getName());
        Calendar birth = Calendar.getInstance();
        birth.setTime(profile.getDate());
        assertEquals(2024, birth.get(Calendar.YEAR));
        assertEquals(0, profile.getComponentId());
        assertNotNull(profile.getImage());
        assertEquals(2, settings.getInt(settings.notificationKey(EntryCategory.Pumping, true, profile.getId())));
        assertEquals(0, settings.getInt(settings.notificationKey(EntryCategory.Food, true, profile.getId())));
    }

    @Test
    public void decliningTheLicenceClosesTheApp() {
        device.launch();
        device.click(R.id.Button_Negative);
        assertNull(device.top());
        assertEquals(-1, SettingsManager.getInstance().getInt(SettingsManager.eulaKey));
    }
}
