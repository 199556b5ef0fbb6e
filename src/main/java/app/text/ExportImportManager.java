/*
 * Runs data transfers on background threads: CSV export of supplements, food sources, profiles,
 * event types, alarms and entries; paged PNG rendering of a chart over a date range; one PNG of a
 * measurement graph; and CSV import that clears entries and profiles, then replays the file line
 * by line. Each job method starts a worker that polls until setProgressbarDialog supplies a
 * dialog, reports percent progress to it, and ends by posting 100. Cancelling goes through one
 * lock: requestStop raises a flag, check() consumes it, and takeStopConsumed reads and clears the
 * consumed mark.
 */
package app.text;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import app.activity.BaseActivity;
import app.alarm.AlarmScheduler;
import app.base.RequestCode;
import app.data.DatabaseRegistry;
import app.data2.CompositeStore;
import app.data2.EventDatabase;
import app.data2.FoodStore;
import app.data2.MainDatabase;
import app.data2.SyncDatabase;
import app.data2.TemperatureRepository;
import app.datahandler.DataManager;
import app.entry.BreastfeedingEntry;
import app.entry.CustomEventType;
import app.entry.Entry;
import app.entry.EventEntry;
import app.entry.EventRecord;
import app.entry.EventType2;
import app.entry.EntryCategory;
import app.entry.FeedingEntry;
import app.entry.FoodSource;
import app.entry.MeasurementEntry;
import app.entry.MedicationEntry;
import app.entry.NoteEntry;
import app.entry.PumpingEntry;
import app.entry.RangeEntry;
import app.entry.Supplement;
import app.entry.TemperatureEntry;
import app.measure.MeasurementType;
import app.nursing.chart.ChartRenderer;
import app.pumping.widget.WidgetManager;
import app.settings.SettingsManager;
import app.util2.AppLogger;
import app.util2.DateHelper;
import app.util2.ExceptionLogger;
import app.util2.FileHelper;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.measurement.graph.MeasurementGraphViewBase;
import fensano.application.nursing.measurement.graph.MeasurementGraphViewHead;
import fensano.application.nursing.measurement.graph.MeasurementGraphViewLength;
import fensano.application.nursing.measurement.graph.MeasurementGraphViewWeight;
import fensano.application.nursing.services.CopyDatabaseService;
import fensano.library.utilities.dialog.CustomAlertDialog;
import fensano.library.utilities.filedialog.ProgressbarDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements Condition through check(), and passes itself to ChartRenderer.setCheckStopFlag during
 * paged export so drawing can poll the same stop flag.
 */
public class ExportImportManager implements Condition {

    /**
     * Fixed pixel size of each paged PNG: width 1024, and 724 as the full page height from which
     * header and legend heights are subtracted to get the area for day rows.
     */
    private static int pageWidth, pageHeight;
    private static ExportImportManager _instance;

    /**
     * Stays null until setProgressbarDialog is called; every worker waits in a loop on this field,
     * so a job started without a dialog ever being set never gets past its wait.
     */
    private ProgressbarDialog progressDialog = null;
    /**
     * Per-category maps from ids in the imported file to local ids, filled by resolveId and
     * emptied by clearIdMaps.
     */
    private Map<EntryCategory, Map<Long, Long>> idMaps;
    /**
     * Last thread created by a job method; requestStop ignores calls until one exists.
     */
    private Thread worker = null;
    /**
     * Kind of the last started job; confirmCancel uses it to pick the export or import wording.
     */
    private ProgressbarDialog.TransferType mode = ProgressbarDialog.TransferType.Import;
    /**
     * Renderer of a running paged export, kept so setProgressbarDialog can pass a later dialog to
     * it; null when no paged export holds it.
     */
    private ChartRenderer graphView = null;
    private final Object lock = new Object();
    /**
     * Set by requestStop and cleared by check() when it consumes the request.
     */
    private boolean stopRequested = false;
    /**
     * Set by check() when it consumes a stop and cleared by takeStopConsumed, letting the paged
     * export learn that some check() call consumed a stop since the last read.
     */
    private boolean stopConsumed = false;
    /**
     * Pattern ",000" gives page numbers of at least three digits, such as 000, 007 and 042, in the
     * PNG file names so the pages sort in order.
     */
    private DecimalFormat pageNumberFormat;
    /**
     * Profile store captured once when the singleton is built; exportCsv reads profiles from it.
     */
    private MainDatabase childStore;

