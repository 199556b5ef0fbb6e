/*
 * Lets the user choose, per profile, how nursing, pumping and sleeping notifications appear while
 * an entry is running and after it stopped: on the lock screen, in the status bar, or never.
 * initLayout either shows a one-time warning dialog and defers setupControls until that dialog
 * reports back through onActivityResult, or calls setupControls at once. setupControls loads the
 * current profile, wires the profile switcher and the three "all" buttons, then refreshContent
 * rebuilds one row per category. Tapping a row panel records the category and running flag in
 * fields and opens ValueSelectionActivity, whose result onActivityResult stores under the matching
 * settings key.
 */
package fensano.application.nursing.navigation.options;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.activities.edit.ValueSelectionActivity;
import fensano.library.utilities.dialog.CustomAlertDialog;

import app.activity.BaseActivity;
import app.base.RequestCode;
import app.base.UiEvent;
import app.data.DatabaseRegistry;
import app.data2.MainDatabase;
import app.entry.EntryCategory;
import app.entry.NoteEntry;
import app.pumping.widget.WidgetManager;
import app.settings.SettingsManager;
import app.ui.icons.ButtonStyles;
import app.ui.icons.ThemeManager;
import app.util2.AppLogger;
import app.util2.UiUtils;
import app.util2.TrackingEvent;

public class OptionNotificationActivity extends OptionsBaseActivity {

    /**
     * Database used to look up the current profile and to step to the next one.
     */
    private MainDatabase settings = DatabaseRegistry.getInstance().getDatabase();
    /**
     * Profile whose settings are shown and edited; set in setupControls and replaced by the
     * profile button, and every settings key on this page is built from its id.
     */
    private NoteEntry profile = null;
    /**
     * running and selectedCategory remember which panel was tapped while ValueSelectionActivity is
     * open, so onActivityResult knows which key to write; Undefined means no panel has been tapped
     * yet.
     */
    private boolean running = false;
    private EntryCategory selectedCategory = EntryCategory.Undefined;

