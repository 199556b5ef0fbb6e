/*
 * Static facade that writes log messages to the log table of the database from DatabaseRegistry
 * and, for errors and events, to an AnalyticsTracker kept in one static field. Debug and sync
 * logging are gated by settings that are read lazily on first use and then cached in static
 * fields. After that, changes reach them only through setDebugEnabled and setLogLevel.
 */
package app.util2;

import android.app.Activity;

import app.data.DatabaseRegistry;
import app.settings.SettingsManager;

public class AppLogger {

    private static AnalyticsTracker sink = new AnalyticsTracker();

    public static void logNote(String message) {
    }

    /**
     * Null means the "EnableDebugLog" setting has not been read yet; logDebug loads it once.
     */
    private static Boolean debugLogEnabled = null;

    /**
     * Synchronisation logging
     */
    private static Level syncLogLevel = Level.UNDEFINED;
    /**
     * Queues to the sync log only when level's code is at least the threshold's code, e.g.
     * threshold 2 accepts 2 and 3 and rejects 1. logDebug receives the message either way.
     */
    public static void logSync(String message, Level level) {

        // UNDEFINED marks the threshold as not yet loaded from settings.
        if (syncLogLevel == Level.UNDEFINED) {
            syncLogLevel = Level.fromCode(SettingsManager.getInstance().getInt("SyncLogLevel"));
        }
        boolean syncLoggingEnabled = (level.getCode() >= syncLogLevel.getCode());

        if (syncLoggingEnabled) {
            DatabaseRegistry.getInstance().getDatabase().queueLogEntry(message);
        }
        logDebug("SyncLog: " + message);
    }

    public static void logWithClassName(Object caller, String message) {
        logDebug(caller.getClass().getSimpleName() + "=>" + message);
    }

    public static void logDebug(String message) {

        if (debugLogEnabled == null) {
            debugLogEnabled = SettingsManager.getInstance().getBoolean("EnableDebugLog");
        }

        if (debugLogEnabled) {
            DatabaseRegistry.getInstance().getDatabase().addLogEntry(message);
        }
    }

    /**
     * Null arguments become the text "null", so both sinks always get a "tag: error" string.
     */
    public static void logError(String tag, String error) {
        tag = tag != null ? tag : "null";
        error = error != null ? error : "null";
        DatabaseRegistry.getInstance().getDatabase().addLogEntry(tag + ": " + error);
        sink.logEvent(TrackingEvent.Error, tag + ": " + error);
    }

    public static void logErrorFor(Object caller, String error) {
        logError(caller.getClass().getSimpleName(), error);
    }

    public static void logExceptionFor(Object caller, String error, Exception e) {
        String callerName = caller.getClass().getSimpleName();
        logException(callerName, error, e);
    }

    /**
     * Prefers the localized message and falls back to getMessage when that is null or empty. A
     * null exception yields "Exception: null" and an empty callstack.
     */
    public static void logException(String tag, String error, Exception e) {
        String message = "";
        if (e != null) {
            message = e.getLocalizedMessage();
        }
        if (e != null && (message == null || message.length() == 0)) {
            message = e.getMessage();
        }

        String logMessage = error + ", Exception: " + e + ", Message: " + message + ",\nCallstack: " + (e != null ? ExceptionLogger.describeException(e) : "");

        DatabaseRegistry.getInstance().getDatabase().addLogEntry(tag + ": " + logMessage);
        sink.logError(tag + " => " + message, e);
    }


    public static void logWithSeverity(TrackingEvent event, String text) {
        sink.logEvent(event, text);

        DatabaseRegistry.getInstance().getDatabase().addLogEntry(event.getValue() + "-" + text);
    }

    public static void clearLogs() {
        sink.initAnalytics();
    }

    public static void setDebugEnabled(boolean enabled) {
        debugLogEnabled = enabled;
    }

    public static void logTrace(String message) {
        // no logging in trace mode
    }

    public static void logInfo(String message) {
        DatabaseRegistry.getInstance().getDatabase().addLogEntry(message);
    }

   /**
    * Returns the tracker's day count since first use, not a count of log entries.
    */
   public static int getEntryCount() {
       return sink.countDaysSinceFirstUse();
    }

    public static void setLogLevel(int logLevel) {
        syncLogLevel = Level.fromCode(logLevel);
    }

    public static void attachToActivity(Activity activity) {
        sink.trackScreen(activity);
    }
}
