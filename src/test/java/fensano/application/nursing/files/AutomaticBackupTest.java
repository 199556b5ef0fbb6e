/*
 * Checks that the backup alarms set for a new user follow the options switches. It also checks
 * that firing the weekly alarm writes a database copy to both copy folders and sets a fresh alarm.
 */
package fensano.application.nursing.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.util2.FileHelper;

import fensano.application.nursing.AppStart;
import fensano.application.nursing.FreshInstall;
import fensano.application.nursing.R;
import fensano.application.nursing.services.CopyDatabaseService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Daily, weekly and yearly copies of the database, by alarm. */
@RunWith(FreshInstall.class)
public class AutomaticBackupTest {

    @Test
    public void aFiredBackupAlarmCopiesTheDatabaseAndSetsTheNextOne() throws Exception {
        AppStart device = new AppStart();
        device.firstStart();
        // One nursing record, so each copy must hold exactly one row in the Nursing table.
        Records.nurse(device, R.id.Food_StartLeftButton);
        // All three are on for a new user; switching daily off in the options cancels its alarm.
        assertNotNull(Alarms.find(device, CopyDatabaseService.class, 0));
        device.click(R.id.Button_OpenLeftMenu);
        device.clickText(R.string.label_options);
        device.clickText(R.string.label_options_backup);
        device.clickText(R.string.label_options_backup_daily);
        assertNull(Alarms.find(device, CopyDatabaseService.class, 0));
        // The type 2 alarm stays set, so only the switched one is cancelled.
        assertNotNull(Alarms.find(device, CopyDatabaseService.class, 2));

        ScheduledAlarm weekly = Alarms.find(device, CopyDatabaseService.class, 1);
        Alarms.fire(device, weekly);
        // Each folder must hold one file only, and its name must start with Nursing_Weekly_.
        for (File dir : new File[]{FileHelper.getBackupCopyDir(), FileHelper.getPublicDatabaseCopyDir()}) {
            File[] copies = dir.listFiles();
            assertTrue(copies.length == 1 && copies[0].getName().startsWith("Nursing_Weekly_"));
            assertEquals(1, Records.rows(copies[0], "Nursing"));
        }
        ScheduledAlarm next = Alarms.find(device, CopyDatabaseService.class, 1);
        // A different ScheduledAlarm object shows that the fired alarm was replaced, not left in
        // place.
        assertTrue(next != null && next != weekly);
    }
}
