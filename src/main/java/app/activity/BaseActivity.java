/*
 * Common base for the app's activities. On creation it applies the theme and stored locale, hides
 * the action bar and registers with ActivityStack; on destruction it unregisters. Result codes
 * passed between activities are UiEvent ordinals, and onActivityResult reads them to close chains
 * of activities.
 */
package app.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.base.LanguageManager;
import app.base.RequestCode;
import app.base.UiEvent;
import app.ui.icons.ThemeManager;
import app.ui.icons.ThemeMode;

public class BaseActivity extends Activity {

    /**
     * Overridden without calling super, so the framework's default saving of view state does not
     * run.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the theme is in place before any view is inflated.
        ThemeManager.getInstance().applyTheme(this);
        super.onCreate(savedInstanceState);
        LanguageManager.applyLocale(getResources());
        ActionBar actionBar = getActionBar();
        if (actionBar!=null)
            actionBar.hide();
        ActivityStack.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        // Removing the entry here is what lets the wait in ActivityStack.finishAllActivities end.
        ActivityStack.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Only sets the result; the caller still has to call finish.
     */
    protected void finishWithResult(UiEvent event) {
        super.setResult(event.ordinal());
    }

    protected void finishWithResultIntent(UiEvent event, Intent intent) {
        super.setResult(event.ordinal(), intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // FinishAll is passed on: this activity returns FinishAll to its own caller and closes, so
        // a chain of activities started for result closes one after another. Finish, or a request
        // started with RequestCode.Finish, closes just this one.
        if (resultCode == UiEvent.FinishAll.ordinal()) {
            finishWithResult(UiEvent.FinishAll);
            finish();
        } else if (resultCode == UiEvent.Finish.ordinal() || requestCode == RequestCode.Finish.ordinal()) {
            finish();
        }
    }

    public void startActivityForResultCode(Intent intent, RequestCode requestCode) {
        startActivityForResult(intent, requestCode.ordinal());
    }

    public ThemeMode getLayoutMode() {
        return ThemeMode.Auto;
    }

    public boolean isFullscreen() {
        return false;
    }

    public boolean isBackEnabled() {
        return false;
    }
}
