/*
 * Provides file operations: copying content from a URI or file, locating app-specific directories,
 * building export names, counting lines and deleting directory trees. Each directory getter
 * creates its folder on demand with mkdirs and then returns it. Export names take their timestamp
 * from DateHelper's shared instance. The public directory getters log errors and return null,
 * while the copy helpers pass IOExceptions to the caller.
 */
package app.util2;

import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.Date;

public class FileHelper {
    /**
     * Streams through a 1 KB buffer until read reports no more bytes. The nested finally blocks
     * close the output before the input, even when writing fails.
     */
    public static void copyUriToFile(Uri uri, File targetFile) throws IOException {
        InputStream inputStream = MyApplication.getAppContext().getContentResolver().openInputStream(uri);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
            try {
                int read;
                byte[] buffers = new byte[1024];
                while ((read = inputStream.read(buffers)) > 0) {
                    fileOutputStream.write(buffers, 0, read);
                }
            }
            finally {
                fileOutputStream.close();
            }
        }
        finally {
            inputStream.close();
        }
    }

    public static void copyFile(File src, File dst) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        try {
            FileOutputStream outStream = new FileOutputStream(dst);
            try {
                FileChannel inChannel = inStream.getChannel();
                FileChannel outChannel = outStream.getChannel();
                // Transfers from position 0 up to the source channel's size, measured once, in a
                // single call.
                inChannel.transferTo(0, inChannel.size(), outChannel);
            }
            finally {
                outStream.close();
            }
        }
        finally {
            inStream.close();
        }
    }

    public static File getCacheTempDir() {
        // The millisecond timestamp in the name gives each call its own directory under the cache.
        File dir = new File(MyApplication.getAppContext().getCacheDir().getAbsoluteFile()+File.separator+"db_temp_"+(new Date().getTime()));
        dir.mkdirs();
        return dir;
    }

    public static File getAutoImportDir() {
        File dir = new File(MyApplication.getAppContext().getFilesDir().getAbsoluteFile()+File.separator+"auto_import");
        dir.mkdirs();
        return dir;
    }

    public static File getBackupCopyDir() {
        File dir = new File(MyApplication.getAppContext().getFilesDir().getAbsoluteFile()+File.separator+"db_backup_copy");
        dir.mkdirs();
        return dir;
    }

    public static File getBackupDir() {
        File dir = new File(MyApplication.getAppContext().getFilesDir().getAbsoluteFile()+File.separator+"db_backup");
        dir.mkdirs();
        return dir;
    }

    public static String getExportPath() {
        File dir = new File(MyApplication.getAppContext().getCacheDir().getAbsolutePath()+File.separator+"export");
        dir.mkdirs();
        try {
            // Falls back to the absolute path when resolving the canonical path throws.
            return dir.getCanonicalPath();
        } catch (IOException exc) {
            return dir.getAbsolutePath();
        }
    }

    public static String buildExportFileName(String suffix) {
        // Produces "<app name>_yyyyMMdd_HHmmss", plus "." and the suffix when the suffix is
        // non-empty.
        String name = MyApplication.getAppContext().getResources().getString(R.string.app_name)+"_"+ DateHelper.getInstance().formatFileTimestamp(new Date());
        if(!suffix.isEmpty())
            name += "."+suffix;
        return name;
    }

    public static int countLines(File file) throws IOException {
        InputStream is = new BufferedInputStream(new FileInputStream(file));
        try {
            return countLinesInStream(is);
        }
        finally {
            is.close();
        }
    }

    public static int countLinesInStream(InputStream is) {
        try {
            byte[] c = new byte[1024];
            int count = 0;
            int readChars = 0;
            boolean empty = true;
            while ((readChars = is.read(c)) != -1) {
                empty = false;
                for (int i = 0; i < readChars; ++i) {
                    if (c[i] == '\n') {
                        ++count;
                    }
                }
            }
            // Counts newline bytes and returns one less. For example, "a\nb\n" has two newlines
            // and gives 1, so the first line is not counted. Non-empty input with no newline gives
            // 1, and a read error gives 0.
            return (count == 0 && !empty) ? 1 : count - 1;
        }
        catch(Exception exc) {
            return 0;
        }
    }

    public static File getPublicExportDir() {
        try {
            File extStorDir = MyApplication.getAppContext().getExternalCacheDir();
            File dbDir = new File(extStorDir, "Nursing" + File.separator + DateHelper.getInstance().formatFileTimestamp(new Date()));
            dbDir.mkdirs();
            return dbDir;
        }
        catch(Exception e) {
            AppLogger.logException("FileHelper", "can not create public export folder", e);
            return null;
        }
    }

    public static File getPublicDatabaseCopyDir() {
        try {
            File extStorDir = Environment.getExternalStorageDirectory();
            // On API level R and above, the external storage root is replaced by the app's first
            // external media directory, or by its external files directory if there is none.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                File[] mediaDirs = MyApplication.getAppContext().getExternalMediaDirs();
                if(mediaDirs.length > 0)
                    extStorDir = mediaDirs[0];
                else
                    extStorDir = MyApplication.getAppContext().getExternalFilesDir(null);
            }
            // Any of these sources can be null, for example when external storage is unavailable;
            // no folder is created then.
            if(extStorDir == null)
                return null;

            File dbDir = new File(extStorDir, "Nursing" + File.separator + "DatabaseCopy");
            dbDir.mkdirs();
            return dbDir;
        }
        catch(Exception e) {
            AppLogger.logException("FileHelper", "can not create public database folder", e);
            return null;
        }
    }

    public static File getPublicSyncDir() {
        try {
            File extStorDir = Environment.getExternalStorageDirectory();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Unlike the database copy folder, the sync folder skips media directories and
                // uses only the external files directory on API level R and above.
                extStorDir = MyApplication.getAppContext().getExternalFilesDir(null);
            }
            if(extStorDir == null)
                return null;

            File dbDir = new File(extStorDir, "Nursing" + File.separator + "DatabaseSync");
            dbDir.mkdirs();
            return dbDir;
        }
        catch(Exception e) {
            AppLogger.logException("FileHelper", "can not create public database folder", e);
            return null;
        }
    }

    public static String buildExportName() {
        String name = "Export_"+DateHelper.getInstance().formatFileTimestamp(new Date());
        return name;
    }

    /**
     * Deletes depth-first, so each directory has been emptied before its own delete call.
     */
    public static void deleteRecursive(File f) {
        if (f.isDirectory())
            for (String child : f.list())
                deleteRecursive(new File(f, child));
        f.delete();
    }

    /**
     * Empties the directory but keeps f itself.
     */
    public static void deleteChildren(File f) {
        for (String child : f.list())
            deleteRecursive(new File(f, child));
    }
}
