/*
 * Builds a help page with one menu section whose items open web pages in a browser, and adds two
 * translation items when the language manager reports that the device's default language needs
 * translation. Each browser item swallows ActivityNotFoundException, so on a device with no app
 * able to view the address the tap does nothing. The mail item shares a filled-in translation
 * request through a chooser.
 */
package fensano.application.nursing.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensano.application.nursing.R;

import java.util.Locale;

import app.activity.BaseActivity;
import app.base.LanguageManager;
import app.base.PageSubActivity;
import app.base.RequestCode;
import app.settings.SettingsManager;

/**
 * Show various links to help and support.
 */
public class HelpActivity extends PageSubActivity {


    /**
     * Open support/help activity.
     * @param parent parent activity
     */
    public static void start(BaseActivity parent) {
        parent.startActivityForResultCode(new Intent(parent, HelpActivity.class), RequestCode.Undefined);
    }

    @Override
    protected void initLayout(FrameLayout layout, TextView title) {

        // help section
        final LinearLayout section = (LinearLayout) addLayoutItemById(layout, title, R.layout.menu_panel, R.string.label_help_and_feedback).findViewById(R.id.MenuLayout);


        // section items
        addMenuItemById(section, R.string.label_help_and_feedback, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with a web address lets the system pick the app that opens it; if
                // none exists, startActivity throws and the catch leaves the page as it is.
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse("http://app-site.example/#support"));
                    startActivity(browserIntent);
                }
                catch (ActivityNotFoundException ex) {
                    // ignore
                }
            }
        });
        // Same pattern as the item above, with a second fixed address.
        addMenuItemById(section, R.string.label_join_as_beta_user, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse("https://play.google.com/apps/testing/fensano.application.nursing"));
                    startActivity(browserIntent);
                }
                catch (ActivityNotFoundException ex) {
                    // ignore
                }
            }
        });

        // offer translation links for the current language if needed
        final String languageCode = Locale.getDefault().getLanguage().toLowerCase();
        // The language code is lowercased before the check and reused by both listeners below; it
        // is final so the anonymous listeners can capture it.
        if (LanguageManager.getInstance(SettingsManager.getInstance()).needsTranslation(languageCode)) {
            // section items
            addMenuItemById(section, R.string.label_translate_short, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(LanguageManager.getInstance(SettingsManager.getInstance()).getUrl(languageCode)));
                        startActivity(browserIntent);
                    }
                    catch (ActivityNotFoundException ex) {
                        // ignore
                    }
                }
            });
            addMenuItemById(section, R.string.label_translate_short_mail, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // show mail
                    LanguageManager languageManager = LanguageManager.getInstance(SettingsManager.getInstance());
                    // The {Language} placeholder in the translation text is replaced by the
                    // language's name, and the translation address is then appended after a blank
                    // line.
                    String text = getString(R.string.label_translate).replace("{Language}", languageManager.getName(languageCode));
                    text += "\n\n" + languageManager.getUrl(languageCode);
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/html");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.label_translate_short));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                    // The chooser lets the user pick the app that sends the text, and the subject
                    // reuses the short translate label.
                    startActivity(Intent.createChooser(sendIntent, getText(R.string.app_name)));
                }
            });
        }

    }
}
