/*
 * Base activity for the app's main pages. It inflates the shared page layout, builds a
 * NursingHomeView for the subclass's page id, and on each resume tries the storage-permission,
 * translation and review banners in that order, stopping at the first one that reports it was
 * shown, before checking for a sync problem. It also drives the export flow through chained
 * results. The permission result opens the export type selection. That result either exports CSV
 * at once or opens a configuration screen, whose result writes files into a fresh export folder.
 * The progress dialog's result then shares those files. onResume and onPause pair up data-listener
 * registration, the sync writer thread and the page controller's listeners.
 */
package app.base;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;

import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener.SessionType;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.activities.CheckEulaActivity;
import fensano.application.nursing.navigation.ConfigureExportGraphActivity;
import fensano.application.nursing.navigation.ConfigureExportMeasurementGraphActivity;
import fensano.application.nursing.navigation.ExportSelectionActivity;
import fensano.library.utilities.dialog.CustomAlertDialog;
import fensano.library.utilities.filedialog.ChooseFile;
import fensano.library.utilities.filedialog.ProgressbarDialog;

import app.activity.ActivityStack;
import app.data.DatabaseRegistry;
import app.data2.SyncDatabase;
import app.datahandler.DataListener;
import app.datahandler.DataManager;
import app.nursing.home.NursingHomeView;
import app.settings.SettingsManager;
import app.sync2.SyncHandler;
import app.sync2.SyncWriterThread;
import app.text.ExportImportManager;
import app.util2.AppLogger;
import app.util2.FileHelper;
import app.util2.TrackingEvent;

import app.measure.MeasurementType;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import sync.SyncHelper;

/**
 * Subclasses supply getPageId, and the activity listens to DataManager only while it is resumed.
 */
public abstract class ButtonBaseActivity extends DbActivity implements DataListener {

	/**
	 * Shared export singleton used by the three export methods to write CSV or PNG files into the
	 * prepared export folder.
	 */
	protected final ExportImportManager dataStore = ExportImportManager.getInstance();
	/**
	 * Created in onCreate and null before that, which is why onBackPressed, onPause and onResume
	 * check it.
	 */
	private NursingHomeView pageController = null;
	/**
	 * True between onResume and onPause, so subclasses can tell whether the activity is in the
	 * foreground.
	 */
	protected boolean resumed = false;

	private LanguageManager languageManager = null;

	/**
	 * Read only in the constructor: while it is false no LanguageManager is created, and
	 * setupLanguagePart returns false at once.
	 */
	private static boolean languageEnabled = false;
	
	public ButtonBaseActivity() {
		if (languageEnabled) {
			languageManager = LanguageManager.getInstance(SettingsManager.getInstance());
		}
	}
	
