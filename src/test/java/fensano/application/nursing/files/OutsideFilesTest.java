package fensano.application.nursing.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.net.Uri;

import app.util2.FileHelper;

import fensano.application.nursing.AppStart;
import fensano.application.nursing.FreshInstall;
import fensano.application.nursing.R;
import fensano.library.utilities.filedialog.ProgressbarDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules that guard the app's data against files from outside. */
@RunWith(FreshInstall.class)
public class OutsideFilesTest {

    @Test
    public void theProviderStaysInItsFolderAndAFileThatIsNoExportReplacesNothing() throws Exception {
        AppStart device = new AppStart();
        device.firstStart();
        Records.nurse(device, R.id.Food_StartLeftButton);
        String recorded = Records.lines(true);

        // Another app asking for a path out of the export folder (the database) is refused.
        String database = new File(FileHelper.getExportPath()).toPath().relativize(device.app.getDatabasePath("Nursing").toPath()).toString();
        assertThrows(IllegalArgumentException.class, () -> device.app.getContentResolver().openInputStream(Uri.parse("content://fensano.application.nursing.provider/" + database)));

        // A CSV that does not begin with a profile or a supplement is not imported: nothing is deleted.
        Files.write(new File(device.app.getExternalFilesDir(null), "notes.csv").toPath(), "\"5\";\"01.01.2020 10:00:00\";\"01.01.2020 10:20:00\";\"0\";\"1\";\"__EMPTY__\";\"1\"\n".getBytes());
        device.click(R.id.Button_OpenLeftMenu);
        device.clickText(R.string.label_import);
        device.allow();
        device.clickText("notes.csv");
        device.click(R.id.Button_Positive);
        Touch.waitWhile(device, ProgressbarDialog.class);
        assertEquals(recorded, Records.lines(true));
        assertEquals(0, FileHelper.getBackupCopyDir().list().length);
    }
}
