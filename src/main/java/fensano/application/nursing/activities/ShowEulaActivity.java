/*
 * Shows the license agreement screen with accept and cancel buttons. Accepting stores the
 * analytics checkbox state as the UseGoogleAnalytics setting on a background task, then, back on
 * the main thread, sets Positive_Pressed as the result and finishes. Cancelling finishes without
 * setting any result.
 */
package fensano.application.nursing.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import fensano.application.nursing.R;

import app.activity.BaseActivity;
import app.base.RequestCode;
import app.base.UiEvent;
import app.data.BackgroundTask;
import app.data.MainThreadTask;
import app.settings.SettingsManager;

/**
 * Show "End user license agreement".
 */
public class ShowEulaActivity extends BaseActivity {

    /**
     * Start activity.
     *
     * @param parent   parent activity
     * @param resultId request result code
     */
    public static void start(BaseActivity parent, RequestCode resultId) {
        parent.startActivityForResultCode(new Intent(parent, ShowEulaActivity.class), resultId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_eula);


        // accept was clicked
        findViewById(R.id.Button_Positive).setOnClickListener(new View.OnClickListener() {

            public void onClick(View outerView) {
                // collect settings
                final CheckBox analyticsCheckbox = (CheckBox)findViewById(R.id.GoogleAnalyticsCheckbox);

                // save to database
                new BackgroundTask() {
                    @Override
                    public void runWork() {
                        // The setting is written off the main thread, and the result and finish
                        // wait until this task posts back, so the caller sees Positive_Pressed
                        // only after the value is stored.
                        SettingsManager.getInstance().setBoolean("UseGoogleAnalytics", analyticsCheckbox.isChecked(), false);

                        new MainThreadTask() {
                            @Override
                            public void run() {
                                finishWithResult(UiEvent.Positive_Pressed);
                                ShowEulaActivity.this.finish();
                            }
                        }.runOnMainThread();
                    }
                }.execute();
            }
        });

        // cancel was clicked
        findViewById(R.id.Button_Negative).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // There is no finishWithResult here, so cancelling never hands Positive_Pressed to
                // the caller.
                finish();
            }
        });
    }

    @Override
    public boolean isFullscreen() {
        return true;
    }

}
