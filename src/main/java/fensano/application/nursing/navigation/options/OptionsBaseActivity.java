/*
 * Base for option pages. It has helpers that inflate a checkbox row or a label and value row into
 * a group, and listeners that write checkbox changes to SettingsManager. A checkbox row reads its
 * preference key for its initial state. A tap anywhere on the row toggles the box, but only while
 * it is enabled. The backup listener keeps the daily, weekly and monthly boxes consistent with
 * each other and reschedules the backup alarms.
 */
package fensano.application.nursing.navigation.options;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.services.CopyDatabaseService;

import app.base.PageSubActivity;
import app.settings.SettingsManager;
import app.ui.icons.ThemeManager;
import app.util2.AppLogger;
import app.util2.TrackingEvent;

public abstract class OptionsBaseActivity extends PageSubActivity
{
    // A daily backup implies weekly and monthly ones, a weekly one implies monthly ones
    public static void updateBackupBoxes(CheckBox dailyBox, CheckBox weeklyBox, CheckBox monthlyBox)
    {
        // Daily stays enabled in every branch. Disabled boxes make ToggleRowListener ignore row
        // taps, so boxes implied by a higher frequency cannot be toggled from the row.
        if (SettingsManager.getInstance().getBoolean("BackupDaily")) {
            dailyBox.setEnabled(true);
            weeklyBox.setEnabled(false);
            monthlyBox.setEnabled(false);
        } else if (SettingsManager.getInstance().getBoolean("BackupWeekly")) {
            dailyBox.setEnabled(true);
            weeklyBox.setEnabled(true);
            monthlyBox.setEnabled(false);
        } else {
            dailyBox.setEnabled(true);
            weeklyBox.setEnabled(true);
            monthlyBox.setEnabled(true);
        }
    }

    /**
     * The box is checked from the stored boolean before any listener is attached, so its initial
     * state is not saved again. A null listener means a PrefCheckListener saves the key with the
     * given flag. Otherwise the caller's listener handles the change. The whole row toggles the
     * box.
     */
    protected void addCheckboxItem(ViewGroup group, String key, boolean save, int labelId, CompoundButton.OnCheckedChangeListener listener)
    {
        View view = ThemeManager.getInstance().inflateLayout(R.layout.settings_item_checkbox, group, false);

        group.addView(view);

        CheckBox checkbox = (CheckBox) view.findViewById(R.id.Checkbox);

        checkbox.setChecked(SettingsManager.getInstance().getBoolean(key));

        if (listener == null) {
            checkbox.setOnCheckedChangeListener(new PrefCheckListener(key, save));
        } else {
            checkbox.setOnCheckedChangeListener(listener);
        }

        TextView textView = (TextView) view.findViewById(R.id.TextView);

        textView.setText(labelId);
        view.setOnClickListener(new ToggleRowListener(checkbox));
    }

    /**
     * Fills the label and value texts, and makes the whole row run the given action.
     */
    protected void addPairItem(ViewGroup group, int labelId, String valueText, View.OnClickListener action)
    {
        View pairView = ThemeManager.getInstance().inflateLayout(R.layout.settings_item_pair, group, false);

        group.addView(pairView);

        TextView label = (TextView) pairView.findViewById(R.id.LabelView);

        label.setText(labelId);

        TextView value = (TextView) pairView.findViewById(R.id.ValueView);

        value.setText(valueText);
        pairView.setOnClickListener(action);
    }

    protected void addCheckbox(ViewGroup group, String key, boolean save, int labelId)
    {
        addCheckboxItem(group, key, save, labelId, null);
    }

    /**
     * Listener for a backup checkbox: it always saves with the flag false and cascades ticks to
     * the lower frequencies. Checking daily also checks weekly and monthly, and each setChecked
     * fires that box's own listener if its state changed. Checking weekly checks monthly.
     * Unchecking touches no other box. Afterwards it reschedules the backup alarms and recomputes
     * which boxes are enabled. For example, checking daily leaves weekly and monthly checked and
     * disabled.
     */
    class BackupCheckListener extends PrefCheckListener
    {
        private final CheckBox dailyBox;
        private final CheckBox monthlyBox;
        private final CheckBox weeklyBox;

        public BackupCheckListener(String key, CheckBox dailyBox2, CheckBox weeklyBox2, CheckBox monthlyBox2)
        {
            super(key, false);
            this.dailyBox = dailyBox2;
            this.weeklyBox = weeklyBox2;
            this.monthlyBox = monthlyBox2;
        }

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            AppLogger.logWithSeverity(TrackingEvent.Options, this.key + " to " + isChecked);
            SettingsManager.getInstance().setBoolean(this.key, isChecked, false);

            if (isChecked && this.key.equals("BackupDaily")) {
                this.weeklyBox.setChecked(true);
                this.monthlyBox.setChecked(true);
            } else if (isChecked && this.key.equals("BackupWeekly")) {
                this.monthlyBox.setChecked(true);
            }

            CopyDatabaseService.scheduleAlarms();
            OptionsBaseActivity.updateBackupBoxes(this.dailyBox, this.weeklyBox, this.monthlyBox);
        }
    }

    class PrefCheckListener implements CompoundButton.OnCheckedChangeListener
    {
        protected final String key;
        protected final boolean save;

        public PrefCheckListener(String key, boolean save)
        {
            this.key = key;
            this.save = save;
        }

        /**
         * Logs the key and its new state, then stores it with the save flag given at construction.
         */
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            AppLogger.logWithSeverity(TrackingEvent.Options, this.key + " to " + isChecked);
            SettingsManager.getInstance().setBoolean(this.key, isChecked, this.save);
        }
    }

    class ToggleRowListener implements View.OnClickListener
    {
        private CheckBox checkbox;

        public ToggleRowListener(CheckBox check)
        {
            this.checkbox = check;
        }

        /**
         * A disabled box is left as it is, so a row tap cannot undo a state set by
         * updateBackupBoxes.
         */
        public void onClick(View view) {
            if (this.checkbox.isEnabled())
                this.checkbox.setChecked(!(this.checkbox.isChecked()));
        }
    }
}
