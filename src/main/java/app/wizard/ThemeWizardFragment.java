/*
 * Wizard page for choosing the day theme colours. It inflates the shared colour selection layout
 * with the wizard background. On every resume it builds a fresh ThemeColorController in day mode
 * and calls initViews. Activity results go to that controller, and listeners then always receive
 * ProfileStructureChanged.
 */
package app.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fensano.application.nursing.R;

import app.data.DatabaseRegistry;
import app.entry.EntryListener;
import app.settings.ThemeColorController;
import app.ui.icons.ThemeMode;

public class ThemeWizardFragment extends ProfileFragment {
    private ThemeColorController themeController = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // themeController exists only once onResume has run for this page.
        if (themeController != null) {
            themeController.handleActivityResult(requestCode, resultCode, data);
        }
        // This is sent even when no controller exists yet, so listeners refresh after any result
        // that reaches this page.
        DatabaseRegistry.getInstance().getDatabase().notifyListeners(EntryListener.EntryChange.ProfileStructureChanged);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.page_option_select_color, container, false);

        root.findViewById(R.id.ScrollView).setBackgroundColor(getResources().getColor(R.color.Color_Wizard_Background));
        root.findViewById(R.id.MainView).setBackgroundColor(getResources().getColor(R.color.Color_Wizard_Background));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new controller replaces the previous one on each resume, so onActivityResult always
        // uses the latest one.
        themeController = new ThemeColorController(getActivity(), ThemeMode.Day);
        themeController.initViews();
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.label_option_theme);
    }
}
