package fensano.library.utilities.filedialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.activity.BaseActivity;

/**
 * Receives an ACTION_SEND share and hands the stream URI to ChooseFile in Save mode. It always
 * finishes immediately.
 */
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

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            final Uri uri = (Uri) getIntent().getExtras().get(Intent.EXTRA_STREAM);
            if (uri != null)
            {
                // Get file ending
                final String srcPath = uri.getPath();
                // Takes the last three characters: "/d/report.csv" gives "csv". Paths of four
                // characters or fewer give "".
                final String fileEnding = srcPath.length() > 4 ? srcPath.substring(srcPath.length() - 3, srcPath.length()) : "";

                ChooseFile.startWithUri(this, ChooseFile.FileMode.Save, fileEnding, uri);
            }
        }

        finish();
    }
}
