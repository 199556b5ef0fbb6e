/*
 * Shows the main options menu and opens one settings page per entry. initLayout inflates the menu
 * panel, takes its MenuLayout and adds each entry with a click listener that starts the matching
 * activity from this one. No state is kept between clicks.
 */
package fensano.application.nursing.navigation.options;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.sync.rest.SyncInitActivity;

import app.activity.BaseActivity;
import app.util2.UiUtils;

/*
* default layout with menu items:
* - general
* - units / items / comments
* - theme
* - view
* - reminder
* - notification status
* - synchronization
* - export file
* - backup
* */
public class OptionSelectionActivity extends OptionsBaseActivity {

    public static void launch(BaseActivity activity) {
        Intent starter = new Intent(activity, OptionSelectionActivity.class);
        // Opened with startActivity, so no result comes back to the caller.
        activity.startActivity(starter);
    }

    @Override
    protected void initLayout(FrameLayout parent, TextView title) {
        // addLayoutItemById returns the inflated page, whose MenuLayout receives every entry added
        // below.
        LinearLayout menuLayout = (LinearLayout) addLayoutItemById(parent, title, R.layout.menu_panel , R.string.label_options).findViewById(R.id.MenuLayout);

        addMenuItemById(menuLayout, R.string.label_options_general, new View.OnClickListener() {
            public void onClick(View arg0) {
                OptionGeneralActivity.start(OptionSelectionActivity.this);
            }
        });

        // Three labels joined by " / ", e.g. "Units / Item / Comments". A built string needs
        // addMenuItem instead of the resource-id variant.
        String moreTitle = getResources().getString(R.string.label_options_units) + " / " +
                getResources().getString(R.string.label_item) + " / " +
                getResources().getString(R.string.label_comments);
        addMenuItem(menuLayout, moreTitle, new View.OnClickListener() {
            public void onClick(View arg0) {
                OptionUnitItemCommentActivity.start(OptionSelectionActivity.this);
            }
        });

        addMenuItemById(menuLayout, R.string.label_option_theme, new View.OnClickListener() {
            public void onClick(View arg0) {
                // The theme entry starts at OptionStyleStart, while the separate view entry opens
                // OptionThemeViewActivity.
                OptionStyleStart.launch(OptionSelectionActivity.this);
            }
        });

        addMenuItemById(menuLayout, R.string.label_options_view, new View.OnClickListener() {
            public void onClick(View arg0) {
                OptionThemeViewActivity.start(OptionSelectionActivity.this);
            }
        });

        addMenuItemById(menuLayout, R.string.label_options_reminder, new View.OnClickListener() {
            public void onClick(View arg0) {
                // Reminder and notification pages are opened through launch, the other entries
                // through start; all take this activity as the caller.
                OptionReminderActivity.launch(OptionSelectionActivity.this);
            }
        });

        // notification settings only where status bar notifications are supported
        if (UiUtils.isKitKatOrNewer()) {
            addMenuItemById(menuLayout, R.string.label_notification_status, new View.OnClickListener() {
                public void onClick(View arg0) {
                    OptionNotificationActivity.launch(OptionSelectionActivity.this);
                }
            });
        }

        addMenuItemById(menuLayout, R.string.label_options_sync, new View.OnClickListener() {
            public void onClick(View arg0) {
                // Synchronization setup starts at SyncInitActivity from the sync package.
                SyncInitActivity.start(OptionSelectionActivity.this);
            }
        });

        addMenuItemById(menuLayout, R.string.label_send_export_file, new View.OnClickListener() {
            public void onClick(View arg0) {
                // The export entry opens DataMigrationActivity.
                DataMigrationActivity.start(OptionSelectionActivity.this);
            }
        });

        addMenuItemById(menuLayout, R.string.label_options_backup, new View.OnClickListener() {
            public void onClick(View arg0) {
                OptionBackupActivity.start(OptionSelectionActivity.this);
            }
        });
    }
}
