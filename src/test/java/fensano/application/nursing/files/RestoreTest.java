package fensano.application.nursing.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.util2.FileHelper;

import fensano.application.nursing.AppStart;
import fensano.application.nursing.FreshInstall;
import fensano.application.nursing.R;
import fensano.application.nursing.services.CopyDatabaseService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;

/** A backup copy chosen in the options replaces the database. */
@RunWith(FreshInstall.class)
public class RestoreTest {

    @Test
    public void aChosenCopyReplacesTheDatabaseAfterAnAutomaticBackup() throws Exception {
        AppStart device = new AppStart();
        device.firstStart();
        Records.nurse(device, R.id.Food_StartLeftButton);
        Alarms.fire(device, Alarms.find(device, CopyDatabaseService.class, 1));
        File copy = FileHelper.getBackupCopyDir().listFiles()[0];
        Records.nurse(device, R.id.Food_StartRightButton);

        device.click(R.id.Button_OpenLeftMenu);
        device.clickText(R.string.label_options);
        device.clickText(R.string.label_options_backup);
        device.click(R.id.ImportButton);
        device.clickText(copy.getName());
        // Confirming copies the file over the database; the app then ends its process to restart.
        assertEquals(0, ExitTrap.run(() -> device.click(R.id.Button_Positive)));

        assertArrayEquals(Files.readAllBytes(copy.toPath()), Files.readAllBytes(device.app.getDatabasePath("Nursing").toPath()));
        // The state before, with both nursing entries, went to an automatic backup first.
        File[] backups = FileHelper.getBackupCopyDir().listFiles((dir, name) -> name.startsWith("Backup_Automatic_"));
        assertEquals(1, backups.length);
        assertEquals(2, Records.rows(backups[0], "Nursing"));
        assertEquals(1, Records.rows(device.app.getDatabasePath("Nursing"), "Nursing"));
    }
}
