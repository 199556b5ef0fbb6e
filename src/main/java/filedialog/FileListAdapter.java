/*
 * Backs a file picker list: it lists the non-hidden entries of the current directory, folders
 * before files, and on every directory change rebuilds the list and notifies the view. The
 * starting directory becomes the root. Below the root, a null item at position 0 stands for the
 * way up, and getView shows it as "..". The starting directory is external storage, or the app's
 * external files directory from API level 30.
 */
package filedialog;

import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.ui.icons.ThemeManager;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class FileListAdapter extends BaseAdapter {

    private ArrayList<File> files = new ArrayList<>();
    private File currentDir   = null;
    private File rootDir      = null;

    public FileListAdapter() throws Exception {
        super();
        currentDir   = Environment.getExternalStorageDirectory();
        // From API level 30 the app's own external files directory replaces the shared storage
        // root.
        if (Build.VERSION.SDK_INT >= 30) {
            currentDir = MyApplication.getAppContext().getExternalFilesDir(null);
        }
        // The root is fixed here; comparing paths against it decides whether the up item is shown.
        rootDir = new File(currentDir.getAbsolutePath());
        reload();
    }

    public void setCurrentDir(File newDir) throws Exception {
        currentDir = newDir;
        reload();
    }

    /**
     * A missing directory gives an empty list, and a directory that cannot be listed raises an
     * exception with a localized message. Every path except the exception ends in
     * notifyDataSetChanged.
     */
    public void reload() throws Exception {
        if (!currentDir.exists()) {
            files.clear();
        } else {
            FilenameFilter filter = new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    // Names starting with a dot are hidden.
                    return !name.startsWith(".");
                }
            };
            File[] sorted = currentDir.listFiles(filter);

            if (sorted == null) {
                throw new Exception(MyApplication.getAppContext().getResources().getString(R.string.label_error_can_not_write_to_sd));
            }

            // folders first, then files, each alphabetically ignoring case
            Arrays.sort(sorted, new Comparator<File>() {
                public int compare(File obj1,
                                   File obj2) {
                    if(obj1.isFile() && !obj2.isFile()) return 1;
                    if(obj2.isFile() && !obj1.isFile()) return -1;

                    // Within folders or within files, names are compared lower-cased, so "b.txt"
                    // sorts before "C.txt".
                    return obj1.getName().toLowerCase().compareTo(
                            obj2.getName().toLowerCase());
                }
            });

            files.clear();
            Collections.addAll(files, sorted);
            // a null entry stands for the parent directory ("..")
            if (!currentDir.getAbsolutePath().equals(rootDir.getAbsolutePath())) {
                // Inserted after sorting so that it stays at position 0.
                files.add(0, null);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int i) {
        return files.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they change whenever the list reloads.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {

        View res;
        File folder = files.get(i);

        // The parent item uses the file layout, not the folder layout.
        if (folder == null || folder.isFile()) {
            res = ThemeManager.getInstance().inflateLayout( R.layout.filedialog_file, parent, false);
        } else {
            res = ThemeManager.getInstance().inflateLayout( R.layout.filedialog_folder, parent, false);
        }
        String name   = "..";
        if (folder != null)  { name = folder.getName(); }
        TextView title = res.findViewById(R.id.Title);
        title.setText( name );
        return res;
    }

    public String getCurrentPath() {
        return currentDir.getAbsolutePath();
    }

    /**
     * Moves to the parent of the current directory and reloads through setCurrentDir.
     */
    public void goUp() throws Exception {
        setCurrentDir( currentDir.getParentFile() );
    }
}
