/*
 * Hub that routes between the day, night and button-style theme screens. On layout it opens the
 * day screen right away. Each child screen shows the shared tab row from showThemeMenu, and a tab
 * click sets the child's result to a UiEvent ordinal and finishes it. onActivityResult then opens
 * the screen matching that result, and any other result closes the hub.
 */
package fensano.application.nursing.navigation.options;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensano.application.nursing.R;

import app.activity.BaseActivity;
import app.base.PageSubActivity;
import app.base.RequestCode;
import app.base.UiEvent;

public class OptionStyleStart extends OptionsBaseActivity {
    /**
     * Builds the three theme tabs into ViewButtonsLayout on the given screen. The boolean
     * arguments mark which tab is shown as selected.
     */
    public static void showThemeMenu(final PageSubActivity activity, boolean dayActive, boolean nightActive, boolean buttonsActive) {
        View mainLayout = activity.findViewById(R.id.ViewLayout);
        mainLayout.setVisibility(View.VISIBLE);

        mainLayout = activity.findViewById(R.id.ViewButtonsLayout);
        mainLayout = activity.findViewById(R.id.MenuLayout);

        LinearLayout menuLayout = (LinearLayout) activity.findViewById(R.id.ViewButtonsLayout);
        // Cleared first so that repeated calls do not stack duplicate tabs.
        menuLayout.removeAllViews();

        final View dayItem = activity.addTab(menuLayout, activity.getString(R.string.label_options_theme_day_setting), null);
        dayItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result code carries the chosen screen back to the hub, which opens it after
                // this screen closes.
                activity.setResult(UiEvent.StartDayMode.ordinal());
                activity.finish(); // Delete this activity..
            }
        });
        activity.setTabSelected(dayItem, dayActive);


        final View nightItem = activity.addTab(menuLayout, activity.getString(R.string.label_options_theme_night_setting), null);
        nightItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.setResult(UiEvent.StartNightMode.ordinal());
                activity.finish(); // Delete this activity..
            }
        });
        activity.setTabSelected(nightItem, nightActive);

        final View buttonItem = activity.addTab(menuLayout, activity.getString(R.string.label_options_theme_button_style), null);
        buttonItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.setResult(UiEvent.StartButton.ordinal());
                activity.finish(); // Delete this activity..
            }
        });
        activity.setTabSelected(buttonItem, buttonsActive);
    }

    /**
     * Maps a UiEvent ordinal to the screen to open. The empty transition keeps the switch from
     * animating.
     */
    private void openSelectedOption(int item) {
        this.overridePendingTransition(0,0);

        if (item == UiEvent.StartDayMode.ordinal() ) {
            OptionStyleDay.launch(this);
        } else if (item == UiEvent.StartNightMode.ordinal() ) {
            OptionStyleNight.launch(this);
        } else if (item == UiEvent.StartButton.ordinal()) {
            OptionStyleButtons.launch(this);
        } else {
            // Any code that matches none of the three events closes the hub too, so leaving a
            // child screen any other way also leaves the theme section.
            finish();
        }
    }

    public static void launch(BaseActivity context) {
        Intent intent = new Intent(context, OptionStyleStart.class);
        context.startActivityForResultCode(intent, RequestCode.Undefined);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The child screens are started with RequestCode.Undefined, the code this check expects
        // before it dispatches on the result.
        if (requestCode == RequestCode.Undefined.ordinal()) {
            openSelectedOption(resultCode);
        }
    }

    @Override
    protected void initLayout(FrameLayout contentLayout, TextView pageTitle) {
        openSelectedOption(UiEvent.StartDayMode.ordinal());
    }
}
