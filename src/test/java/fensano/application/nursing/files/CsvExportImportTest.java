package fensano.application.nursing.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import app.alarm.AlarmScheduler;
import app.entry.EventType;
import app.util2.FileHelper;

import fensano.application.nursing.AppStart;
import fensano.application.nursing.FreshInstall;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.services.ReminderAlarmReceiver;
import fensano.library.utilities.filedialog.ProgressbarDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;

/** All data exported as CSV, offered to other apps, and imported again. */
@RunWith(FreshInstall.class)
public class CsvExportImportTest {

    @Test
    public void anExportedCsvImportedAgainGivesTheSameEntries() throws Exception {
        AppStart device = new AppStart();
        device.firstStart();
        Records.nurse(device, R.id.Food_StartLeftButton);
        Records.addAllKinds((System.currentTimeMillis() / 1000 - 6 * 3600) * 1000);
        String recorded = Records.lines(false);
        String kept = Records.lines(true);

        // Export, which asks for the storage permission first.
        device.click(R.id.Button_OpenLeftMenu);
        device.clickText(R.string.label_export);
        device.allow();
        device.clickText(R.string.label_export_all_data);
        Touch.waitWhile(device, ProgressbarDialog.class);
        File folder = new File(FileHelper.getExportPath()).listFiles()[0];
        File csv = folder.listFiles()[0];
        byte[] written = Files.readAllBytes(csv.toPath());
        String text = new String(written);
        // Supplement and unit first, then profile, event and temperature types, then reminders and entries.
        assertTrue(text, text.startsWith("\"18\";\"1\";\"Apple\";\"0\"\n\"19\";\"1\";\"g\";"));
        assertTrue(text, text.contains("\"10\";\"1\";\"Bath\";"));
        assertTrue(text, text.endsWith(recorded.substring(recorded.indexOf("\"16\";")) + recorded.substring(0, recorded.indexOf("\"16\";"))));

        // Another app reads the shared file through the app's provider and shares it back: the
        // file chooser saves it in its folder.
        Uri shared = Uri.parse("content://fensano.application.nursing.provider/" + folder.getName() + "/" + csv.getName());
        try (InputStream in = device.app.getContentResolver().openInputStream(shared)) {
            assertArrayEquals(written, in.readAllBytes());
        }
        Touch.openFromOtherApp(device, new Intent(Intent.ACTION_SEND).setType("text/csv").putExtra(Intent.EXTRA_STREAM, shared));
        device.click(R.id.Button_OK);
        File saved = device.app.getExternalFilesDir(null).listFiles()[0];
        assertArrayEquals(written, Files.readAllBytes(saved.toPath()));

        Records.nurse(device, R.id.Food_StartRightButton);
        assertNotEquals(kept, Records.lines(true));
        AlarmScheduler.getInstance().saveAlarm(-1, EventType.Nursing_Daily, new Date(System.currentTimeMillis() + 3600000), 0, -1, SessionManager.getInstance().getCurrentProfileId(), EventType.Category.Nursing);
        assertNotNull(Alarms.find(device, ReminderAlarmReceiver.class, null));

        // Import from the options: choose the file, confirm, wait for the progress screen.
        device.click(R.id.Button_OpenLeftMenu);
        device.clickText(R.string.label_options);
        device.clickText(R.string.label_send_export_file);
        device.clickText(R.string.label_import);
        device.clickText(saved.getName());
        device.click(R.id.Button_Positive);
        Touch.waitWhile(device, ProgressbarDialog.class);
        assertEquals(kept, Records.lines(true));
        // The nursing reminder that the import replaced is no longer set.
        assertNull(Alarms.find(device, ReminderAlarmReceiver.class, null));
        // The data it replaced went to an automatic backup first.
        assertEquals(1, FileHelper.getBackupCopyDir().list().length);
    }
}
