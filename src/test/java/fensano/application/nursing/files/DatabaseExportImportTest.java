package fensano.application.nursing.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.net.Uri;

import app.data.DatabaseRegistry;
import app.data2.DatabaseManager;
import app.util2.FileHelper;

import fensano.application.nursing.AppStart;
import fensano.application.nursing.FreshInstall;
import fensano.application.nursing.ApplicationInititalizeActivity;
import fensano.application.nursing.R;
import fensano.application.nursing.dayactivity.DayPageFood;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The database sent from the options as a .nursing file and a copy, and a .nursing file opened from another app. */
@RunWith(FreshInstall.class)
public class DatabaseExportImportTest {

    @Test
    public void anOpenedNursingFileIsTheDatabaseAfterTheRestart() throws Exception {
        AppStart device = new AppStart();
        device.firstStart();
        Records.nurse(device, R.id.Food_StartLeftButton);
        String kept = Records.lines(true);

        device.click(R.id.Button_OpenLeftMenu);
        device.clickText(R.string.label_options);
        // The sync still holds the database, as it does while it applies lines.
        DatabaseManager held = DatabaseRegistry.getInstance().getDatabase().getHelper();
        held.getWritableDatabase();
        device.clickText(R.string.label_send_export_file);
        device.clickText(R.string.label_export);
        held.close();
        File[] sent = new File(FileHelper.getExportPath()).listFiles((dir, name) -> name.endsWith(".nursing"));
        assertEquals(1, sent.length);
        // The app that receives it reads it through the provider; the user keeps it on the device.
        File onDevice = new File(device.app.getExternalFilesDir(null), "Mia.nursing");
        try (InputStream in = device.app.getContentResolver().openInputStream(Uri.parse("content://fensano.application.nursing.provider/" + sent[0].getName()))) {
            Files.copy(in, onDevice.toPath());
        }
        assertEquals(1, Records.rows(onDevice, "Nursing"));
        // The backup options send a copy of the database as well.
        device.back();
        device.clickText(R.string.label_options_backup);
        device.click(R.id.ExportButton);
        File[] copies = new File(FileHelper.getExportPath()).listFiles((dir, name) -> name.startsWith("Nursing_") && !name.contains("."));
        assertEquals(1, copies.length);
        assertEquals(1, Records.rows(copies[0], "Nursing"));
        device.back();
        device.back();

        Records.nurse(device, R.id.Food_StartRightButton);
        assertNotEquals(kept, Records.lines(true));
        // A file manager opens the file with the app; after confirming, the app copies it in place and restarts.
        Touch.openFromOtherApp(device, new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(onDevice), "application/octet-stream"));
        assertEquals(0, ExitTrap.run(() -> device.click(R.id.Button_Positive)));
        Alarms.fire(device, Alarms.find(device, ApplicationInititalizeActivity.class, null));
        device.idle(5000);
        device.top(DayPageFood.class);
        assertEquals(kept, Records.lines(true));
    }
}
