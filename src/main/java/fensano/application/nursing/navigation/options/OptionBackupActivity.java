/*
 * Backup options page. The export button sends a copy of the database, and the import button opens
 * BackupImportDialog. Three checkboxes (daily, weekly and yearly) are each bound to a settings
 * key, and tapping anywhere on a row toggles its box through ToggleRowListener. Every box gets a
 * BackupCheckListener holding its own key and all three boxes, and updateBackupBoxes runs once
 * after the listeners are attached.
 */
package fensano.application.nursing.navigation.options;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.base.RequestCode;
import app.data.DatabaseRegistry;
import app.settings.SettingsManager;
import app.ui.icons.ThemeManager;
import fensano.application.nursing.R;

/**
 * Activity for changing options regarding backup
 */
public class OptionBackupActivity extends OptionsBaseActivity
{
    /**********************************************************************************************
     *  Function: addBackupCheckbox
     */
    private CheckBox addBackupCheckbox(ViewGroup parent, String key, int labelResource)
    {
        // The row is inflated without attaching it, then added to the parent on the next line.
        View mainView = ThemeManager.getInstance().inflateLayout(R.layout.settings_item_checkbox, parent, false);
        parent.addView(mainView);
        CheckBox checkbox = (CheckBox) mainView.findViewById(R.id.Checkbox);
        // The box starts in the state stored under the key.
        checkbox.setChecked(SettingsManager.getInstance().getBoolean(key));
        TextView textView = (TextView) mainView.findViewById(R.id.TextView);
        textView.setText(labelResource);
        // The whole row acts as the toggle, not only the box itself.
        mainView.setOnClickListener(new ToggleRowListener(checkbox));
        // The box is returned so the caller can attach the change listener after setChecked, which
        // keeps the initial load from firing BackupCheckListener.
        return checkbox;
    }

    /**********************************************************************************************
     *  Function: start
     */
    public static void start(BaseActivity activity)
    {
        Intent intent = new Intent(activity, OptionBackupActivity.class);
        activity.startActivityForResultCode(intent, RequestCode.Undefined);
    }

    /**********************************************************************************************
     *  Function: setupPage
     */
    @Override
    protected void initLayout(FrameLayout contentLayout, TextView titleTextView)
    {
        // The page layout must be added before the buttons and PanelLayout below can be found.
        addLayoutItemById(contentLayout, titleTextView, R.layout.page_option_backup, R.string.label_options_backup);
        View button1 = findViewById(R.id.ExportButton);
        button1.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v)
        {
            DatabaseRegistry.getInstance().getDatabase().sendDatabaseCopy(OptionBackupActivity.this);
        }});
        View button2 = findViewById(R.id.ImportButton);
        button2.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v)
        {
            BackupImportDialog.start(OptionBackupActivity.this);
        }});

        LinearLayout panelLayout = (LinearLayout) contentLayout.findViewById(R.id.PanelLayout);
        // These keys must match the keys given to the listeners below.
        CheckBox checkbox1 = addBackupCheckbox(panelLayout, "BackupDaily"  , R.string.label_options_backup_daily);
        CheckBox checkbox2 = addBackupCheckbox(panelLayout, "BackupWeekly" , R.string.label_options_backup_weekly);
        CheckBox checkbox3 = addBackupCheckbox(panelLayout, "BackupYearly" , R.string.label_options_backup_yearly);
        // Each listener gets its own key plus all three boxes.
        checkbox1.setOnCheckedChangeListener(new BackupCheckListener("BackupDaily"    , checkbox1, checkbox2, checkbox3));
        checkbox2.setOnCheckedChangeListener(new BackupCheckListener("BackupWeekly"   , checkbox1, checkbox2, checkbox3));
        checkbox3.setOnCheckedChangeListener(new BackupCheckListener("BackupYearly"   , checkbox1, checkbox2, checkbox3));
        // Runs once after all listeners are attached, so the boxes start consistent with each
        // other.
        updateBackupBoxes(checkbox1, checkbox2, checkbox3);
    }
}
