/*
 * Shares a CSV file from outside the app and uses the file chooser's action bar to create a folder
 * in the app's external files folder. It then opens that folder, saves there, and compares the
 * saved bytes with the shared file.
 */
package fensano.application.nursing.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import fensano.application.nursing.AppStart;
import fensano.application.nursing.FreshInstall;
import fensano.application.nursing.R;
import fensano.library.utilities.filedialog.ChooseFile;
import fensano.library.utilities.filedialog.NewFolderDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

/** A file that another app shares is saved through the file chooser, in a new folder. */
@RunWith(FreshInstall.class)
public class FileChooserTest {
    /**
     * The rule gives the other app's storage as a folder that JUnit deletes after the test.
     */
    @Rule
    public TemporaryFolder otherApp = new TemporaryFolder();

    @Test
    public void aSharedFileIsSavedInANewFolder() throws Exception {
        AppStart device = new AppStart();
        device.firstStart();
        File report = otherApp.newFile("report.csv");
        Files.write(report.toPath(), "\"13\";\"1\";\"Mia\"\n".getBytes());

        ChooseFile chooser = (ChooseFile) Touch.openFromOtherApp(device, new Intent(Intent.ACTION_SEND).setType("text/csv").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(report)));
        File root = device.app.getExternalFilesDir(null);
        // The chooser starts in the app's external files folder, and the shown text is trimmed
        // before the compare.
        assertEquals(root.getPath(), ((TextView) chooser.findViewById(R.id.FolderView)).getText().toString().trim());
        // The action bar's folder icon opens the new folder dialog.
        ViewGroup actions = chooser.findViewById(R.id.ActionBarButtonPanel);
        // The folder icon is taken as the panel's last child, so a button added after it would
        // break this step.
        actions.getChildAt(actions.getChildCount() - 1).performClick();
        device.idle(500);
        NewFolderDialog dialog = device.top(NewFolderDialog.class);
        ((EditText) dialog.findViewById(R.id.FilenameView)).setText("Reports");
        device.click(R.id.Button_OK);

        // Clicking the new folder's name opens it, and the folder view then shows its path.
        device.clickText("Reports");
        File folder = new File(root, "Reports");
        assertEquals(folder.getPath(), ((TextView) chooser.findViewById(R.id.FolderView)).getText().toString().trim());
        String name = ((EditText) chooser.findViewById(R.id.FilenameView)).getText().toString();
        // The file name the chooser proposes is kept as it is, and only its .csv ending is
        // checked.
        assertTrue(name, name.endsWith(".csv"));
        device.click(R.id.Button_OK);

        // Saving closes the chooser, and the file in Reports must match the shared one byte for
        // byte.
        assertTrue(chooser.isDestroyed());
        assertArrayEquals(Files.readAllBytes(report.toPath()), Files.readAllBytes(new File(folder, name).toPath()));
    }
}
