/*
 * Checks the help page's outgoing links and the about page's version line, entry check and log
 * export. Taps that leave the app are caught as the next started intent rather than followed, so
 * the tests stay on the app's own screens. The help test stores a Polish translation state itself,
 * so the translate entries are offered without asking the service.
 */
package fensano.application.nursing.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Date;

import app.data2.DatedEntry;
import app.data2.SleepingRepository;
import app.entry.EntryType;
import app.settings.SettingsManager;
import app.util2.FileHelper;
import fensano.application.nursing.AppStart;
import fensano.application.nursing.FreshInstall;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.activities.HelpActivity;
import fensano.application.nursing.dayactivity.DayPageFood;
import fensano.application.nursing.layout.DebugDialog;
import fensano.application.nursing.navigation.AboutActivity;
import fensano.library.utilities.dialog.CustomAlertDialog;

@RunWith(FreshInstall.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpAndAboutTest {
    private final AppStart device = new AppStart();

    /**
     * Opens the left menu and taps the item with the label's text inside the menu list.
     */
    private void menu(int label) {
        device.click(R.id.Button_OpenLeftMenu);
        Tap.text(device, R.id.LeftMenuItems, label);
    }

    /** Taps the view and returns the intent it sends to another app (the end of the path here). */
    private Intent sent(View view) {
        // The intent is peeked right after the tap and before idling, so the one this view started
        // is the one read.
        view.performClick();
        Intent intent = shadowOf(device.app).peekNextStartedActivity();
        device.idle(500);
        return intent;
    }

    private String question() {
        // Reads the question text of the alert dialog that is on top.
        return ((TextView) device.top(CustomAlertDialog.class).findViewById(R.id.LableQuestion)).getText().toString();
    }

    @Test
    @Config(qualifiers = "pl")
    public void helpOpensTheSupportAndTranslationLinks() {
        device.firstStart();
        // The translation service's answer for Polish: 85 % translated.
        SettingsManager.getInstance().setString("LanguageStatepl", "85.0;" + System.currentTimeMillis(), false);
        menu(R.string.label_help_and_feedback);
        device.top(HelpActivity.class);
        assertEquals(Uri.parse("http://app-site.example/#support"), sent(Tap.find(device, R.id.MainLayout, R.string.label_help_and_feedback)).getData());
        assertEquals(Uri.parse("https://play.google.com/apps/testing/fensano.application.nursing"), sent(Tap.find(device, R.id.MainLayout, R.string.label_join_as_beta_user)).getData());
        assertEquals(Uri.parse("https://poeditor.com/join/project/PROJECT_ID_PL"), sent(Tap.find(device, R.id.MainLayout, R.string.label_translate_short)).getData());
        // The mail arrives inside a wrapping intent, and the send intent itself is its
        // EXTRA_INTENT.
        Intent mail = sent(Tap.find(device, R.id.MainLayout, R.string.label_translate_short_mail)).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail text names the language and repeats the same translation link as the entry
        // above.
        assertEquals("Help translate the app into Polish\n\nhttps://poeditor.com/join/project/PROJECT_ID_PL", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutShowsTheVersionChecksEntriesAndSendsLogs() {
        device.firstStart();
        long profile = SessionManager.getInstance().getCurrentProfileId();
        menu(R.string.label_about);
        AboutActivity about = device.top(AboutActivity.class);
        assertEquals("Version 3.0 (140)", ((TextView) about.findViewById(R.id.AboutHeadline)).getText().toString());

        // On a fresh install the check finds nothing wrong and reports that the entries are fine.
        device.click(R.id.ValdiationCheck);
        assertEquals(device.app.getString(R.string.label_entries_ok), question());
        device.click(R.id.Button_OK);

        // A sleep of 28 hours, as an import may bring it, is found and deleted on request.
        long now = System.currentTimeMillis();
        // A start 30 hours and an end 2 hours before now give the 28 hours.
        SleepingRepository.getInstance().insertEntry(new DatedEntry(-1, profile, new Date(now - 30 * 3600000L), new Date(now - 2 * 3600000L), EntryType.Sleeping, -1), true);
        device.click(R.id.ValdiationCheck);
        assertTrue(question(), question().startsWith(device.app.getString(R.string.label_invalid_entry)));
        // Confirming the question deletes the entry and returns to the about page.
        device.click(R.id.Button_Positive);
        device.top(AboutActivity.class);
        assertTrue(SleepingRepository.getInstance().getEntries(profile).isEmpty());

        Intent log = sent(about.findViewById(R.id.ExportLogfile)).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, log.getAction());
        // The log is handed out through a content URI, not a file path, and the first debug file
        // is numbered 0.
        assertEquals(Uri.parse("content://fensano.application.nursing.provider/Debug_0.txt"), log.getParcelableExtra(Intent.EXTRA_STREAM));

        // The debug dialog's sync log goes the same way, into the next debug file.
        about.findViewById(R.id.TextView_Title).performLongClick();
        device.idle(500);
        device.top(DebugDialog.class);
        device.click(R.id.Button_Sync);
        device.top(AboutActivity.class);
        assertTrue(new File(FileHelper.getExportPath(), "Debug_1.txt").exists());
        // Leaving the debug dialog leaves the about page too.
        about.findViewById(R.id.TextView_Title).performLongClick();
        device.idle(500);
        device.back();
        device.top(DayPageFood.class);
    }
}