    static {
        pageWidth = 1024;
        pageHeight = 724;
    }

    //######################################################
    // singleton instance
    public static ExportImportManager getInstance() {
        // Creates the single instance on first call; later calls return the same object, so
        // idMaps, the stop flags and the dialog are shared by every caller.
        if (_instance == null) {
            _instance = new ExportImportManager();
        }
        return _instance;
    }

    private ExportImportManager() {
        idMaps = new HashMap<EntryCategory, Map<Long, Long>>();
        pageNumberFormat = new DecimalFormat(",000");
        childStore = DatabaseRegistry.getInstance().getDatabase();
    }

    /**
     * Polled by running jobs between units of work and returns true once per request: it consumes
     * stopRequested, records that in stopConsumed and pushes the dialog to 100 itself, since
     * callers return right after. Example: requestStop, then check() gives true and a second
     * check() gives false.
     */
    @Override
    public boolean check() {
        synchronized (lock) {
            if (stopRequested) {
                if (this.progressDialog != null)
                    this.progressDialog.updateProgress(100);
                this.stopRequested = false;
                this.stopConsumed = true;
                return true;
            }
            return false;
        }
    }

    /**
     * Asks the running job to stop; the flag is only set once a worker thread has been created,
     * and the job notices it at its next check() call.
     */
    public void requestStop() {
        synchronized (lock) {
            if (worker != null)
                this.stopRequested = true;
        }
    }

    /**
     * Reads and clears stopConsumed in one locked step, so each consumed stop is reported to one
     * caller only.
     */
    private boolean takeStopConsumed() {
        synchronized (lock) {
            boolean consumed = this.stopConsumed;
            this.stopConsumed = false;
            return consumed;
        }
    }

    /**
     * Maps an id from the imported file to a local id, with one map per EntryCategory. The first time
     * an importId is seen, a new entry is inserted and the values are attached as comments. Later
     * calls with the same importId reuse that local id and ignore their values. Mappings persist
     * until clearIdMaps.
     */
    public synchronized long resolveId(long importId, String[] values, EntryCategory type) {
        CompositeStore store = DatabaseRegistry.getInstance().getBaseDatabase(type);

        // check if id map for this type exists
        Map<Long, Long> map;
        // Creates the category's map on first use, so an unseen category starts empty rather than
        // failing on a missing map.
        if (this.idMaps.containsKey(type)) {
            map = this.idMaps.get(type);
        } else {
            map = new HashMap<Long, Long>();
            this.idMaps.put(type, map);
        }
        // check if id exists
        long localId;
        if (map.containsKey(importId)) {
            localId = map.get(importId);
        } else {
            // Example: resolveId(7, {"a","b"}, t) on a fresh map inserts a new entry, say local id
            // 42, adds two comments and maps 7 to 42; a second call with 7 returns 42 without
            // touching the store.
            localId = store.insertNewEntry();
            for (String val : values)
                store.addComment(localId, val, true, false);
            map.put(importId, localId);
        }
        return localId;
    }

