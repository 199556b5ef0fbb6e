/*
 * Adds a weight and a length through the measurement screens, then reads them back from the
 * repository and from the list screen. The weight is typed as pounds and ounces, and the length as
 * inches with its date moved a year back through the date picker. Because of that date, the newer
 * weight must come first both in what the repository returns and in the list. Opening the first
 * row must show the stored grams converted back to the same pounds and ounces.
 */
package fensano.application.nursing.measure;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import fensano.application.nursing.FreshInstall;

import java.util.Calendar;
import java.util.List;

import app.data2.MeasurementRepository;
import app.entry.Entry;
import app.entry.MeasurementEntry;
import fensano.application.nursing.AppStart;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.measurement.EditMeasurementActivity;
import fensano.application.nursing.measurement.MeasurementListActivity;
import fensano.application.nursing.views.Tabs;

@RunWith(FreshInstall.class)
public class MeasurementListTest {

    /** A weight of today and a length dated a year back, typed in the user's units (lb/oz, in for en-US). */
    @Test
    public void addedMeasurementsListNewestFirstAndOpenTheirEditor() {
        AppStart device = new AppStart();
        device.firstStart();
        Tabs.session(device, Tabs.MEASUREMENT);
        device.click(R.id.ButtonWeight);
        // The first tap on the weight button shows an upgrade screen. It is closed here, and the
        // button is tapped again.
        device.click(R.id.Button_Upgrade_Close);

        device.click(R.id.ButtonWeight);
        ((EditText) device.top().findViewById(R.id.ValueView1)).setText("7");
        ((EditText) device.top().findViewById(R.id.ValueView2)).setText("8");
        device.click(R.id.Button_OK);
        device.top(EditMeasurementActivity.class);
        // The first OK leads to the editor screen, and the second OK stores the entry.
        device.click(R.id.Button_OK);

        device.click(R.id.ButtonLength);
        ((EditText) device.top().findViewById(R.id.ValueView)).setText("20");
        device.click(R.id.Button_OK);
        // The length's date is changed in the editor before the final OK.
        device.click(R.id.EditStartDate);
        ViewGroup date = (ViewGroup) ((ViewGroup) ((ViewGroup) device.top().findViewById(R.id.PickerPanel)).getChildAt(0)).getChildAt(0);
        EditText year = date.getChildAt(2).findViewById(R.id.DateTimePicker_ValueField);
        year.setText(Integer.toString(Calendar.getInstance().get(Calendar.YEAR) - 1));
        device.click(R.id.Button_OK);
        device.click(R.id.Button_OK);

        // The true flag gives the entries newest first, so index 0 is today's weight and index 1
        // is last year's length.
        List<Entry> stored = MeasurementRepository.getInstance().getByProfileRef(SessionManager.getInstance().getCurrentProfileId(), true);
        assertEquals(2, stored.size());
        // 120 oz, kept in whole grams.
        assertEquals((7 * 16 + 8) * 28.349523125, ((MeasurementEntry) stored.get(0)).getWeight(), 0.5);
        // 20 in × 2.54 = 50.8 cm.
        assertEquals(50.8, ((MeasurementEntry) stored.get(1)).getLength(), 0.001);

        ListView list = device.top(MeasurementListActivity.class).findViewById(R.id.Main_EntryListView);
        assertEquals(2, list.getAdapter().getCount());
        // The first list row carries the id of the newest entry, so the list order matches the
        // repository's.
        assertEquals(stored.get(0).getId(), list.getAdapter().getItemId(0));
        list.getAdapter().getView(0, null, list).performClick();
        device.idle(500);
        // 120 oz × 28.349523125 ≈ 3401.9 g, which the editor shows again as 7 lb 8 oz.
        assertEquals("7 lb 8 oz", ((TextView) device.top(EditMeasurementActivity.class).findViewById(R.id.EditWeight)).getText().toString());
    }
}
