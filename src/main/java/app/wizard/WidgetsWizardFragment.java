/*
 * Wizard page that switches notification settings for food, pumping and sleeping on or off for the
 * current profile. Each category has two integer settings, under the keys notificationKey builds
 * with true and with false. On means 0 and 1, and off means 2 for both. The checkbox shows on for
 * any first value other than 2. A click on a category's panel toggles its checkbox, which runs the
 * same listener. When the page becomes visible on Lollipop or newer and the food notification is
 * not shown, all three categories are set to on.
 */
package app.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import fensano.application.nursing.R;

import app.entry.EntryCategory;
import app.settings.SettingsManager;
import app.util2.UiUtils;

public class WidgetsWizardFragment extends ProfileFragment {
    /**
     * Binds one category: the checkbox starts from the stored first value, and later changes write
     * both values together.
     */
    private void bindCheckbox(View root, int checkBoxId, int panelId, EntryCategory category) {
        final View panel = root.findViewById(panelId);
        final CheckBox checkBox = (CheckBox) root.findViewById(checkBoxId);

        // Checked unless the stored value is 2, so 0 and 1 both show as checked.
        checkBox.setChecked(SettingsManager.getInstance().getInt(SettingsManager.getInstance().notificationKey(category, true, getProfile().getId())) != 2);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking writes 0 to the true key and 1 to the false key; unchecking writes 2 to
                // both, the value read as off above.
                if(isChecked) {
                    SettingsManager.getInstance().setInt(SettingsManager.getInstance().notificationKey(category, true, getProfile().getId()), 0, false);
                    SettingsManager.getInstance().setInt(SettingsManager.getInstance().notificationKey(category, false, getProfile().getId()), 1, false);
                } else {
                    SettingsManager.getInstance().setInt(SettingsManager.getInstance().notificationKey(category, true, getProfile().getId()), 2, false);
                    SettingsManager.getInstance().setInt(SettingsManager.getInstance().notificationKey(category, false, getProfile().getId()), 2, false);
                }
            }
        });

        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling the checkbox fires its change listener, so the panel and the checkbox
                // save through the same path.
                checkBox.setChecked(!checkBox.isChecked());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_wizard_widgets, container, false);

        TextView text = (TextView) root.findViewById(R.id.SubTitle);
        // The subtitle joins two string resources with a single space.
        text.setText(getString(R.string.label_wizard_widgets_subtitle) + " " + getString(R.string.question_remove_notification_2));

        bindCheckbox(root, R.id.Checkbox_Food, R.id.PanelFood, EntryCategory.Food);
        bindCheckbox(root, R.id.Checkbox_Pumping, R.id.PanelPumping, EntryCategory.Pumping);
        bindCheckbox(root, R.id.Checkbox_Sleeping, R.id.PanelSleeping, EntryCategory.Sleeping);
        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Only the food setting is tested, but when it is not shown all three categories are
        // switched on with the same 0 and 1 pair the checkbox listener writes.
        if (UiUtils.isLollipopOrNewer() && isVisibleToUser) {
            if(!SettingsManager.getInstance().isNotificationShown(EntryCategory.Food, true, getProfile().getId())) {
                SettingsManager.getInstance().setInt(SettingsManager.getInstance().notificationKey(EntryCategory.Food, true, getProfile().getId()), 0, false);
                SettingsManager.getInstance().setInt(SettingsManager.getInstance().notificationKey(EntryCategory.Food, false, getProfile().getId()), 1, false);

                SettingsManager.getInstance().setInt(SettingsManager.getInstance().notificationKey(EntryCategory.Pumping, true, getProfile().getId()), 0, false);
                SettingsManager.getInstance().setInt(SettingsManager.getInstance().notificationKey(EntryCategory.Pumping, false, getProfile().getId()), 1, false);

                SettingsManager.getInstance().setInt(SettingsManager.getInstance().notificationKey(EntryCategory.Sleeping, true, getProfile().getId()), 0, false);
                SettingsManager.getInstance().setInt(SettingsManager.getInstance().notificationKey(EntryCategory.Sleeping, false, getProfile().getId()), 1, false);
            }
        }
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.label_wizard_widgets);
    }
}
