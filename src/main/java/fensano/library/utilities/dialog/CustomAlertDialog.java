package fensano.library.utilities.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.base.RequestCode;
import app.base.UiEvent;

import fensano.application.nursing.R;

/**
 * Simple alert dialog that shows a title, description and one or more buttons.
 * Result of button press sent to caller activity.
 */
public class CustomAlertDialog extends BaseActivity {

    /**
     * Starts the activity with given title, description and buttons.
     *
     * @param activity             The current base activity.
     * @param title                Title of the alert dialog.
     * @param description          Description of the alert dialog.
     * @param requestCode          The requestCode.
     * @param showOkButton         State of the OK button.
     * @param showPositiveButton   State of the positive button.
     * @param showNegativeButton   State of the negative button.
     */
    public static void showAlert(BaseActivity activity, String title, String description,
                                  RequestCode requestCode,
                                  boolean showOkButton, boolean showPositiveButton, boolean
                                          showNegativeButton) {
        // Each button flag is passed on its own. With all three false no button is shown, and Back
        // is the only way out.
        Intent intent = new Intent(activity.getApplicationContext(), CustomAlertDialog.class);
        intent.putExtra("Title", title);
        intent.putExtra("Description", description);
        
        intent.putExtra("ShowOkButton", showOkButton);
        intent.putExtra("ShowPositiveButton", showPositiveButton);
        intent.putExtra("ShowNegativeButton", showNegativeButton);

        activity.startActivityForResultCode(intent, requestCode);
    }

    /**
     * Starts the activity with given title, description and buttons.
     *
     * @param activity             The current base activity.
     * @param titleId              Resource ID for the title.
     * @param descriptionId        Resource ID for the description.
     * @param requestCode          The requestCode.
     * @param showOkButton         State of the OK button.
     * @param showPositiveButton   State of the positive button.
     * @param showNegativeButton   State of the negative button.
     */
    public static void showAlertResources(BaseActivity activity, int titleId, int descriptionId,
                                          RequestCode requestCode, boolean showOkButton, boolean
                                                  showPositiveButton,
                                          boolean showNegativeButton) {
        // Both ids must name string resources. getString throws Resources.NotFoundException
        // otherwise.
        String title = activity.getResources().getString(titleId);
        String description = activity.getResources().getString(descriptionId);

        showAlert(activity, title, description, requestCode, showOkButton, showPositiveButton,
                showNegativeButton);
    }

    /**
     * Same as {@link #showAlertResources(BaseActivity, int, int, RequestCode, boolean, boolean,
     * boolean)}
     * except that a custom description can be set. Only the title will be loaded by resources.
     *
     * @param activity             The current base activity.
     * @param titleId              Resource ID for the title.
     * @param description          Description of the alert dialog.
     * @param requestCode          The requestCode.
     * @param showOkButton         State of the OK button.
     * @param showPositiveButton   State of the positive button.
     * @param showNegativeButton   State of the negative button.
     */
    public static void showAlertWithMessage(BaseActivity activity, int titleId, String
            description, RequestCode
                                                    requestCode, boolean showOkButton, boolean
                                                    showPositiveButton,
                                            boolean showNegativeButton) {
        // Only the title comes from resources. The description is used exactly as given.
        String title = activity.getResources().getString(titleId);

        showAlert(activity, title, description, requestCode, showOkButton, showPositiveButton,
                showNegativeButton);
    }

    /**
     * Shows a simple alert dialog with error title.
     *
     * @param activity    The current activity.
     * @param description Description of the error.
     */
    public static void showError(BaseActivity activity, String description) {
        String title = activity.getResources().getString(R.string.label_error);

        // Error alerts use RequestCode.Undefined and show only the OK button.
        showAlert(activity, title, description, RequestCode.Undefined, true, false, false);
    }

    /**
     * Shows a simple alert dialog with error title.
     *
     * @param activity     The current activity.
     * @param descriptionId Description of the error.
     */
    public static void showErrorResource(BaseActivity activity, int descriptionId) {
        String title = activity.getResources().getString(R.string.label_error);
        String description = activity.getResources().getString(descriptionId);

        showAlert(activity, title, description, RequestCode.Undefined, true, false, false);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Back reports the same result as the negative button, so callers cannot tell the two
        // apart.
        finishWithResult(UiEvent.Negative_Pressed);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_alert);

        Intent intent = getIntent();
        String title = intent.getStringExtra("Title");
        String description = intent.getStringExtra("Description");

        // Missing flags default to false, so that button stays hidden.
        boolean showOkButton = intent.getBooleanExtra("ShowOkButton", false);
        boolean showPositiveButton = intent.getBooleanExtra("ShowPositiveButton", false);
        boolean showNegativeButton = intent.getBooleanExtra("ShowNegativeButton", false);

        // Show / hide buttons.
        if (showPositiveButton) {
            View button = findViewById(R.id.Button_Positive);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // On every exit path finishWithResult comes before finish, so the chosen
                    // UiEvent is handed back before the activity closes.
                    finishWithResult(UiEvent.Positive_Pressed);
                    finish();
                }
            });
            button.setVisibility(View.VISIBLE);
        }

        if (showNegativeButton) {
            View button = findViewById(R.id.Button_Negative);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finishWithResult(UiEvent.Negative_Pressed);
                    finish();
                }
            });
            button.setVisibility(View.VISIBLE);
        }

        if (showOkButton) {
            View button = findViewById(R.id.Button_OK);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finishWithResult(UiEvent.Ok_Pressed);
                    finish();
                }
            });
            button.setVisibility(View.VISIBLE);
        }

        // Set title and description.
        TextView labelTitle = (TextView) findViewById(R.id.LableTitle);
        // A missing "Title" or "Description" extra arrives as null, and TextView shows null as
        // empty text.
        labelTitle.setText(title);

        TextView labelQuestion = (TextView) findViewById(R.id.LableQuestion);
        labelQuestion.setText(description);
    }

    @Override
    public boolean isFullscreen() {
        return true;
    }
}