    /**
     * Inflates one row for the given category and attaches it to parent; each of its two panels
     * sets selectedCategory and running before opening the value picker, and its two texts show
     * the values stored under the stopped and running keys.
     */
    private void addStatusRow(LinearLayout parent, int headLine, final EntryCategory category) {
        View item = ThemeManager.getInstance().inflateLayout(R.layout.part_notification_status, parent, false);
        parent.addView(item);

        // headline
        TextView headLineView = (TextView) item.findViewById(R.id.HeadLine);
        headLineView.setText(headLine);

        // running
        View panel = item.findViewById(R.id.RunningPanel);
        panel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectedCategory = category;
                running = true;
                ValueSelectionActivity.start(OptionNotificationActivity.this, 5, RequestCode.Undefined);
            }
        });

        // stopped
        panel = item.findViewById(R.id.StoppedPanel);
        panel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectedCategory = category;
                running = false;
                ValueSelectionActivity.start(OptionNotificationActivity.this, 5, RequestCode.Undefined);
            }
        });

        // stopped status
        int value = SettingsManager.getInstance().getIntOrDefault(SettingsManager.getInstance().notificationKey(category, false, profile.getId()), UiUtils.getColumnCount());
        // The value read just above comes from notificationKey(category, false, profile id), with
        // UiUtils.getColumnCount() used when nothing is stored; statusLabel turns it into text.
        TextView statusText = (TextView) item.findViewById(R.id.StoppedStatus);
        statusText.setText(statusLabel(value));

        // running status
        value = SettingsManager.getInstance().getIntOrDefault(SettingsManager.getInstance().notificationKey(category, true, profile.getId()), UiUtils.getLayoutMode());
        // Same as the stopped text but for the running key (true), falling back to
        // UiUtils.getLayoutMode().
        statusText = (TextView) item.findViewById(R.id.RunningStatus);
        statusText.setText(statusLabel(value));
    }

    private void setupControls() {
        profile = settings.getProfile(SessionManager.getInstance().getCurrentProfileId());
        // With a single profile there is nothing to switch to, so the panel is hidden; otherwise
        // each click moves to the next profile and redraws the rows for it.
        if (DatabaseRegistry.getInstance().getDatabase().getProfileCount() < 2) {
            findViewById(R.id.ProfilePanel).setVisibility(View.GONE);
        } else {
            final View profilePanel = findViewById(R.id.ProfileButton);
            ButtonStyles.applyDefaultBackground(profilePanel);
            profilePanel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    profile = settings.getNextProfile(profile);
                    refreshContent();
                }
            });
        }

        Resources resources = getResources();
        // Each "all" button shows the all label on a first line above the state it applies, and
        // passes that state to setAll: 2 never, 1 status bar, 0 lock screen, the same mapping
        // statusLabel uses.
        String header = resources.getString(R.string.label_all) + "\n";

        TextView button = (TextView) findViewById(R.id.Button_All_Off);
        button.setText(header + resources.getString(R.string.label_options_never));
        ButtonStyles.applyDefaultBackground(button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                setAll(2);
            }
        });

        button = (TextView) findViewById(R.id.Button_All_Status);
        button.setText(header + resources.getString(R.string.label_notification_status));
        ButtonStyles.applyDefaultBackground(button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                setAll(1);
            }

        });
        button = (TextView) findViewById(R.id.Button_All_StatusLockScreen);
        button.setText(header + resources.getString(R.string.label_notification_status_lockscreen));
        ButtonStyles.applyDefaultBackground(button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                setAll(0);
            }
        });

        // Builds the rows once here; later redraws come from profile switching, setAll and
        // onActivityResult.
        refreshContent();
    }

    /**
     * Maps a stored notification value to its label; any value outside 0 to 2 gives an empty
     * string, so a row shows blank text for it.
     */
    private String statusLabel(int value) {
        Resources resources = getResources();
        switch (value) {
            case 0:
                return resources.getString(R.string.label_notification_status_lockscreen);
            case 1:
                return resources.getString(R.string.label_notification_status);
            case 2:
                return resources.getString(R.string.label_options_never);
            default:
                return "";
        }
    }

    private void setAll(int value) {
        // without status bar notification support only "never" (2) is allowed
        if (UiUtils.isKitKatOrNewer() == false) {
            if (value != 2)
                return;
        }
        // Writes the same value under six keys, running and stopped for each of the three
        // categories, each a fixed prefix plus the profile id; for profile 7 and value 1 the first
        // write is NotificationNursingRunning7 = 1. Each write is followed by
        // markNotificationShown for that category and flag.
        long profileId = profile.getId();
        SettingsManager.getInstance().setIntAndNotify("NotificationNursingRunning" + profileId, value);
        SettingsManager.getInstance().markNotificationShown(EntryCategory.Food, true, profileId);
        SettingsManager.getInstance().setIntAndNotify("NotificationPumpingRunning" + profileId, value);
        SettingsManager.getInstance().markNotificationShown(EntryCategory.Pumping, true, profileId);
        SettingsManager.getInstance().setIntAndNotify("NotificationSleepingRunning" + profileId, value);
        SettingsManager.getInstance().markNotificationShown(EntryCategory.Sleeping, true, profileId);

        SettingsManager.getInstance().setIntAndNotify("NotificationNursingStopped" + profileId, value);
        SettingsManager.getInstance().markNotificationShown(EntryCategory.Food, false, profileId);
        SettingsManager.getInstance().setIntAndNotify("NotificationPumpingStopped" + profileId, value);
        SettingsManager.getInstance().markNotificationShown(EntryCategory.Pumping, false, profileId);
        SettingsManager.getInstance().setIntAndNotify("NotificationSleepingStopped" + profileId, value);
        SettingsManager.getInstance().markNotificationShown(EntryCategory.Sleeping,false, profileId);

        // Redraw so the rows show the new value, then log it together with the Lollipop check.
        refreshContent();

        AppLogger.logWithSeverity(TrackingEvent.Options, "setAll to " + value + " notificationValid:" + UiUtils.isLollipopOrNewer());
    }

    public static void launch(BaseActivity activity) {
        Intent starter = new Intent(activity, OptionNotificationActivity.class);
        activity.startActivityForResultCode(starter, RequestCode.Undefined);
    }

    /**
     * Clears and rebuilds the three category rows so they reflect the current profile, after
     * putting that profile's name on the profile button.
     */
    private void refreshContent() {
        if (profile != null) {
            TextView profileText = (TextView) findViewById(R.id.ProfileButton);
            profileText.setText(profile.getName());
        }

        LinearLayout parent = (LinearLayout) findViewById(R.id.ContentPanel);
        parent.removeAllViews();

        profile.getId();
        addStatusRow(parent, R.string.label_addon_nursing_feeding, EntryCategory.Food);
        addStatusRow(parent, R.string.label_pumping, EntryCategory.Pumping);
        addStatusRow(parent, R.string.label_addon_sleeping, EntryCategory.Sleeping);
    }

    @Override
    protected void initLayout(FrameLayout parent, TextView title) {
        addLayoutItemById(parent, title, R.layout.page_option_notifications, R.string.label_notification_status);

        // The warning is shown only once: the flag is cleared before the dialog opens, and
        // setupControls waits for the dialog's NotificationWarning result so the controls are
        // built after it closes.
        if (SettingsManager.getInstance().getBoolean("ShowNotificationWarning")) {
            // suppress the warning in the future
            SettingsManager.getInstance().setBoolean("ShowNotificationWarning", Boolean.FALSE, false);
            CustomAlertDialog.showAlertResources(this, R.string.label_warning, R.string.label_notifiaction_warning, RequestCode.NotificationWarning, true, false, false);
        } else {
            setupControls();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The warning dialog's result is the signal to build the controls that initLayout skipped.
        if (requestCode == RequestCode.NotificationWarning.ordinal()) {
            setupControls();
            return;
        }
        // A result arriving before any row panel was tapped has no target key and is ignored, as
        // is a selection not confirmed with Ok.
        if (selectedCategory == EntryCategory.Undefined)
            return;

        if (resultCode != UiEvent.Ok_Pressed.ordinal())
            return;

        // A missing extra gives -1, which fails the 0 to 2 range check, so nothing is written or
        // redrawn.
        final int value = data.getIntExtra("Value", -1);
        if(value > -1 && value < 3) {
            // without status bar notification support only "never" (2) is allowed
            if (UiUtils.isKitKatOrNewer() == true || value == 2) {
                // Key, write and marker all use the category and running flag stored by the tapped
                // panel, so the result lands on that panel's setting.
                String key = SettingsManager.getInstance().notificationKey(selectedCategory, running, profile.getId());
                SettingsManager.getInstance().setIntAndNotify(key, value);
                SettingsManager.getInstance().markNotificationShown(selectedCategory, running, profile.getId());
                AppLogger.logWithSeverity(TrackingEvent.Options, key + "=" + statusLabel(value) + " notificationValid:" + UiUtils.isLollipopOrNewer());
            }

            // Redraws even when the version check skipped the write, so the row keeps showing the
            // stored value.
            refreshContent();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Asks WidgetManager to reset all widgets as the page leaves its window, after any changes
        // made here.
        WidgetManager.getInstance().resetAllWidgets();
        super.onDetachedFromWindow();
    }
}
