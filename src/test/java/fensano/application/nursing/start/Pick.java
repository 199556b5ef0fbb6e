/*
 * Helpers that fill a profile's birth date and picture by driving the real screens. birthYear
 * types into the date picker; picture grants the storage permission, then answers the gallery
 * request with a PNG written to disk and served through the shadow content resolver. Both act on
 * whatever screen is on top of the device.
 */
package fensano.application.nursing.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;

import org.robolectric.fakes.RoboCursor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

import app.base.RequestCode;
import fensano.application.nursing.AppStart;
import fensano.application.nursing.R;
import fensano.application.nursing.activities.edit.ChangeTimeActivity;

/** The pickers of a profile's page: the birth date and the picture. */
final class Pick {
    /**
     * Not instantiable; only the static helpers are used.
     */
    private Pick() {
    }

    /** Taps the birth date, types the year in the date picker and confirms. */
    static void birthYear(AppStart device, int year) {
        device.click(R.id.DateView);
        // The year field is found by position: the picker panel's first child, its first child as
        // the date row, then that row's third child. A change in the picker's layout breaks these
        // casts.
        ViewGroup picker = (ViewGroup) ((ViewGroup) device.top(ChangeTimeActivity.class).findViewById(R.id.PickerPanel)).getChildAt(0);
        ViewGroup dateRow = (ViewGroup) picker.getChildAt(0);
        ((EditText) dateRow.getChildAt(2).findViewById(R.id.DateTimePicker_ValueField)).setText(String.valueOf(year));
        device.click(R.id.Button_OK);
    }

    /** Taps the picture, allows reading pictures when asked, and picks one in the gallery. */
    static void picture(AppStart device) throws IOException {
        // Taken before the tap, so the permission and gallery results reach the profile screen
        // even if the tap puts something else on top.
        Activity screen = device.top();
        device.click(R.id.ImageViewText);
        String[] read = {Manifest.permission.READ_EXTERNAL_STORAGE};
        shadowOf(device.app).grantPermissions(read);
        // Robolectric shows no permission dialog, so the grant is delivered by hand with the
        // request code the screen asks with.
        screen.onRequestPermissionsResult(RequestCode.PermissionImage.ordinal(), read, new int[]{PackageManager.PERMISSION_GRANTED});
        device.idle(500);

        File file = new File("target/child.png");
        Bitmap image = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // One opaque colour fills all 300 by 200 pixels, so the encoded picture has real content.
        image.eraseColor(0xff3366cc);
        // The stream is closed before the path is handed to the cursor, so the file is complete
        // when read.
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A query on this URI returns one row whose _data column holds the PNG's absolute path.
        Uri uri = Uri.parse("content://gallery.example/images/7");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList("_data"));
        cursor.setResults(new Object[][]{{file.getAbsolutePath()}});
        shadowOf(screen.getContentResolver()).setCursor(uri, cursor);
        // Both sides use the enum ordinal as the request code, so they stay in step if RequestCode
        // is reordered.
        shadowOf(screen).callOnActivityResult(RequestCode.Import.ordinal(), Activity.RESULT_OK, new Intent().setData(uri));
        device.idle(500);
    }
}