    /**
     * Parses one line of the import file and dispatches it to the entry parser chosen by its first
     * column; the five maps carry file-to-local id translations from line to line and are shared
     * across the whole import. Lines that fail to parse, including an unparsable first column, are
     * logged and skipped, and type numbers without a case fall through the switch with no effect.
     */
    public synchronized void importLine(Map<Long, Long> profileMap, Map<Long, Long> eventMap, Map<Long, Long> eventTypeMap, Map<Long, Long> supplementMap, Map<Long, Long> foodSourceMap, final String line) {
        final String[] columns = ValueCodec.markSeparator(line).split(";");
        // Three-column lines whose first column does not start with ValueCodec.encodeInt(18) are
        // handled as short breastfeeding rows without a type number; every other non-empty split
        // goes through the numbered dispatch below.
        if (columns.length == 3 && !columns[0].startsWith(ValueCodec.encodeInt(18))) {
            BreastfeedingEntry.addBreastfeeding(columns);
        } else if (columns.length > 0) {
            try {
                // Multi-character first columns go through ValueCodec.unquote before parsing,
                // single characters are parsed directly; for example a column "5" selects case 5.
                int digit = columns[0].length() > 1 ? Integer.parseInt(ValueCodec.unquote(columns[0])) : Integer.parseInt(columns[0]);

                // Cases 4 and 5 go to the same parser, and each case receives only the id maps its
                // parser takes.
                switch (digit) {
                    case 0:
                        BreastfeedingEntry.importBreastfeeding(columns);
                        break;
                    case 1:
                        FeedingEntry.importFeedingShort(columns);
                        break;
                    case 2:
                        RangeEntry.parseSimple(columns);
                        break;
                    case 3:
                        FeedingEntry.parseSimple(columns);
                        break;
                    case 4:
                        RangeEntry.parseWithValues(profileMap, columns);
                        break;
                    case 5:
                        RangeEntry.parseWithValues(profileMap, columns);
                        break;
                    case 6:
                        FeedingEntry.importFeeding(profileMap, columns);
                        break;
                    case 7:
                        NoteEntry.importShortEntry(profileMap, columns);
                        break;
                    case 8:
                        PumpingEntry.importConvertedPumpingEntry(profileMap, columns);
                        break;
                    case 9:
                        EventEntry.importEvent(profileMap, eventMap, columns);
                        break;
                    case 10:
                        CustomEventType.importEventType(profileMap, eventMap, columns);
                        break;
                    case 11:
                        EventRecord.parseBasic(profileMap, eventMap, columns);
                        break;
                    case 12:
                        MeasurementEntry.importMeasurement(profileMap, columns);
                        break;
                    case 13:
                        NoteEntry.importLongEntry(profileMap, columns);
                        break;
                    case 14:
                        PumpingEntry.parseWithValues(profileMap, columns);
                        break;
                    case 15:
                        FeedingEntry.importTimedFeeding(profileMap, columns);
                        break;
                    case 16:
                        EventRecord.parseFull(profileMap, eventMap, columns);
                        break;
                    case 17:
                        FeedingEntry.importFeedingWithSource(profileMap, supplementMap, foodSourceMap, columns);
                        break;
                    case 18:
                        Supplement.importSupplement(supplementMap, columns);
                        break;
                    case 19:
                        FoodSource.importFoodSource(supplementMap, foodSourceMap, columns);
                        break;
                    case 20:
                        TemperatureEntry.importTemperatureEntry(profileMap, eventTypeMap, columns);
                        break;
                    case 21:
                        MedicationEntry.importMedicationEntry(profileMap, eventTypeMap, columns);
                        break;
                }
            } catch (Exception ex) {
                // Any exception from parsing or from a parser is logged with its message and the
                // line is dropped; the import continues with the next line.
                AppLogger.logInfo("ImportException: " + ex.getMessage());
            }
        }
    }

    /**
     * Can arrive after a job has started: the worker threads poll this field, and a running paged
     * export's renderer is updated too so its progress reaches the new dialog.
     */
    public synchronized void setProgressbarDialog(ProgressbarDialog progressDialog) {
        this.progressDialog = progressDialog;
        if (this.graphView != null) {
            this.graphView.setProgressbarDialog(progressDialog);
        }
    }

