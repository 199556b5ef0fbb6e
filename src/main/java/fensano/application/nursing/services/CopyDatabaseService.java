/*
 * Keeps rotating copies of the app's "Nursing" database. scheduleAlarms reads three settings and
 * sets or cancels one exact wake-up alarm per type: 0 daily, 1 weekly, 2 yearly. Each alarm
 * broadcasts back to this receiver with the type and planned time as extras. onReceive writes a
 * copy named from that time, then calls scheduleAlarms to arm the next one. Reused names make
 * older copies get overwritten. createAutomaticBackup adds a timestamp-named copy, which
 * replaceDatabase makes before switching databases.
 */
package fensano.application.nursing.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import fensano.application.nursing.ApplicationInititalizeActivity;
import fensano.application.nursing.MyApplication;
import fensano.application.nursing.SessionManager;

import app.settings.SettingsManager;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import app.util2.DateHelper;
import app.util2.AppLogger;
import app.util2.FileHelper;

/*
 *
 *
 * Handles the daily, weekly and yearly database copies.
 *
 */
public class CopyDatabaseService extends BroadcastReceiver {


    /**
     * Writes a copy named with the current timestamp to the internal backup directory. A second
     * copy goes to the public copy directory when one is available. A file of the same name is
     * deleted first.
     */
    public static void createAutomaticBackup() {
        final String newBackupName = "Backup_Automatic_" + DateHelper.getInstance().formatFileTimestamp(new Date());
        File backupDir = FileHelper.getBackupCopyDir();
        File backupCopy = new File(backupDir, newBackupName);
        if (backupCopy.exists()) {
            backupCopy.delete();
        }
        copyDatabaseTo(backupCopy);
        AppLogger.logInfo("CopyDatabaseService: automatic copy  to internal storage created: " + backupCopy.getAbsolutePath());

        backupDir = FileHelper.getPublicDatabaseCopyDir();
        if (backupDir != null) {
            backupCopy = new File(backupDir.getAbsolutePath(), newBackupName);
            if (backupCopy.exists()) {
                backupCopy.delete();
            }
            copyDatabaseTo(backupCopy);
            AppLogger.logInfo("CopyDatabaseService: automatic copy  to sd card created: " + backupCopy.getAbsolutePath());
        }
    }

    /**
     * All three targets are computed from the same moment, and each type's alarm is either set or
     * cancelled.
     */
    public static void scheduleAlarms() {
        Date now = new Date();
        if (SettingsManager.getInstance().getBoolean("BackupDaily")) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(now);
            // A daily copy runs at 03:00. From 03:00 onward the target moves to tomorrow. For
            // example, 14:20 gives 03:00 tomorrow, while 02:59 gives 03:00 today.
            if (calendar.get(Calendar.HOUR_OF_DAY) > 2) {
                calendar.add(Calendar.DAY_OF_YEAR, 1);

            }
            calendar.set(Calendar.HOUR_OF_DAY, 3);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            // The type number also serves as the PendingIntent request code, so each type holds
            // its own alarm.
            setAlarm(0, calendar.getTime());
        } else {
            cancelAlarm(0);
        }

