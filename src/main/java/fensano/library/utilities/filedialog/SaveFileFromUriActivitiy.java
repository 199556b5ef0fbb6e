/*
 * Receives ACTION_SEND shares that carry a stream URI and passes the URI to ChooseFile in Save
 * mode, so the user can choose where to store the content. It has no screen of its own and
 * finishes at once; any other intent simply closes it.
 */
package fensano.library.utilities.filedialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import app.activity.BaseActivity;

public class SaveFileFromUriActivitiy extends BaseActivity
{
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        final String action = intent.getAction();
        final String type = intent.getType();

        // A non-null MIME type is required because the fallback file ending is derived from it.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            final Uri uri = (Uri) getIntent().getExtras().get(Intent.EXTRA_STREAM);
            if (uri != null)
            {
                // Get file ending
                final String srcPath = uri.getPath();
                // Takes the text after the last dot of the file name: "/d/report.csv" gives "csv".
                // Names without a dot use the ending for the MIME type, or "".
                final String fileName = srcPath.substring(srcPath.lastIndexOf('/') + 1);
                final int dot = fileName.lastIndexOf('.');
                final String mimeEnding = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
                final String fileEnding = dot >= 0 ? fileName.substring(dot + 1) : (mimeEnding != null ? mimeEnding : "");

                // The ending becomes part of the export name that ChooseFile suggests.
                ChooseFile.startWithUri(this, ChooseFile.FileMode.Save, fileEnding, uri);
            }
        }

        // Runs whether or not ChooseFile was started, so this activity never stays open.
        finish();
    }
}
