/*
 * Shows a non-cancellable full-screen progress dialog driven by a DriveTask. start keeps the task
 * in a static field and launches the dialog. onCreate registers the dialog with that task through
 * setProgressDialog, and the task then sends percentages through updateProgress and text through
 * showMessage or showMessageResource. Reaching 100 clears the static task and closes the dialog.
 * Back presses and outside touches are ignored, so only completion closes it.
 */
package fensano.application.nursing.sync.rest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;

import app.activity.BaseActivity;
import app.base.DbActivity;
import app.base.RequestCode;
import app.sync2.DriveTask;

public class SyncProgressbarDialog extends DbActivity {
    private ProgressBar progressBar = null;
    /**
     * Static, so each start overwrites it. It is cleared when the task reaches 100 percent.
     */
    private static DriveTask listener = null;

    /**
     * The task must be stored before the intent launches, because onCreate reads it to register
     * the dialog.
     */
    public static void start(BaseActivity parent, DriveTask eventListener, RequestCode requestCode) {
        listener = eventListener;
        parent.startActivityForResultCode(new Intent(parent, SyncProgressbarDialog.class), requestCode);
    }

    private synchronized void setLabelText(String value) {
        TextView textView = (TextView) findViewById(R.id.LabelView);
        textView.setText(value);
        textView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_progressbar);

        progressBar = (ProgressBar) findViewById(R.id.ProgressBar);

        setFinishOnTouchOutside(false);

        // With no stored task the dialog still appears, but nothing is registered to update it.
        if (listener != null) listener.setProgressDialog(this);
    }

    public synchronized void updateProgress(final int percent) {
        // Any value of 100 or more closes the dialog, e.g. 120 does too; the bar is still set
        // after finish is requested.
        if (percent >= 100) {
            listener = null;
            finish();
        }
        progressBar.setProgress(percent);
    }

    @Override
    public boolean isFullscreen() {
        return true;
    }

    @Override
    public void onBackPressed() {
        //Disable Back Button
    }

    /**
     * Both message methods move to the UI thread; the label stays hidden until the first message
     * makes it visible.
     */
    public void showMessageResource(final int messageId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String message = MyApplication.getAppContext().getString(messageId);
                setLabelText(message);
            }
        });
    }

    public void showMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLabelText(message);
            }
        });
    }
}
