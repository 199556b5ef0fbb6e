/*
 * Serves files from the app's export folder to other apps, for reading only; insert, query,
 * update, getType and delete do nothing and return null or 0. openFile resolves the URI path under
 * FileHelper.getExportPath() and refuses any file whose canonical path lies outside that folder.
 */
package fensano.library.utilities.filedialog;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

import app.util2.AppLogger;
import app.util2.FileHelper;

public class ExportContentProvider extends ContentProvider
{
    @Override
    public boolean onCreate()
    {
        return false;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder)
    {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        final String dir
                = FileHelper.getExportPath();
        // The URI path is appended to the export folder as given, so segments such as ".." are
        // only resolved by the canonical-path check below.
        final File f = new File(dir, uri.getPath());

        // Security-Check
        try
        {
            // A separator is appended before the prefix test, so a sibling such as "/x/export2"
            // fails against "/x/export", and so does the export folder itself.
            if (!f.getCanonicalPath()
                    .startsWith(new File(dir).getCanonicalPath() + File.separator))
            {
                AppLogger.logError("ExportContentProvider", "Path check failed: dir = " + dir + ", canonicalPath = " + f.getCanonicalPath());
                throw new IllegalArgumentException();
            }
        } catch (final Exception e)
        {
            AppLogger.logException("ExportContentProvider", "Exception", e);
            throw new IllegalArgumentException();
        }

        // Opening a file that does not exist throws FileNotFoundException to the caller.
        return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
