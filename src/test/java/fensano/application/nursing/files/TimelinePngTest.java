/*
 * Drives the export screen to write the sleeping timeline as one PNG file per page, then checks
 * the files, the share intent and the pixels of the pages. Two sleeps are stored straight through
 * the repositories before the export, so the menu path is the only part exercised through the
 * screens. A ChartRenderer set to sleeping supplies the headline, row and legend heights, and the
 * expected row bands are computed from them. colored then scans each band for non-grey pixels.
 */
package fensano.application.nursing.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import app.data2.DatedEntry;
import app.data2.SleepingCompositeStore;
import app.data2.SleepingRepository;
import app.entry.EntryType;
import app.nursing.chart.ChartRenderer;
import app.util2.FileHelper;

import fensano.application.nursing.AppStart;
import fensano.application.nursing.FreshInstall;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener;
import fensano.application.nursing.SessionManager;
import fensano.library.utilities.filedialog.ProgressbarDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** The timeline of a date range exported as PNG pages, one row a day. */
@RunWith(FreshInstall.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimelinePngTest {

    @Test
    public void timelinePagesShowOneRowADayFromTheFirstDay() throws Exception {
        AppStart device = new AppStart();
        device.firstStart();
        // A sleep half an hour ago and one 39 days before that day: 40 days, more than a page holds.
        long recent = System.currentTimeMillis() - 1800000L;
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(recent);
        day.add(Calendar.DAY_OF_YEAR, -39);
        // Noon keeps the hour-long sleep inside that one calendar day, so it should mark only the
        // first day's row.
        day.set(Calendar.HOUR_OF_DAY, 12);
        sleep(day.getTimeInMillis(), 3600000L);
        // Twenty minutes from half an hour ago ends ten minutes before now, so the recent sleep is
        // already over when it is stored.
        sleep(recent, 1200000L);

        device.click(R.id.Button_OpenLeftMenu);
        device.clickText(R.string.label_export);
        device.allow();
        device.clickText(R.string.label_export_graph);
        device.click(R.id.Button_sleeping);
        device.click(R.id.radioButtonFilePerPage);
        device.click(R.id.Button_Export);
        // The export runs behind a ProgressbarDialog. The files are read only once that screen
        // leaves the top, or after 30 s.
        Touch.waitWhile(device, ProgressbarDialog.class);

        // The export writes into a folder under the export path, and the first entry listed there
        // is taken as the folder whose files are the pages.
        File[] pages = new File(FileHelper.getExportPath()).listFiles()[0].listFiles();
        // listFiles gives no set order, so sorting by path puts the _000 page first.
        Arrays.sort(pages);
        assertEquals(2, pages.length);
        assertTrue(pages[0].getName().endsWith("_000.png"));
        Bitmap first = BitmapFactory.decodeFile(pages[0].getPath());
        Bitmap second = BitmapFactory.decodeFile(pages[1].getPath());
        // Both values are checked in one call, so a wrong height fails together with a wrong
        // width.
        assertArrayEquals(new int[]{1024, 724}, new int[]{first.getWidth(), first.getHeight()});
        // The pages are offered to other apps as PNG images.
        Intent chooser = device.outside.get(device.outside.size() - 1);
        assertEquals("image/png", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // Row 0 of page one is the first day; the 40th day is on page two; both show a sleep.
        ChartRenderer chart = new ChartRenderer(device.app);
        chart.setSessionType(SessionListener.SessionType.Sleeping);
        int top = chart.getHeadlineHeight();
        int row = chart.getLineHeight();
        // Rows a page holds are the 724 px height less headline and legend, divided by the row
        // height. The 40th day, at 0-based index 39, lands on page two at row 39 - rows.
        int rows = (724 - top - chart.getLegendHeight()) / row;
        assertTrue(colored(first, top, top + row));
        // Days 2 to rows of the first page had no sleep, so their rows must hold grey pixels only.
        assertFalse(colored(first, top + row, top + rows * row));
        assertFalse(colored(second, top, top + (39 - rows) * row));
        // Only the band of row 39 - rows on page two may be coloured, and every earlier band on
        // that page must be grey.
        assertTrue(colored(second, top + (39 - rows) * row, top + (40 - rows) * row));
    }

    /**
     * Stores a sleep from start lasting length ms under the current profile, with a new entry from
     * the composite store attached.
     */
    private static void sleep(long start, long length) {
        long profile = SessionManager.getInstance().getCurrentProfileId();
        SleepingRepository.getInstance().insertEntry(new DatedEntry(-1, profile, new Date(start), new Date(start + length), EntryType.Sleeping, SleepingCompositeStore.getInstance().insertNewEntry()), true);
    }

    /** Whether the band of rows from y0 to y1 has a coloured (not grey) pixel. */
    private static boolean colored(Bitmap page, int y0, int y1) {
        // Scans whole pixel rows from y0 up to, but not including, y1. A band with y0 >= y1 gives
        // false.
        for (int y = y0; y < y1; y++) {
            for (int x = 0; x < page.getWidth(); x++) {
                int pixel = page.getPixel(x, y);
                // A grey pixel has equal red, green and blue, so any difference counts as colour.
                if (Color.red(pixel) != Color.green(pixel) || Color.green(pixel) != Color.blue(pixel)) {
                    return true;
                }
            }
        }
        return false;
    }
}
