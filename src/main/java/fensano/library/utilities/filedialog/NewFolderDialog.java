/*
 * Small screen that asks for a name and creates a folder with that name inside the folder passed
 * as "Folder". It is started for RequestCode.NewFolder, so the caller's onActivityResult runs when
 * either button closes it.
 */
package fensano.library.utilities.filedialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import fensano.application.nursing.R;

import java.io.File;

import app.activity.BaseActivity;
import app.base.RequestCode;

public class NewFolderDialog extends BaseActivity
{
    public static void startForFolder(final BaseActivity context, final String folder)
    {
        final Intent intent = new Intent(context, NewFolderDialog.class);
        intent.putExtra("Folder", folder);
        context.startActivityForResultCode(intent, RequestCode.NewFolder);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_new_folder);

        final EditText nameView = (EditText)findViewById(R.id.FilenameView);

        final String folder = this.getIntent().getStringExtra("Folder");

        findViewById(R.id.Button_OK).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // The path is joined as a string; an empty name gives the parent folder plus "/",
                // which already exists, so nothing is created.
                final File dir = new File(folder + "/" + nameView.getText().toString());
                // An existing name is left as it is, and mkdir creates only the last level, so a
                // name such as "a/b" needs "a" to exist already.
                if (!dir.exists())
                    dir.mkdir();
                finish();
            }
        });
        findViewById(R.id.Button_Cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                finish();
            }
        });
    }

    @Override
    public boolean isFullscreen()
    {
        return true;
    }
}