    /**
     * Starts a thread that writes one CSV file, named by FileHelper.buildExportFileName, into
     * exportDir and returns at once; progress and completion are reported only through the dialog.
     */
    public synchronized void exportCsv(File exportDir) {
        this.mode = ProgressbarDialog.TransferType.Export;
        this.worker = new Thread() {
            @Override
            public void run() {
                super.run();

                // wait for progress dialog
                while (progressDialog == null) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
                // label
                if (progressDialog != null)
                    progressDialog.postLabel(MyApplication.getAppContext().getResources().getString(R.string.label_export_title));

                OutputStream os = null;
                try {
                    final String filename = FileHelper.buildExportFileName("csv");
                    final String targetFile = exportDir.getAbsoluteFile() + java.io.File.separator + filename;
                    os = new FileOutputStream(targetFile);
                    // write supplements and units
                    FoodStore fs = FoodStore.getInstance();
                    // Supplements, their units, profiles and event types are written before any
                    // entry, keeping them ahead in the file, which importFile replays line by line
                    // with shared id maps.
                    for (Supplement supplement : fs.getAllItems()) {
                        os.write(supplement.toCsvLine().getBytes());
                        for (FoodSource unit : fs.getUnitsForItem(supplement.getId())) {
                            os.write(unit.toCsvLine().getBytes());
                        }
                    }
                    // export profiles
                    List<EventRecord> alarms = new ArrayList<EventRecord>();
                    List<Entry> entries = new ArrayList<Entry>();
                    // Null profiles are skipped; each profile's line is written at once, while its
                    // entries of the six categories and its alarms are only gathered here, to be
                    // written after the event types.
                    for (NoteEntry profile : childStore.getAllProfiles()) {
                        if (profile == null)
                            continue;
                        os.write(profile.toExportLine().getBytes());
                        entries.addAll(DatabaseRegistry.getInstance().getAggregator().getSortedEntries(profile.getId(), new EntryCategory[]{EntryCategory.Food, EntryCategory.Sleeping, EntryCategory.Pumping, EntryCategory.Event, EntryCategory.Measurement, EntryCategory.Temperature}));
                        // query all alarms for each profile
                        alarms.addAll(AlarmScheduler.getInstance().queryAlarmsForProfileAndEvents(profile.getId()));
                    }
                    // export event types
                    for (EventType2 eventType : EventDatabase.getInstance().getEventTypes(-1)) {
                        os.write(eventType.toCsvLine().getBytes());
                    }
                    // export event types
                    for (EventType2 eventType : TemperatureRepository.getInstance().getEventTypes(-1)) {
                        os.write(eventType.toCsvLine().getBytes());
                    }
                    // export alarms
                    for (EventRecord alarm : alarms) {
                        os.write(alarm.serialize().getBytes());
                    }

                    // Progress counts entries only; the rows written above are done before any
                    // progress is posted.
                    int countCalculate = entries.size();
                    int current = 0;
                    for (Entry entry : entries) {
                        // On a stop, check() has already set the dialog to 100; the partly written
                        // file is flushed, closed and left in place.
                        if (check()) {
                            os.flush();
                            os.close();
                            return;
                        }

                        // Percent done before the current entry, clamped to 0..99 so only the
                        // final update shows 100. Example: 400 entries, the last at current 399
                        // gives 99.75, shown as 99.
                        double ratio = (double) current / (double) countCalculate;
                        int value = (int) (ratio * 100);
                        int newValue = Math.min(99, Math.max(0, value));
                        if (progressDialog != null)
                            progressDialog.updateProgress(newValue);
                        os.write(entry.serialize().getBytes());
                        ++current;
                    }

                    os.flush();
                    os.close();

                    if (progressDialog != null)
                        progressDialog.updateProgress(100);
                } catch (Exception ex) {
                    // Any failure is logged, the stream is closed if it was opened, and the dialog
                    // is still set to 100 to end its progress.
                    ExceptionLogger.logException(ex);
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException closeEx) {
                            ExceptionLogger.logException(closeEx);
                        }
                    }
                    if (progressDialog != null)
                        progressDialog.updateProgress(100);
                }
            }
        };
        this.worker.start();
    }

    /**
     * Starts a thread that renders the days from "from" to "to" for one profile and session type
     * into PNG pages in exportDir. In landscape the whole range goes on one tall bitmap; otherwise
     * the range is cut into pages of as many day rows as fit between header and legend.
     */
    public synchronized void exportPagesAsPng(File exportDir, boolean isLandscape, Date from, Date to, SessionListener.SessionType type, long profileId) {
        this.mode = ProgressbarDialog.TransferType.Export;
        this.worker = new Thread() {
            @Override
            public void run() {
                super.run();

                // wait for progress dialog
                while (progressDialog == null) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
                // label
                if (progressDialog != null)
                    progressDialog.postLabel(MyApplication.getAppContext().getResources().getString(R.string.label_export_title));

                try {
                    // Kept in the field so setProgressbarDialog can reach it while pages are
                    // drawn.
                    graphView = new ChartRenderer(MyApplication.getAppContext());
                    // set session type
                    graphView.setSessionType(type);
                    // add progressbar
                    graphView.setProgressbarDialog(progressDialog);
                    graphView.setCheckStopFlag(ExportImportManager.this);
                    // get header size
                    final int rowHeight = graphView.getLineHeight();
                    final int headerHeight = graphView.getHeadlineHeight();
                    final int footerHeight = graphView.getLegendHeight();

                    final int headerFooterHeight = footerHeight + headerHeight;
                    // Height left for day rows on a portrait page.
                    final int graphHeight = pageHeight - headerFooterHeight;

                    // calculate days to be exported
                    final DateHelper dateHelper = DateHelper.getInstance();
                    int dayTotal = dateHelper.daysBetween(from, to);
                    // Height needed to draw every day at once, used as the landscape bitmap height
                    // and as an upper bound in portrait.
                    final int maxBitmapHeight = (rowHeight * dayTotal) + headerHeight + footerHeight;

                    // calculate rows per page
                    int rowsPerPage;
                    int pageCurrent;
                    int bitmapHeight;

                    // Landscape sets pageCurrent, rowsPerPage and dayTotal so that pageEnd is -1
                    // and the test pageEnd < dayTotal fails, giving exactly one page drawn with
                    // bounds -1 to -1.
                    if (isLandscape) {
                        // whole range on a single page
                        pageCurrent = -1;
                        rowsPerPage = 0;
                        dayTotal = -1;
                        bitmapHeight = maxBitmapHeight;
                    } else {
                        // Example: rowHeight 40, header 60 and legend 64 leave 724 - 124 = 600, so
                        // 15 rows per page; 40 days then give pages for rows 0-15, 15-30 and
                        // 30-45, three files.
                        rowsPerPage = (int) Math.floor((double) graphHeight / (double) rowHeight);
                        // Portrait pages are a full page high unless the whole range is shorter,
                        // as with 10 days of 40 px rows plus 124 px of header and legend, giving
                        // 524.
                        bitmapHeight = Math.min(pageHeight, maxBitmapHeight);
                        pageCurrent = 0;
                    }

                    // generate filename
                    final String exportFileName = FileHelper.buildExportFileName("");

                    // Clears a consumed stop left over from an earlier job so it cannot end this
                    // export after the first page.
                    takeStopConsumed();
                    int pageNumber = 0;
                    boolean exportRunning = true;
                    while (exportRunning) {
                        // manual create surface
                        Bitmap bitmap = Bitmap.createBitmap(pageWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        canvas.drawColor(Color.WHITE);
                        // config layout for graph
                        graphView.layout(0, 0, pageWidth, bitmapHeight);
                        // Rows from pageCurrent up to pageEnd are drawn; the next page starts at
                        // this page's end.
                        final int pageEnd = pageCurrent + rowsPerPage;
                        graphView.drawPage(canvas, pageCurrent, pageEnd, from, to, type, profileId);
                        // create file
                        try {
                            if (progressDialog != null)
                                progressDialog.postLabel(MyApplication.getAppContext().getResources().getString(R.string.label_export_title) + " " + (pageNumber + 1));
                            // Example: index 0 gives the base name plus "_000.png", index 12 gives
                            // "_012.png"; pageNumber only advances after a file was written, so a
                            // failed page's number is reused by the next.
                            String targetFileName = exportFileName + "_" + pageNumberFormat.format(pageNumber) + ".png";
                            String targetFile = exportDir.getAbsoluteFile() + java.io.File.separator + targetFileName;
                            OutputStream os = new FileOutputStream(targetFile);
                            // PNG is lossless, so Bitmap.compress ignores the quality value 90.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 90, os);
                            os.close();
                            ++pageNumber;
                        } catch (Exception ex) {
                            // A page that cannot be written is logged and skipped; the loop still
                            // moves on.
                            AppLogger.logError("BaseActivity", "cannot create bitmap: " + ex.getLocalizedMessage());
                        }

                        // Continues while days remain and no stop was consumed during this page; a
                        // consumed stop ends the loop after the current page file has been
                        // written.
                        if (pageEnd < dayTotal && !takeStopConsumed()) {
                            // continue with next page
                            pageCurrent = pageEnd;
                        } else {
                            // break
                            exportRunning = false;
                        }
                    }
                    if (progressDialog != null)
                        progressDialog.updateProgress(100);

                    // Cleared so setProgressbarDialog no longer forwards to a finished renderer.
                    graphView = null;
                } catch (Exception ex) {
                    ExceptionLogger.logException(ex);
                }
            }
        };
        this.worker.start();
    }

    /**
     * Starts a thread that draws one measurement graph of the given type for a profile over
     * numberYears and writes it as a single PNG to exportDir.
     */
    public synchronized void exportGraph(File exportDir, long profileId, MeasurementType type, int numberYears) {
        this.mode = ProgressbarDialog.TransferType.Export;
        this.worker = new Thread() {
            @Override
            public void run() {
                super.run();
                final Resources res = MyApplication.getAppContext().getResources();

                // wait for progress dialog
                while (progressDialog == null) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
                // label
                if (progressDialog != null)
                    progressDialog.postLabel(MyApplication.getAppContext().getResources().getString(R.string.label_export_title));

                try {
                    // Local renderer that shadows the graphView field, so setProgressbarDialog
                    // does not reach it; the dialog is passed to its constructor instead.
                    MeasurementGraphViewBase graphView = null;
                    String exportFileName = null;
                    // get profile
                    NoteEntry profile = DatabaseRegistry.getInstance().getDatabase().getProfile(profileId);
                    // File name is the profile name lower-cased with spaces turned to underscores,
                    // a type label, the year count and a timestamp; for example profile "Twin A"
                    // over 2 years gives twin_a, the label, 2 and the timestamp joined by
                    // underscores.
                    if (profile != null && type == MeasurementType.Weight) {
                        graphView = new MeasurementGraphViewWeight(MyApplication.getAppContext(), progressDialog);
                        // database file name
                        exportFileName = profile.getName().toLowerCase().replace(" ", "_") + "_" + res.getString(R.string.label_export_measurement_weight_name) + "_" + numberYears + "_" + DateHelper.getInstance().formatFileTimestamp(new Date());

                        if (progressDialog != null)
                            progressDialog.postLabel(res.getString(R.string.label_export_measurement_weight_graph));
                    } else if (profile != null && type == MeasurementType.Length) {
                        graphView = new MeasurementGraphViewLength(MyApplication.getAppContext(), progressDialog);
                        exportFileName = profile.getName().toLowerCase().replace(" ", "_") + "_" + res.getString(R.string.label_export_measurement_length_name) + "_" + numberYears + "_" + DateHelper.getInstance().formatFileTimestamp(new Date());

                        if (progressDialog != null)
                            progressDialog.postLabel(res.getString(R.string.label_export_measurement_length_graph));
                    } else if (profile != null && type == MeasurementType.Head) {
                        graphView = new MeasurementGraphViewHead(MyApplication.getAppContext(), progressDialog);
                        exportFileName = profile.getName().toLowerCase().replace(" ", "_") + "_" + res.getString(R.string.label_head) + "_" + numberYears + "_" + DateHelper.getInstance().formatFileTimestamp(new Date());

                        if (progressDialog != null)
                            progressDialog.postLabel(res.getString(R.string.label_export_measurement_head_graph));
                    } else {
                        // A missing profile or a type other than Weight, Length and Head ends the
                        // job with the dialog at 100 and no file written.
                        if (progressDialog != null)
                            progressDialog.updateProgress(100);
                        return;
                    }
                    // specify profile
                    graphView.loadPatient(profileId, false);
                    graphView.setNumberYears(numberYears);

                    // a4 format
                    int targetWidth = graphView.scale(842);
                    int targetHeight = graphView.scale(595);


                    // generate filename
                    exportFileName += ".png";

                    Bitmap bitmap = null;
                    // manual create surface
                    bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawColor(Color.WHITE);
                    // config layout for graph
                    graphView.layout(0, 0, targetWidth, targetHeight);
                    graphView.drawGraph(canvas);

                    // create file
                    try {
                        String targetFile = exportDir.getAbsoluteFile() + java.io.File.separator + exportFileName;
                        OutputStream os = new FileOutputStream(targetFile);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, os);
                        os.close();
                    } catch (Exception ex) {
                        // A failed write is only logged; the dialog is still set to 100 below.
                        AppLogger.logError("BaseActivity", "cannot create bitmap: " + ex.getLocalizedMessage());
                    }
                } catch (Exception ex) {
                    ExceptionLogger.logException(ex);
                }

                // Reached both after success and after a caught failure, so the dialog ends at 100
                // either way.
                if (progressDialog != null)
                    progressDialog.updateProgress(100);

            }
        };
        this.worker.start();
    }

    /**
     * Called at the start of every import so ids from a previous file cannot map onto entries of
     * the current one.
     */
    public synchronized void clearIdMaps() {
        this.idMaps.clear();
    }

    /**
     * Starts a thread that replaces the app's entries and profiles with the contents of a CSV
     * export, or hands a SQLite database file to CopyDatabaseService. Before the thread starts, on
     * the caller's thread, it cancels all notifications, suppresses SessionManager and turns sync
     * off.
     */
    public synchronized void importFile(final File importFile, final Activity context) {
        this.mode = ProgressbarDialog.TransferType.Import;
        // cancel all notifications
        final NotificationManager manager = (NotificationManager) MyApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        // pause session manager
        SessionManager.getInstance().setSuppressed(true);
        // pause sync service
        SyncDatabase.getInstance().setSyncEnabled(false, "Import started");

        this.worker = new Thread() {
            @Override
            public void run() {
                super.run();

                // wait for progress dialog
                while (progressDialog == null) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
                // label
                if (progressDialog != null)
                    progressDialog.postLabel(MyApplication.getAppContext().getResources().getString(R.string.label_import_title));

                // clear pending import id maps
                ExportImportManager.this.clearIdMaps();

                BufferedReader reader = null;
                try {
                    int countCalculate = FileHelper.countLines(importFile);
                    int current = 0;
                    String line = null;

                    reader = new BufferedReader(new FileReader(importFile));
                    // Fresh maps per import translate ids in the file to local ids across lines;
                    // they are separate from the idMaps used by resolveId.
                    HashMap<Long, Long> profileMap = new HashMap<Long, Long>();
                    HashMap<Long, Long> eventMap = new HashMap<Long, Long>();
                    HashMap<Long, Long> eventTypeMap = new HashMap<Long, Long>();
                    HashMap<Long, Long> supplementMap = new HashMap<Long, Long>();
                    HashMap<Long, Long> foodSourceMap = new HashMap<Long, Long>();

                    boolean applyReplace = true;
                    while ((line = reader.readLine()) != null) {
                        AppLogger.logDebug("import line: " + line);
                        // Only the first line is tested: it must start with ValueCodec.encodeInt
                        // of 13, 7 or 18. Otherwise nothing is cleared and the job ends, after
                        // handing the file to CopyDatabaseService.replaceDatabase if it begins
                        // with the SQLite file header text "SQLite format", or logging it as
                        // invalid.
                        if (applyReplace && !(line.startsWith(ValueCodec.encodeInt(13)) || line.startsWith(ValueCodec.encodeInt(7)) || line.startsWith(ValueCodec.encodeInt(18)))) {
                            if (line.startsWith("SQLite format")) {
                                // replace db file
                                CopyDatabaseService.replaceDatabase(importFile);
                            } else {
                                AppLogger.logInfo("Trying to import invalid file: " + line);
                            }
                            // close reader
                            reader.close();

                            if (progressDialog != null)
                                progressDialog.updateProgress(100);
                            // This early return skips the UI reload at the end of run.
                            return;
                        }

                        // Runs once, on the first accepted line: the automatic backup is taken
                        // while the old data is still present, then entries of the six categories
                        // and all profiles are deleted.
                        if (applyReplace) {
                            applyReplace = false;
                            // backup database
                            CopyDatabaseService.createAutomaticBackup();
                            // clear entries
                            DatabaseRegistry.getInstance().getAggregator().clearEntries(new EntryCategory[]{EntryCategory.Food, EntryCategory.Sleeping, EntryCategory.Pumping, EntryCategory.Event, EntryCategory.Measurement, EntryCategory.Temperature}, false);
                            // clear profiles as well
                            DatabaseRegistry.getInstance().getDatabase().clearProfiles();
                        }
                        // A stop ends the import at once, after the old data was cleared and with
                        // only the lines read so far imported; the UI reload below is skipped.
                        if (check()) {
                            return;
                        }
                        double ratio = (double) current / (double) countCalculate;
                        int value = (int) (ratio * 100);
                        if (progressDialog != null)
                            progressDialog.updateProgress(value);
                        importLine(profileMap, eventMap, eventTypeMap, supplementMap, foodSourceMap, line);
                        ++current;
                    }
                    if (progressDialog != null)
                        progressDialog.updateProgress(100);
                    reader.close();
                } catch (FileNotFoundException ex) {
                    ex.printStackTrace();
                    AppLogger.logInfo("Import failed: FileNotFoundException: " + ex);
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                    AppLogger.logInfo("Import failed: NumberFormatException: " + ex);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    AppLogger.logInfo("Import failed: IOException: " + ex);
                } finally {
                    // Closes the reader also after the early returns; closing an already closed
                    // BufferedReader has no effect.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                if (progressDialog != null)
                    progressDialog.updateProgress(100);

                // after import, reload all activities
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // update number of days online
                        SettingsManager.getInstance().setIntAndNotify("NumberDaysOnline", AppLogger.getEntryCount());

                        // reload main data
                        DataManager.getInstance().reloadAll();

                        // update all views
                        SettingsManager.getInstance().notifyListeners();
                        // refresh widgets
                        WidgetManager.getInstance().updateGui("Import");
                    }
                });
            }
        };
        this.worker.start();
    }

    /**
     * Shows the cancel confirmation on the activity's UI thread, worded for export or import by
     * the mode of the last started job and tagged with RequestCode.CancelImportExport. It does not
     * stop anything itself; stopping goes through requestStop.
     */
    public void confirmCancel(final BaseActivity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int message = mode == ProgressbarDialog.TransferType.Export ? R.string.label_break_export : R.string.label_break_import;

                CustomAlertDialog.showAlertResources(activity, R.string.label_cancel, message, RequestCode.CancelImportExport, false, true, true);
            }
        });
    }
}