	/**
	 * Shows the review banner and wires its buttons, returning true only when the banner was made
	 * visible. The banner needs ShowReviewPart on. A negative ReviewNextRemember means no
	 * postponement was ever stored, and then at least 300 entries are also required. A stored time
	 * keeps the banner hidden until that moment has passed; for example, a postponement saved
	 * eight days ago shows the banner again now.
	 */
	private boolean setupReviewPart() {

	    final View reviewPart = findViewById (R.id.ReviewPart);
		boolean ret = SettingsManager.getInstance().getBoolean("ShowReviewPart");
		if (ret) {
			long nextRemember = SettingsManager.getInstance().getLong("ReviewNextRemember");
			if (nextRemember < 0) { // first time
				int entryCount = DatabaseRegistry.getInstance().getAggregator().countEntries();
				AppLogger.logDebug("entryCount = " + entryCount);
				if (entryCount < 300)
					ret = false;
			}
			else {
				// The stored value is milliseconds since the epoch, as written by the
				// remember-later button below.
				Date next = new Date(nextRemember);
				if (next.after(new Date()))
					ret = false;
			}
	    }

		// Every hiding path returns false so that onResume knows this banner was not shown.
		if (!ret) {
			reviewPart.setVisibility (View.GONE);
			return false;
		}
		reviewPart.setVisibility(View.VISIBLE);

		View rememberLaterButton = findViewById(R.id.Button_Remember_Later);
		rememberLaterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Postpones by seven calendar days from now; the date check above reads the saved
				// value on later resumes.
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DAY_OF_YEAR, 7);
				Date nextRemember = cal.getTime();
				SettingsManager.getInstance().setLong("ReviewNextRemember", nextRemember.getTime(), false);
				AppLogger.logWithSeverity(TrackingEvent.Review, "RememberLater");
				reviewPart.setVisibility (View.GONE);
			}

		});

		View noButton = findViewById(R.id.Button_Remember_No);

		noButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching ShowReviewPart off hides the banner for good, since setupReviewPart
				// checks that flag first.
				SettingsManager.getInstance().setBoolean("ShowReviewPart", false, false);
				AppLogger.logWithSeverity(TrackingEvent.Review, "Hide");
				reviewPart.setVisibility (View.GONE);
			}

		});

		View okButton = findViewById(R.id.Button_Review);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the store listing through a market: URI. If no app can handle it, the
				// exception is swallowed, and the banner is still dismissed and disabled.
				Intent viewIntent =
					new Intent("android.intent.action.VIEW",
					Uri.parse("market://details?id=fensano.application.nursing"));
				try {
					startActivity(viewIntent);
				} catch (ActivityNotFoundException e) { }
				SettingsManager.getInstance().setBoolean("ShowReviewPart", false, false);
				AppLogger.logWithSeverity(TrackingEvent.Review, "Review");
				reviewPart.setVisibility (View.GONE);
			}

		});

		return true;
	}

	/**
	 * Asks for external-storage write permission through a banner and returns true only when the
	 * banner is shown. From API level R on, or once ShowSDRightPart is off, the banner is hidden.
	 * With fewer than 20 entries it returns false without touching the banner's visibility. When
	 * the permission is already held, the setting is switched off so the banner is not offered
	 * again.
	 */
	private boolean setupSdRightPart() {
		boolean ret = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || !SettingsManager.getInstance().getBoolean("ShowSDRightPart")) {
			ret = false; 
		}

		if (!ret) {
			findViewById (R.id.ShowSDRightPart).setVisibility(View.GONE);
			return false;
		}
		
		if (DatabaseRegistry.getInstance().getAggregator().countEntries() < 20)
			return false;

		if (SyncHelper.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			SettingsManager.getInstance().setBoolean("ShowSDRightPart", false, false);
			AppLogger.logWithSeverity(TrackingEvent.Options, "SDRight: permission already set");
			return false;
		}

		final View sdRightPart = findViewById (R.id.ShowSDRightPart);
		sdRightPart.setVisibility(View.VISIBLE);

		View noButton = findViewById(R.id.Button_No);

		noButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SettingsManager.getInstance().setBoolean("ShowSDRightPart", false, false);
				AppLogger.logWithSeverity(TrackingEvent.Options, "SDRight: false");
				sdRightPart.setVisibility (View.GONE);
			}

		});
		
		View okButton = findViewById(R.id.Button_Yes);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The request uses RequestCode.Undefined, so onRequestPermissionsResult starts
				// nothing afterwards. The setting is cleared whatever the user answers.
				SyncHelper.checkAndRequestPermissions(ButtonBaseActivity.this, RequestCode.Undefined, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				SettingsManager.getInstance().setBoolean("ShowSDRightPart", false, false);
				AppLogger.logWithSeverity(TrackingEvent.Options, "SDRight: true");
				sdRightPart.setVisibility (View.GONE);
			}

		});

		return true;
	}

	/**
	 * Writes CSV files into a new export folder, then starts the progress dialog under
	 * RequestCode.Export. Its result reaches onActivityResult, which shares the files found in
	 * that folder, so the base path and folder name are passed on for the share step to find the
	 * same folder.
	 */
	private void exportData() {
		AppLogger.logWithSeverity(TrackingEvent.Functionality, "Export data");

		final String baseExportPath = FileHelper.getExportPath();
		String folderName = FileHelper.buildExportName();
		if (!prepareExportFolder(baseExportPath, folderName))
			return;
		File exportFolder = new File(baseExportPath, folderName);
		dataStore.exportCsv(exportFolder);
		ProgressbarDialog.start(ButtonBaseActivity.this, ProgressbarDialog.TransferType.Export, "text/csv", baseExportPath, folderName, RequestCode.Export);
	}

	/**
	 * Same flow as exportData but renders pages as PNG. Null dates come from onActivityResult when
	 * no start or end time was returned.
	 */
	private void exportMeasurement(boolean singleFile, Date startDate, Date endDate, SessionType defaultSession, long defaultProfile) {
		AppLogger.logWithSeverity(TrackingEvent.Functionality, "Export measurement");

		final String baseExportPath = FileHelper.getExportPath();
		String folderName = FileHelper.buildExportName();
		if (!prepareExportFolder(baseExportPath, folderName))
			return;
		File exportFolder = new File(baseExportPath, folderName);
		dataStore.exportPagesAsPng(exportFolder, singleFile, startDate, endDate, defaultSession, defaultProfile);
		ProgressbarDialog.start(ButtonBaseActivity.this, ProgressbarDialog.TransferType.Export, "image/png", baseExportPath, folderName, RequestCode.Export);
	}

	/**
	 * Same flow for a measurement graph of one profile and measurement type covering numberYears
	 * years.
	 */
	private void exportMeasurementGraph(long profile, MeasurementType type, int numberYears) {
		AppLogger.logWithSeverity(TrackingEvent.Functionality, "Export measurement graph");

		final String baseExportPath = FileHelper.getExportPath();
		String folderName = FileHelper.buildExportName();
		if (!prepareExportFolder(baseExportPath, folderName))
			return;
		File exportFolder = new File(baseExportPath, folderName);
		dataStore.exportGraph(exportFolder, profile, type, numberYears);
		ProgressbarDialog.start(ButtonBaseActivity.this, ProgressbarDialog.TransferType.Export, "image/png", baseExportPath, folderName, RequestCode.Export);
	}

	/**
	 * Builds one content URI per file name and sends them together with ACTION_SEND_MULTIPLE. The
	 * subject is the app name, and the chooser title is a label resource.
	 */
	private void shareMultiple(String folder, String[] fileNames, String mime) {
		ArrayList<Uri> uris = new ArrayList<>();
		for (String file : fileNames) {
			Uri uri = buildExportUri(folder, file);
			uris.add(uri);
		}
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		shareIntent.putExtra(
				Intent.EXTRA_SUBJECT,
				getResources().getString(R.string.app_name));
		shareIntent.setType(mime);
		startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.label_export_title)));
	}

	/**
	 * Single-file variant that uses ACTION_SEND with one EXTRA_STREAM URI.
	 */
	private void shareSingle(String folder, String fileName, String mime) {
		Uri uri = buildExportUri(folder, fileName);
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra (Intent.EXTRA_STREAM, uri);
		shareIntent.putExtra(
				Intent.EXTRA_SUBJECT,
				getResources().getString(R.string.app_name));
		shareIntent.setType(mime);
		startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.label_export_title)));
	}


		/**
		 * Requires the base export directory to exist already, because it is not created here. A
		 * missing one shows the export error dialog and returns false, and the caller then aborts
		 * before exporting. The base directory's children are cleared before the new subfolder is
		 * made, so clearing happens only before the folder that is about to be filled exists.
		 */
		private boolean prepareExportFolder(String baseExportPath, String folderName) {
			File baseFile = new File(baseExportPath);
			if (!baseFile.exists()) {
				AppLogger.logError("BaseActivity", "ExportFailed: Cannot create folder: " + baseFile.getAbsolutePath());
				CustomAlertDialog.showAlertResources(ButtonBaseActivity.this,
						R.string.label_error,
						R.string.label_error_export_failed,
						RequestCode.Undefined,
						true,
						false,
						false);
				return false;
			}
			FileHelper.deleteChildren(baseFile);

			String exportPath = baseFile.getAbsolutePath() + File.separator + folderName;
			File exportFolder = new File (exportPath);
			exportFolder.mkdirs();
			return true;
		}

		/**
		 * Receives the path, folder name and MIME type returned by the progress dialog. A missing
		 * folder or an empty one shows the export error dialog. Exactly one file goes to
		 * shareSingle, and two or more go to shareMultiple. Only the folder name, not the base
		 * path, goes into the content URIs.
		 */
		private void shareExportedFiles(String baseExportPath, String folderName, String mimeType) {
		File exportFolder = new File(baseExportPath, folderName);
		if (!exportFolder.exists()) {
			AppLogger.logError("BaseActivity", "ExportFailed: Folder for export was not created: " + exportFolder.getAbsolutePath());
			CustomAlertDialog.showAlertResources(ButtonBaseActivity.this,
					R.string.label_error,
					R.string.label_error_export_failed,
					RequestCode.Undefined,
					true,
					false,
					false);
			return;
		}

		String[] files = exportFolder.list();
		if (files.length == 0) {
			AppLogger.logError("BaseActivity", "ExportFailed: No file was found in export folder: " + exportFolder.getAbsolutePath());
			CustomAlertDialog.showAlertResources(ButtonBaseActivity.this,
					R.string.label_error,
					R.string.label_error_export_failed,
					RequestCode.Undefined,
					true,
					false,
					false);
			return;
		}
		if (files.length != 1) {
			shareMultiple(folderName, files, mimeType);
		}
		else {
			shareSingle(folderName, files[0], mimeType);
		}
	}

	/**
	 * Shows the sync connection banner when the sync settings disagree or a stored authentication
	 * error exists, and only while the network is connected. A disagreement means sync is enabled
	 * with no account name, or an account is stored with sync disabled. For example, SyncEnabled
	 * true with an empty SyncAccountName gives problemDetected true: only the OK button shows, and
	 * sync is switched off with a reason recording both values. An auth error alone shows the stop
	 * and connect-again buttons instead.
	 */
	private void setupDrivePart() {
		final View connectPart = findViewById (R.id.ConnectDrivePart);

		boolean needsAuth = SettingsManager.getInstance().getBoolean(SettingsManager.errorAuthKey);
		String account = SettingsManager.getInstance().getString ("SyncAccountName");
		boolean hasAccount = (account != null && !account.isEmpty());
		boolean enabled = SettingsManager.getInstance().getBoolean("SyncEnabled");
	    boolean problemDetected = (!enabled && hasAccount || enabled && !hasAccount);
		if ((!problemDetected && !needsAuth) || !SyncHelper.isNetworkConnected()) {
			connectPart.setVisibility(View.GONE);
			return;
		}
 
		connectPart.setVisibility(View.VISIBLE);

		View stopButton = connectPart.findViewById(R.id.Button_Stop_Syncing);
		View connectAgainButton = connectPart.findViewById(R.id.Button_Connect_Again);
		View okButton = connectPart.findViewById(R.id.Drive_OK);

		if (problemDetected) {
			stopButton.setVisibility(View.GONE);
			connectAgainButton.setVisibility(View.GONE);
			okButton.setVisibility(View.VISIBLE);

			SyncDatabase.getInstance().setSyncEnabled(false, "InvalidSyncState: " + enabled + " - " + account);
		} else {
			if (needsAuth) {
				stopButton.setVisibility(View.VISIBLE);
				connectAgainButton.setVisibility(View.VISIBLE);
				okButton.setVisibility(View.GONE);
			}
		}

		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppLogger.logWithSeverity(TrackingEvent.Sync, "DriveAuth: OKPressed");
				connectPart.setVisibility (View.GONE);
			}

		});

		stopButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppLogger.logWithSeverity(TrackingEvent.Sync, "DriveAuth: StopPressed");
				SyncDatabase.getInstance().setSyncEnabled(false, "DriveAuth: StopSyncButtonPressed");
				// Clearing the auth error key keeps the banner from reappearing on the next
				// resume, since setupDrivePart reads that key.
				SettingsManager.getInstance().setBoolean(SettingsManager.errorAuthKey, false, false);
				connectPart.setVisibility (View.GONE);
			}

		});

		connectAgainButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppLogger.logWithSeverity(TrackingEvent.Sync, "DriveAuth: ConnectAgainPressed");
				SettingsManager.getInstance().setBoolean(SettingsManager.errorAuthKey, false, false);
				// Connecting runs on a new thread, after the auth error key has already been
				// cleared. If UserRecoverableAuthIOException is thrown, its intent is started
				// under RequestCode.UserRecoveryExceptionConnect, and onActivityResult then
				// restarts the writer and re-evaluates this banner.
				Thread t = new Thread (new Runnable () {
						public void run () {
							SyncHandler sw = new SyncHandler ();
							try {
								sw.connectToDrive();
							}
							catch (UserRecoverableAuthIOException e1) {
								startActivityForResultCode(e1.getIntent(), RequestCode.UserRecoveryExceptionConnect);
							}
						}
				});
				t.start();
				connectPart.setVisibility (View.GONE);
			}

		});
	}

	/**
	 * Offers a translation link for the device language and returns true only when the banner is
	 * shown. It needs a LanguageManager, ShowLanguage on and at least 20 entries. With fewer
	 * entries it returns false without hiding the banner. needsTranslation may request the
	 * language's status and answer false for now.
	 */
	private boolean setupLanguagePart() {
    	if (languageManager == null)
			return false;
    	
		boolean ret = false;
		if (!SettingsManager.getInstance().getBoolean("ShowLanguage")) {
			findViewById(R.id.ShowLanguagePart).setVisibility(View.GONE);
			return false;
		}

		if (DatabaseRegistry.getInstance().getAggregator().countEntries() < 20)
			return false;

		final String language  = Locale.getDefault().getLanguage();
		if (languageManager.needsTranslation(language)) {
			final View languagePart = findViewById (R.id.ShowLanguagePart);
			languagePart.setVisibility(View.VISIBLE);
			TextView text = (TextView)findViewById(R.id.LanguageText);
			// The {Language} placeholder in the label is replaced by the name registered in
			// LanguageManager, e.g. French for fr.
			String txt = getString (R.string.label_translate).replace("{Language}", languageManager.getName(language));
			text.setText (txt);

			findViewById(R.id.Language_Button_No).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SettingsManager.getInstance().setBoolean("ShowLanguage", false, false);
					AppLogger.logWithSeverity(TrackingEvent.Options, "Language: No");
					languagePart.setVisibility (View.GONE);
				}

			});

			findViewById(R.id.Language_Button_Yes).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Both buttons switch ShowLanguage off first, so the banner is offered once. A
					// missing browser is ignored after that.
					SettingsManager.getInstance().setBoolean("ShowLanguage", false, false);
					AppLogger.logWithSeverity(TrackingEvent.Options, "Language: Yes");
					languagePart.setVisibility (View.GONE);
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(languageManager.getUrl(language)));
	            		startActivity(intent);
					} catch (ActivityNotFoundException e) { }
				}

			});

			ret = true;
		}

		return ret;
	}

	/**
	 * Dispatches on the request code's ordinal. The three branches before the null check on data
	 * run even without returned data, while the branches after it need the extras.
	 * SelectExportType leads to a CSV export or to one of the two configuration screens, and those
	 * screens lead to a PNG export. Each export's progress dialog returns under
	 * RequestCode.Export, which shares the files.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Whatever the result code, returning from the account recovery screen clears the auth
		// error, restarts the sync writer and redraws the drive banner.
		if (requestCode == RequestCode.UserRecoveryExceptionConnect.ordinal()) {
		    SettingsManager.getInstance().setBoolean(SettingsManager.errorAuthKey, false, false);
		    SyncWriterThread.startWriter("ConnectedAgain");
		    setupDrivePart();
		}
		else if (requestCode == RequestCode.Edit.ordinal()) {
			onRefresh();
		}

		else if (requestCode == RequestCode.ConfigureExportGraph.ordinal()) {
			if (resultCode == UiEvent.Ok_Pressed.ordinal()) {
				boolean singleFile = data.getBooleanExtra("SingleFile", true);
				long startDate = data.getLongExtra("StartTime", -1);
				long endDate = data.getLongExtra("EndTime", -1);
				// Times of zero or less, including the -1 default, become null dates. Missing
				// extras fall back to a single file, the Nursing session and the current profile.
				exportMeasurement(singleFile, startDate > 0 ? new Date (startDate) : null, endDate > 0 ? new Date (endDate) : null,
					SessionType.fromOrdinal(data.getIntExtra("SessionType", SessionType.Nursing.ordinal())),
						data.getLongExtra("Profile", SessionManager.getInstance().getCurrentProfileId())
					);
			}
		}
		else if (requestCode == RequestCode.ConfigureExportMeasurementGraph.ordinal()) {
			if (resultCode == UiEvent.Ok_Pressed.ordinal()) {
				// Missing extras default to five years, weight and the current profile.
				int numberYears = data.getIntExtra("NumberYears", 5);
				MeasurementType type = MeasurementType.fromValue(data.getIntExtra("MeasurementType", MeasurementType.Weight.getValue()));
				long profile = data.getLongExtra("Profile", SessionManager.getInstance().getCurrentProfileId());
				exportMeasurementGraph(profile, type, numberYears);
			}
		}
		else if (data == null)
			return;
		else if (requestCode == RequestCode.SelectExportType.ordinal()) {
			// Data exports CSV at once, and MeasurementGraph opens the measurement graph
			// configuration. Any other result code opens the page graph configuration.
			if (resultCode == UiEvent.Data.ordinal()) {
				exportData();
			}
			else if (resultCode == UiEvent.MeasurementGraph.ordinal())
				ConfigureExportMeasurementGraphActivity.start(this, RequestCode.ConfigureExportMeasurementGraph);
			else
				ConfigureExportGraphActivity.start(this, RequestCode.ConfigureExportGraph);
		}
		else if (requestCode == RequestCode.Export.ordinal()) {
			shareExportedFiles(data.getStringExtra("BaseExportPath"), data.getStringExtra("FolderName"), data.getStringExtra("MimeType"));
		}
	}

	/**
	 * Joins the provider authority, folder name and file name; for example, folder X and file
	 * a.csv give a URI ending in /X/a.csv.
	 */
	private Uri buildExportUri(String folder, String fileName) {
		String path = "content://fensano.application.nursing.provider/" + folder + File.separator + fileName;
		Uri uri = Uri.parse (path);
		return uri;
	}

	@Override
	public void onBackPressed() {
		NursingHomeView cont = pageController;
		// While the page controller shows a page, back closes it here. Otherwise every activity
		// on the stack is finished.
		if (cont != null && cont.isPageShown())
			{ cont.closePage(); return; }
		ActivityStack.getInstance().finishAll();
	}

	/**
	 * getPageId is called here during onCreate, so a subclass's page id must not depend on state
	 * set later. When the EULA still needs acceptance, its screen is started on top.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView (R.layout.page_base);
		AppLogger.attachToActivity(this);
		pageController = new NursingHomeView (this, this.getPageId());
		pageController.buildLayout();

		if (CheckEulaActivity.needsEulaAcceptance()) {
			CheckEulaActivity.start(this, RequestCode.Undefined);
		}
	}

	/**
	 * Mirrors onResume: it stops listening for data changes, stops the sync writer, clears resumed
	 * and detaches the page controller's listeners.
	 */
	@Override
	protected void onPause() {
		DataManager.getInstance().removeListener(this);
		SyncWriterThread.stopWriter(false, "ButtonBaseActivity: onPause");
		resumed = false;
		if (pageController != null) pageController.detachListeners();
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == RequestCode.PermissionExport.ordinal() && SyncHelper.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			ExportSelectionActivity.start(ButtonBaseActivity.this, RequestCode.SelectExportType);
		}
		else if (requestCode == RequestCode.PermissionImport.ordinal() && SyncHelper.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			ChooseFile.startChooser (this, ChooseFile.FileMode.Load, "csv");
		}
	}

	/**
	 * Registers as data listener and refreshes first. It then tries the banners in priority order:
	 * the language prompt is set up only when the storage banner was not shown, and the review
	 * prompt only when neither was. Finally it attaches page listeners, starts the sync writer and
	 * evaluates the drive banner.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Zero animation resources suppress the transition when switching between pages.
		overridePendingTransition(0, 0);
		
		resumed = true;

		DataManager.getInstance().addListener(this);

		onRefresh();
		if (!setupSdRightPart()) {
			if (!setupLanguagePart()) {
				setupReviewPart();
			}
		}

		if (pageController != null) pageController.attachListeners();

		SyncWriterThread.startWriter("ButtonBaseActivity: onResume");

		setupDrivePart();
	}
	
	/**
	 * Passed to NursingHomeView in onCreate to select the page this activity shows.
	 */
	protected abstract int getPageId();

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
