package fensano.application.nursing.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import app.billing.BillingFeature;
import app.billing.LicenseManager;
import app.data.DatabaseRegistry;
import app.data2.MainDatabase;
import app.entry.Entry;
import app.entry.EntryCategory;
import app.entry.EntryType;
import app.settings.SettingsManager;
import app.sync2.SyncWriterThread;
import drive.LocalDriveServer;
import fensano.application.nursing.AppStart;
import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.billing.UpgradeSyncingActivity;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import fensano.application.nursing.FreshInstall;
import org.junit.runners.MethodSorters;
import org.robolectric.annotation.Config;

/**
 * Sync between two phones through the Drive stand-in. Each test is one phone's session in its own
 * sandbox; the Drive server lives outside the sandboxes and keeps its files, so the tests run in
 * name order: a) phone A starts the sync, b) phone B connects to A's folder and adds an entry,
 * c) A's app starts again and its background sync brings B's entry and sends A's new one,
 * d) A shares the folder with one more address. A's app data is kept after a) and put back for
 * c) and d), as a phone keeps an app's files when its process ends.
 */
@RunWith(FreshInstall.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SyncTest {
    private static final String FOLDER = "App_Nursing_Sync";
    private static final Path PHONE_A = Path.of("target", "sync-phone-a");
    private final AppStart device = new AppStart();

    /** Phone A's app started again: its data directory is as A's session left it. */
    public static class PhoneAAgain extends MyApplication {
        @Override
        public void onCreate() {
            copy(PHONE_A, getDataDir().toPath());
            super.onCreate();
        }
    }

    private static void copy(Path from, Path to) {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The phone's own id, its Google account and its granted permissions; the app's Drive root points at the stand-in. */
    private LocalDriveServer phone(String androidId, String account) throws IOException {
        Settings.Secure.putString(device.app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        shadowOf(AccountManager.get(device.app)).addAccount(new Account(account, "com.google"));
        shadowOf(device.app).grantPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocalDriveServer server = LocalDriveServer.shared();
        SettingsManager.getInstance().setString(SettingsManager.driveRootUrlKey, server.getRootUrl(), false);
        return server;
    }

    /** The phone's process ends with the test: its sync writer thread stops. */
    @After
    public void endProcess() {
        SyncWriterThread.stopWriter(false, "test end");
        wakeWriter();
    }

    /** The writer thread syncs, then sleeps 30 s: lets that time pass. */
    private static void wakeWriter() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof SyncWriterThread) {
                thread.interrupt();
            }
        }
    }

    /** Lets the app and its background threads run until the condition holds. */
    private void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            device.idle(100);
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void nurse(int button) {
        device.click(button);
        device.idle(60000);
        device.click(R.id.Food_StopButton);
    }

    private static List<Entry> nursing() {
        return DatabaseRegistry.getInstance().getRecordDatabase(EntryCategory.Food).getEntries(SessionManager.getInstance().getCurrentProfileId());
    }

    private void tap(int stringId) {
        View view = find(device.top().getWindow().getDecorView(), device.app.getString(stringId));
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        device.idle(500);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void openSync() {
        device.click(R.id.Button_OpenLeftMenu);
        tap(R.string.label_options);
        tap(R.string.label_options_sync);
    }

    private void type(int id, String text) {
        ((EditText) device.top().findViewById(id)).setText(text);
    }

    @Test
    public void a_masterStartsSyncSharesAndUploads() throws Exception {
        LocalDriveServer server = phone("phonea", "anna@example.com");
        device.firstStart();
        nurse(R.id.Food_StartLeftButton);
        // Test-only paid stand-in: what BillingCacheFiller leaves in the purchase cache after the
        // store answered with a verified Syncing purchase (Syncing has no trial).
        SettingsManager.getInstance().setString("sku", BillingFeature.Syncing.getSku() + "::", false);
        SettingsManager.getInstance().setBoolean("Sku_Filled", true, false);
        LicenseManager.getInstance().resetCache();

        openSync();
        device.top(ShareDataDialog.class);
        device.click(R.id.StartSyncButton);
        type(R.id.UserNameText, "ben@example.com");
        device.click(R.id.LoginButton);

        List<String> folders = server.findByName(FOLDER);
        assertEquals(1, folders.size());
        assertEquals("writer", server.permissions(folders.get(0)).get("ben@example.com"));
        List<String> files = server.childNames(folders.get(0));
        assertEquals(1, files.size());
        assertTrue(files.get(0).startsWith("phonea_"));
        assertTrue(server.content(folders.get(0), files.get(0)).contains(";Nursing;"));
        MainDatabase store = DatabaseRegistry.getInstance().getDatabase();
        assertEquals("true", store.getConfigValue("SyncEnabled"));
        assertEquals("true", store.getConfigValue("SyncMaster"));
        assertEquals(folders.get(0), store.getConfigValue("SyncResourceId"));

        try (Stream<Path> old = Files.exists(PHONE_A) ? Files.walk(PHONE_A) : Stream.empty()) {
            old.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
        copy(device.app.getDataDir().toPath(), PHONE_A);
    }

    @Test
    public void b_secondPhoneConnectsAndGetsTheEntries() throws Exception {
        LocalDriveServer server = phone("phoneb", "ben@example.com");
        device.firstStart();
        assertEquals(0, nursing().size());

        openSync();
        device.click(R.id.ConnectButton);
        String folder = server.findByName(FOLDER).get(0);
        type(R.id.ResourceIdEditText, folder);
        device.click(R.id.ConnectSyncButton);
        device.click(R.id.Button_Positive);

        List<Entry> entries = nursing();
        assertEquals(1, entries.size());
        assertEquals(EntryType.Nursing_Left, entries.get(0).getType());

        // B's own entry, for A's background sync in c): B's writer sends it.
        nurse(R.id.Food_StartRightButton);
        device.idle(10000);
        wakeWriter();
        await(() -> server.childNames(folder).size() == 2);
    }

    @Test
    @Config(application = PhoneAAgain.class)
    public void c_backgroundSyncSendsChangesAndAppliesOthers() throws Exception {
        LocalDriveServer server = phone("phonea", "anna@example.com");
        device.launch();
        await(() -> nursing().size() == 2);
        assertTrue(nursing().get(0).getType() == EntryType.Nursing_Right || nursing().get(1).getType() == EntryType.Nursing_Right);

        nurse(R.id.Food_StartLeftButton);
        device.idle(10000);
        wakeWriter();
        String folder = server.findByName(FOLDER).get(0);
        await(() -> server.childNames(folder).size() == 3);
        String sent = server.childNames(folder).get(2);
        assertTrue(sent.startsWith("phonea_"));
        assertTrue(server.content(folder, sent).contains(";Nursing;"));

    }

    @Test
    @Config(application = PhoneAAgain.class)
    public void d_masterSharesAgain() throws Exception {
        LocalDriveServer server = phone("phonea", "anna@example.com");
        device.launch();
        openSync();
        device.click(R.id.SendMailAgain);
        device.click(R.id.StartSyncButton);
        type(R.id.UserNameText, "carl@example.com");
        device.click(R.id.LoginButton);

        assertEquals("writer", server.permissions(server.findByName(FOLDER).get(0)).get("carl@example.com"));
    }

    /** Syncing is sold alone and has no trial: unpaid, even during another feature's demo, the start leads to the upgrade screen. */
    @Test
    public void e_unpaidPhoneCannotStartSync() {
        device.firstStart();
        device.click(R.id.Food_Button_addFeeding);
        device.click(R.id.Button_Upgrade_Close);
        assertTrue(LicenseManager.getInstance().isTrialStarted());

        openSync();
        device.click(R.id.StartSyncButton);
        device.top(UpgradeSyncingActivity.class);
        device.click(R.id.Button_Upgrade_Close);
        assertEquals(View.GONE, device.top(ShareDataDialog.class).findViewById(R.id.StartSyncPanel).getVisibility());
    }
}
