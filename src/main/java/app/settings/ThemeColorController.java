package app.settings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.layout.ColorPickerDialog;

import app.base.RequestCode;
import app.base.UiEvent;
import app.ui.ThemeColors;
import app.ui.icons.RecordIconFactory;
import app.ui.icons.ThemeManager;
import app.ui.icons.ThemeMode;
import app.util2.AppLogger;
import app.util2.TrackingEvent;

/**
 * Fills the colour-selection page (layout page_option_select_color, panel R.id.ColorPanel) with
 * one row for the primary and one for the accent colour of a theme mode. A tap opens the
 * ColorPickerDialog; its result, passed to handleActivityResult, is saved through ThemeColors.
 * Night uses the night keys, every other mode the day keys.
 */
public class ThemeColorController
{
    private final Activity activity;
    private final ThemeMode mode;

    public ThemeColorController(Activity activity, ThemeMode mode)
    {
        this.activity = activity;
        this.mode = mode;
    }

    private boolean isNight()
    {
        return mode == ThemeMode.Night;
    }

    private String getPrimaryKey()
    {
        return isNight() ? SettingsManager.primaryColorNightKey : SettingsManager.primaryColorKey;
    }

    private String getAccentKey()
    {
        return isNight() ? SettingsManager.accentColorNightKey : SettingsManager.accentColorKey;
    }

    /**
     * Builds the rows from the stored colours; called again after every change.
     */
    public void initViews()
    {
        ViewGroup panel = (ViewGroup) activity.findViewById(R.id.ColorPanel);
        if (panel == null)
            return;
        panel.removeAllViews();
        addColorButton(panel, R.string.label_primaryColor, getPrimaryKey(), RequestCode.ChangePrimaryColor);
        addColorButton(panel, R.string.label_accentColor, getAccentKey(), RequestCode.ChangeAccentColor);
    }

    private void addColorButton(ViewGroup parent, int labelResource, String key, final RequestCode requestCode)
    {
        final int color = ThemeColors.getInstance().parseSetting(key);
        View row = ThemeManager.getInstance().inflateLayout(R.layout.part_button_color, parent, false);
        RecordIconFactory.setSingleLabel(false, (ImageView) row.findViewById(R.id.ImageView), "", color);
        ((TextView) row.findViewById(R.id.TextView)).setText(labelResource);
        parent.addView(row);

        row.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ColorPickerDialog.start(activity, color, mode.ordinal(), requestCode);
            }
        });
    }

    /**
     * Saves a colour picked with Ok; other results and request codes are ignored.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode != UiEvent.Ok_Pressed.ordinal() || data == null)
            return;

        int color = data.getIntExtra("NewColor", -1);
        if (requestCode == RequestCode.ChangePrimaryColor.ordinal())
        {
            if (isNight())
                ThemeColors.getInstance().saveStatusBarColor(color);
            else
                ThemeColors.getInstance().savePrimaryColor(color);
        }
        else if (requestCode == RequestCode.ChangeAccentColor.ordinal())
        {
            if (isNight())
                ThemeColors.getInstance().saveHighlightColor(color);
            else
                ThemeColors.getInstance().saveSecondaryColor(color);
        }
        else
        {
            return;
        }

        AppLogger.logWithSeverity(TrackingEvent.Options, "ThemeColor:" + mode + " = " + ThemeColors.toHex(color));
        SettingsManager.getInstance().notifyListeners();
        initViews();
    }
}
