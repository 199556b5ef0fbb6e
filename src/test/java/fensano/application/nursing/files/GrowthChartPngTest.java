/*
 * Gives the profile a name and the girl gender, then exports the weight growth chart as a PNG. It
 * decodes the file and counts pixel columns that contain the exact color of the who_green
 * resource. Native graphics mode makes Robolectric really draw the bitmap, so its pixels can be
 * read.
 */
package fensano.application.nursing.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.EditText;

import app.util2.FileHelper;

import fensano.application.nursing.AppStart;
import fensano.application.nursing.FreshInstall;
import fensano.application.nursing.R;
import fensano.library.utilities.filedialog.ProgressbarDialog;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** A growth chart exported as PNG. */
@RunWith(FreshInstall.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GrowthChartPngTest {

    @Test
    public void theWeightChartOfAGirlIsWrittenWithTheWhoCurves() throws Exception {
        AppStart device = new AppStart();
        device.firstStart();
        // The chart needs a gender: the profile gets a name and "girl".
        device.click(R.id.Button_OpenLeftMenu);
        ((EditText) device.clickText(R.string.label_edit_profile).findViewById(R.id.EditName)).setText("Mia Rose");
        device.click(R.id.RadioButtonGirl);
        device.back();

        device.click(R.id.Button_OpenLeftMenu);
        device.clickText(R.string.label_export);
        device.allow();
        device.clickText(R.string.label_export_measurement_graph);
        device.click(R.id.Button_Export);
        Touch.waitWhile(device, ProgressbarDialog.class);

        // The export writes into a folder inside the export path, and the first such folder must
        // hold exactly one file.
        File[] files = new File(FileHelper.getExportPath()).listFiles()[0].listFiles();
        assertEquals(1, files.length);
        // The profile name Mia Rose appears lower-cased, with an underscore, at the start of the
        // file name.
        assertTrue(files[0].getName(), files[0].getName().startsWith("mia_rose_weight_1_"));
        Bitmap chart = BitmapFactory.decodeFile(files[0].getPath());
        int green = device.app.getResources().getColor(R.color.who_green);
        int found = 0;
        // Every second column is scanned, and the inner loop breaks at the first match so a column
        // counts once. For a 600 pixel wide chart, 300 columns are looked at and more than 200
        // must match.
        for (int x = 0; x < chart.getWidth(); x += 2) {
            for (int y = 0; y < chart.getHeight(); y++) {
                if (chart.getPixel(x, y) == green) {
                    found++;
                    break;
                }
            }
        }
        // The 50 % curve runs across the chart.
        assertTrue(found + " columns", found > chart.getWidth() / 3);
    }
}
