/*
 * Shows the files of the backup copy folder as list rows, newest first, each with its name and
 * last-modified time. The constructor calls reload at once, and reload can be called again to
 * re-read the folder and tell the list to redraw.
 */
package app.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fensano.application.nursing.R;

import app.ui.icons.ThemeManager;
import app.util2.DateHelper;
import app.util2.FileHelper;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class BackupFileAdapter extends BaseAdapter {

    private File[] files = new File[0];
    public BackupFileAdapter () {
        reload();
    }

    public void reload() {
        File folder = FileHelper.getBackupCopyDir();
        files = folder.listFiles();
        // newest backup first
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // Comparing f2 against f1 sorts in descending order: with f1 at 100 and f2 at 200
                // the result is positive, so f2 comes first.
                return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public int getCount(){
        return files.length;
    }

    @Override
    public Object getItem(int position) {
        return files[position];
    }

    @Override
    public long getItemId(int position){
        // The position doubles as the id, so ids follow the sort order and can shift after each
        // reload.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = ThemeManager.getInstance().inflateLayout(R.layout.filedialog_file_backup_import, parent, false);

        File file = files[position];

        ((TextView)view.findViewById(R.id.Title)).setText(file.getName());
        ((TextView)view.findViewById(R.id.CreationDateTime)).setText(
                DateHelper.getInstance().formatDateTime(new Date(file.lastModified())));

        return view;
    }
}