        if (SettingsManager.getInstance().getBoolean("BackupWeekly")) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(now);
            // A weekly copy runs at 04:00 on Calendar day 4, which is Wednesday. On a Wednesday at
            // 10:00, the date first moves to Thursday and the loop then advances to next
            // Wednesday. At 02:00 it stays on that day. The loop adds at most six days.
            if (calendar.get(Calendar.HOUR_OF_DAY) > 3) {
                calendar.add(Calendar.DAY_OF_YEAR, 1);

            }
            while (calendar.get(Calendar.DAY_OF_WEEK) != 4) {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }
            calendar.set(Calendar.HOUR_OF_DAY, 4);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            setAlarm(1, calendar.getTime());
        } else {
            cancelAlarm(1);
        }

        if (SettingsManager.getInstance().getBoolean("BackupYearly")) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(now);
            // The year advances unless it is still 1 January before 05:00. Any later day therefore
            // targets 1 January of the next year at 05:00.
            if (calendar.get(Calendar.HOUR_OF_DAY) > 4 || calendar.get(Calendar.DAY_OF_YEAR) > 1 ) {
                calendar.add(Calendar.YEAR, 1);

            }
            calendar.set(Calendar.DAY_OF_YEAR, 1);
            calendar.set(Calendar.MONTH, Calendar.JANUARY);

            calendar.set(Calendar.HOUR_OF_DAY, 5);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            setAlarm(2, calendar.getTime());
        } else {
            cancelAlarm(2);
        }
    }

    /**
     * Delivered by the alarms set in setAlarm. It makes one copy set for the delivered type, then
     * arms the next alarm.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            File backupDir = FileHelper.getBackupCopyDir();
            // mkdirs is true only when it creates the directory; isDirectory covers the case where
            // it already exists.
            if (backupDir.mkdirs() || backupDir.isDirectory()) {
                int type = intent.getIntExtra("Type", -1);

                // Both extras default to -1. An intent without them makes no copy, but the alarms
                // are still rescheduled below.
                long until = intent.getLongExtra("Time", -1);
                if (type > -1 && until > -1) {

                    Calendar calendar = Calendar.getInstance();
                    // Names come from the planned alarm time, not the delivery time, so a late
                    // delivery still fills its planned slot.
                    calendar.setTime(new Date(until));
                    // Kept only for a type other than 0, 1 or 2.
                    String newBackupName = "Nursing_Copy";
                    if (type == 0) {
                        // The day of week runs from 1 to 7, so seven daily files rotate and each
                        // is overwritten a week later.
                        newBackupName = "Nursing_Daily_" + calendar.get(Calendar.DAY_OF_WEEK);
                    } else if (type == 1) {
                        // Weeks not divisible by 6 reuse the names 1 to 5, so those files are
                        // overwritten about every six weeks. Every sixth week keeps its own name.
                        // For example, week 12 gives Nursing_Weekly_P_12 and week 13 gives
                        // Nursing_Weekly_1.
                        int weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
                        int modulo = weekOfYear % 6;
                        if (modulo == 0) {
                            newBackupName = "Nursing_Weekly_P_" + weekOfYear;
                        } else {
                            newBackupName = "Nursing_Weekly_" + modulo;
                        }
                    } else if (type == 2) {
                        // One file per year; yearly names never repeat.
                        newBackupName = "Nursing_Yearly_" + calendar.get(Calendar.YEAR);
                    }

                    File backupCopy = new File(backupDir.getAbsolutePath(), newBackupName);
                    if (backupCopy.exists()) {
                        backupCopy.delete();
                    }
                    copyDatabaseTo(backupCopy);
                    AppLogger.logInfo("CopyDatabaseService: copy created: " + backupCopy.getAbsolutePath());
                    // Makes a second copy under the same name when the public copy directory is
                    // available.
                    backupDir = FileHelper.getPublicDatabaseCopyDir();
                    if (backupDir != null) {
                        backupCopy = new File(backupDir.getAbsolutePath(),
                                newBackupName);
                        if (backupCopy.exists()) {
                            backupCopy.delete();
                        }
                        copyDatabaseTo(backupCopy);
                        AppLogger.logInfo("CopyDatabaseService: copy  to sd card created: " + backupCopy.getAbsolutePath());
                    }
                }
            } else {
                AppLogger.logError("Database", "Cannot create dump directory: " + (backupDir != null ? backupDir.getAbsoluteFile() : "null"));
            }
        } catch (Exception e) {
            AppLogger.logException("CopyDatabaseService", "Exception", e);
        }
        // Each alarm fires once, so scheduling here after every delivery keeps the chain going,
        // even when the copy failed.
        scheduleAlarms();
    }

    /**
     * Alarms are matched by request code and Intent filter, which ignores extras, so the -1 time
     * still finds the alarm set for this type.
     */
    public static void cancelAlarm(final int type) {
        AppLogger.logDebug("CopyDatabaseService::cancelAlarm type = " + type);
        PendingIntent intent = createPendingIntent(type, -1);
        AlarmManager alarmManager = (AlarmManager) MyApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(intent);
    }

    /**
     * Uses the request code of the type, so the daily, weekly and yearly alarms stay distinct.
     * FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent with these
     * values.
     */
    private static PendingIntent createPendingIntent(final int type, final long until) {
        Context context = MyApplication.getAppContext();
        Intent intent = new Intent("fensano.application.nursing.services.alarm.action.trigger");
        intent.setClass(context, CopyDatabaseService.class);
        intent.putExtra("Type", type);
        intent.putExtra("Time", until);
        return PendingIntent.getBroadcast(context, type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Used only for log text; values other than 0, 1 or 2 give "Unknown".
     */
    public static String getTypeName(final int type) {
        String result = "Unknown";
        if (type == 0) {
            result = "Daily";
        } else if (type == 1) {
            result = "Weekly";
        } else if (type == 2) {
            result = "Yearly";
        }
        return result;
    }


    /**
     * Copies the current database first, then restarts with the given file, keeping the current
     * session and view types.
     */
    public static void replaceDatabase(File database) {
        AppLogger.logDebug("replaceDatabase: " + database.getAbsolutePath());
        createAutomaticBackup();
        ApplicationInititalizeActivity.restartWithDatabase(SessionManager.getInstance().getSessionType(), SessionManager.getInstance().getViewType(), database);
    }

    public static void setAlarm(final int type, Date until) {
        try {
            // A failed cancel is only logged and does not stop the new alarm from being set.
            cancelAlarm(type);
        } catch (Exception e) {
            AppLogger.logException("Copy Database Service", "Exception in cancelAlarm", e);
        }

        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(until);
            PendingIntent intent = createPendingIntent(type, until.getTime());
            AlarmManager alarmManager = (AlarmManager) MyApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(intent);

            // From API 19, set may be delayed by the system, so setExact keeps the copy on time.
            // RTC_WAKEUP wakes the device at that wall-clock time.
            if (Build.VERSION.SDK_INT >= 19) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), intent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), intent);
            }

            AppLogger.logDebug("setting copy database alarm to: " + DateHelper.getInstance().formatDateTime(calendar.getTime()) + " for type: " + getTypeName(type) + " id = " + type);
        } catch (Exception e) {
            AppLogger.logException("Copy Database Service", "Exception in setAlarm", e);
        }
    }

    /**
     * Writes a copy of the database file to target, replacing it. A failed copy is logged; the
     * remaining copies still run.
     */
    private static void copyDatabaseTo(File target) {
        try {
            // The source is the app's database named "Nursing", resolved through
            // Context.getDatabasePath.
            FileHelper.copyFile(MyApplication.getAppContext().getDatabasePath("Nursing"), target);
        } catch (Exception e) {
            AppLogger.logException("CopyDatabaseService", "Cannot copy database to " + target.getAbsolutePath(), e);
        }
    }
}
