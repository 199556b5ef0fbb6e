/*
 * Runs at most one background writer thread that starts a sync roughly every 30 seconds on Wi-Fi,
 * or every 5 minutes otherwise. The public static methods only queue BackgroundTask work; that
 * work creates, reconfigures or stops the single thread held in currentThread under a static lock.
 * syncFromService runs a throttled check that starts a one-off sync only when the last sync,
 * stored in settings, is old enough for the network type. syncOnce reuses the thread and, if none
 * was running, flags it to stop after its first pass. Each sync goes through the shared scheduler;
 * a callback updates the sync state and widgets and notifies the static listener.
 */
package app.sync2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import fensano.application.nursing.MyApplication;

import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

import app.data.BackgroundTask;
import app.data2.SyncDatabase;
import app.pumping.widget.WidgetManager;
import app.settings.SettingsManager;
import sync.SyncHelper;
import sync.SyncListener;
import app.util2.AppLogger;
import app.util2.Level;

// the writer thread triggers the sync periodically
// or only once (SyncOnce)

public class SyncWriterThread extends Thread
{
    /**
     * The loop sleeps this long between passes, so a stop request takes effect at the next
     * wake-up.
     */
    private static int sleepMillis = 30 * 1000;//30 Sekunden
    /**
     * Without Wi-Fi the loop syncs only when more than this has passed since lastSyncTime.
     */
    private static int offlineIntervalMs = 5 * 60 * 1000;//5 min ohne internetverbindung
    private static int wifiSyncIntervalMs = 5 * 60 * 1000;//5 min
    private static int mobileSyncIntervalMs = 30 * 60 * 1000;//30 min
    /**
     * Both intervals are 5 and 30 minutes, so this is 5 minutes; syncIfDue uses it as its
     * throttle.
     */
    private static int minCheckIntervalMs = Math.min(mobileSyncIntervalMs, wifiSyncIntervalMs);

    private static SyncHandler scheduler = new SyncHandler();
    /**
     * The only live writer; read and replaced only while holding lock.
     */
    private static SyncWriterThread currentThread = null;
    private static SyncListener callback = null;
    private static ReentrantLock lock = new ReentrantLock();
    /**
     * Starting at -1 makes the first diffLastCheck larger than any interval, so the first check
     * passes.
     */
    private static long lastCheckTime = -1;


    /**
     * Cleared from other threads through setRunning(false); the loop reads it only after each
     * sleep.
     */
    private boolean running = false;
    private boolean stopOnSyncEnd = false;//stops the thread after end of one sync process
    /**
     * -1 makes the first diffTime equal to now + 1, so the first pass always syncs; startThread
     * resets it to force the same.
     */
    long lastSyncTime = -1;


    /**
     * Instances come only from startThread, which keeps one per currentThread slot.
     */
    private SyncWriterThread()
    {
    }

    /**
     * Public entry points only queue an BackgroundTask; the synchronized keyword covers
     * queuing, not the work itself.
     */
    public static synchronized void startWriter(final String source)
    {
        new BackgroundTask()
        {
            @Override
            public void runWork()
            {
                startThread(source);
            }
        }.execute();
    }

    /**
     * afterSync true lets the thread finish its current pass and then stop; false stops it at its
     * next wake-up.
     */
    public static synchronized void stopWriter(final boolean afterSync, final String source)
    {
        new BackgroundTask()
        {
            @Override
            public void runWork()
            {
                stopThread(afterSync, source);
            }
        }.execute();
    }

    public static synchronized void syncFromService()
    {
        // check whether sync enabled
        boolean syncEnabled = SyncDatabase.getInstance().isSyncEnabled();
        // Sync must be enabled before anything is queued; a disabled sync ignores the service
        // call.
        if (!syncEnabled)
            return;

        new BackgroundTask()
        {
            @Override
            public void runWork()
            {
                syncIfDue();
            }
        }.execute();
    }

    public static synchronized void startSync()
    {
        new BackgroundTask()
        {
            @Override
            public void runWork()
            {
                syncOnce();
            }
        }.execute();
    }

    // check for network state and return whether sync should happen
    // in the background
    private boolean shouldSync(long deltaTimeMs)
    {
        // On Wi-Fi every pass syncs; otherwise, for example, 6 minutes since the last sync exceeds
        // 5 minutes and syncs, while 4 minutes does not.
        if (isWifiConnected())
            return true;

        return deltaTimeMs > offlineIntervalMs;
    }


    private static boolean isWifiConnected()
    {
        // A missing service or no active network counts as not Wi-Fi, so the slower interval
        // applies.
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null)
            return false;

        return networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private void setRunning(boolean running, String msg)
    {
        this.running = running;
        AppLogger.logSync("Set Running SyncWriter Thread: " + running + " from " + msg, Level.LOW);
    }

    private static synchronized void startThread(String source)
    {
        // check whether sync enabled
        boolean syncEnabled = SyncDatabase.getInstance().isSyncEnabled();
        // A disabled sync returns silently, creating no thread.
        if (!syncEnabled)
            return;
        try
        {
            lock.lock();

            if (currentThread == null)
            {
                currentThread = new SyncWriterThread();
                currentThread.stopOnSyncEnd = false;
                currentThread.setRunning(true, source);
                currentThread.start();

                AppLogger.logSync("Start SyncWriter Thread", Level.LOW);
            } else
            {
                // reset stop-flag -> keep thread running
                currentThread.stopOnSyncEnd = false;

                AppLogger.logSync("Start SyncWriter Thread - thread already running - reset stopOnSyncEnd flag", Level.LOW);
            }

            // For both a new and an existing thread, this forces a sync on the next pass.
            currentThread.lastSyncTime = -1;
        } finally
        {
            lock.unlock();
        }
    }

    /**
     * Only the syncOnce path keeps the thread alive to finish; otherwise the thread sees running
     * false after its sleep and exits.
     */
    private static void stopThread(boolean syncOnce, String source)
    {
        try
        {
            lock.lock();

            if (currentThread != null)
            {
                if (syncOnce)
                    currentThread.stopOnSyncEnd = true;
                else
                {
                    currentThread.setRunning(false, "SyncOnce: " + syncOnce + " from: " + source);
                    // Dropping the reference lets startThread create a new thread while the old
                    // one is still sleeping out its last pass.
                    currentThread = null;
                }

                AppLogger.logSync("Stop SyncWriter Thread: " + syncOnce + " from: " + source, Level.LOW);
            }
        } finally
        {
            lock.unlock();
        }
    }

    private static void syncIfDue()
    {
        // check if thread running -> quit
        try
        {
            lock.lock();

            // A running writer already syncs on its own schedule, so the service check does
            // nothing.
            if (currentThread != null && currentThread.isRunning())
            {
                AppLogger.logSync("***********************> SyncFromService => thread already running", Level.LOW);
                return;
            }
        } finally
        {
            lock.unlock();
        }

        long now = new Date().getTime();

        long diffLastCheck = now - lastCheckTime;
        // Example: checks 4 minutes apart give a diff of 240000, which is not above 300000, so the
        // second check returns.
        if (diffLastCheck <= minCheckIntervalMs)
        {
            AppLogger.logSync("***********************> SyncFromService => diffLastCheck to low: " + diffLastCheck, Level.LOW);
            return;
        }
        // The check time is stored before the remaining tests, so a check that finds no sync due
        // still blocks the next one for 5 minutes.
        lastCheckTime = now;

        long lastSyncTime = SettingsManager.getInstance().getLong("SyncLastTime");
        // Example: 10 minutes since the last sync passes this throttle, but on mobile it stays
        // below 30 minutes, so no sync starts.
        long diffLastSync = now - lastSyncTime;
        if (diffLastSync <= minCheckIntervalMs)
        {
            AppLogger.logSync("***********************> SyncFromService => diffLastSync to low: " + diffLastSync, Level.LOW);
            return;
        }

        // diffLastSync already exceeds 5 minutes at this point, which equals the Wi-Fi interval,
        // so on Wi-Fi the first branch is always taken.
        boolean isWifi = isWifiConnected();
        // start thread if interval over
        if (isWifi && diffLastSync > wifiSyncIntervalMs)
        {
            AppLogger.logSync("***********************> SyncFromService WLAN", Level.LOW);
            startSync();
        } else if (!isWifi && diffLastSync > mobileSyncIntervalMs)
        {
            AppLogger.logSync("***********************> SyncFromService MOBILE", Level.LOW);
            startSync();
        } else
        {
            AppLogger.logSync("***********************> SyncFromService isWifi: " + isWifi + ", diffLastSync: " + diffLastSync + " => do not sync yet", Level.LOW);
        }
    }

    /**
     * A running thread is left as it is; otherwise the thread is started and flagged to stop after
     * one pass.
     */
    private static void syncOnce()
    {
        // check running
        boolean wasRunning = false;

        try
        {
            lock.lock();

            // The state is sampled under the lock, but the lock is released before the two tasks
            // are queued.
            if (currentThread != null && currentThread.isRunning())
                wasRunning = true;
        } finally
        {
            lock.unlock();
        }

        AppLogger.logSync("***********************> SyncOnce", Level.LOW);

        // start writer
        startWriter("SyncOnce");

        // stop after sync if not running
        if (!wasRunning)
            stopWriter(true, "SyncOnce");
    }

    @Override
    public void run()
    {
        while (true)
        {
            // check network connection
            long time = new Date().getTime();
            // With lastSyncTime at -1 this is time + 1, larger than the offline interval.
            long diffTime = time - lastSyncTime;
            if (shouldSync(diffTime))
            {
                // A wrong version ends the thread permanently: it clears currentThread, notifies
                // the listener, and returns without waiting for the sleep.
                if (SyncHelper.isWrongVersion())
                {
                    AppLogger.logSync("wrong version -> stop SyncWriterThread", Level.LOW);
                    // end thread (don't restart)

                    try
                    {
                        lock.lock();

                        if (currentThread != null)
                        {
                            currentThread.setRunning(false, "WrongVersion");

                            currentThread = null;
                        }

                        if (callback != null)
                            callback.onSyncInactive();
                    } finally
                    {
                        lock.unlock();
                    }
                    return;
                }

                // An uninitialized user also ends the thread, but here the listener is notified
                // after the lock is released.
                if (SyncHelper.isUserNotInitialized())
                {
                    AppLogger.logSync("user not initialized -> stop SyncWriterThread", Level.LOW);

                    // stop thread
                    try
                    {
                        lock.lock();

                        if (currentThread != null)
                        {
                            currentThread.setRunning(false, "user not initialized");

                            currentThread = null;
                        }
                    } finally
                    {
                        lock.unlock();
                    }

                    if (callback != null)
                        callback.onSyncInactive();
                    return;
                } else
                {
                    // call callback
                    if (callback != null)
                        callback.onSyncActive();

                    // store last sync time
                    SettingsManager.getInstance().setLong("SyncLastTime", time, false);
                    // The time is stored before the sync runs, both in settings for syncIfDue and
                    // in the field for shouldSync.
                    lastSyncTime = time;

                    // onResult may run off the main thread, so the widget update is posted to the
                    // main looper.
                    SyncCallback onSyncDone = new SyncCallback()
                    {
                        @Override
                        public void onResult(SyncResult result)
                        {
                            SyncHelper.setSyncState(result);

                            if (result == SyncResult.SuccessChanged)
                            {
                                Handler uiHandler = new Handler(Looper.getMainLooper());
                                uiHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        WidgetManager.getInstance().updateGui("SyncWriterThread: SuccessChanged");
                                    }
                                });
                            }

                            AppLogger.logSync("SyncWriterThread: Sync successfull: " + result + " running = " + running, Level.LOW);

                            // notify listener that the sync is finished
                            SyncListener cb = callback;
                            if (cb != null)
                                cb.onSyncInactive();
                        }
                    };
                    scheduler.sync(onSyncDone);
                }
            }

            // stop after sync if flag set
            try
            {
                lock.lock();

                // The thread stops only when currentThread is still set; if it was already
                // cleared, the loop falls through and exits on the running check.
                if (stopOnSyncEnd)
                {
                    if (currentThread != null)
                    {
                        currentThread.setRunning(false, "StopOnSyncEnd");
                        currentThread = null;
                        return;
                    }
                }
            } finally
            {
                lock.unlock();
            }

            try
            {
                // An interrupt is logged and the loop continues, so interrupting does not stop the
                // thread.
                Thread.sleep(sleepMillis);
            } catch (InterruptedException ex)
            {
                AppLogger.logExceptionFor(this, "InterruptedException - Sleep", ex);
            }

            // running is false after stopThread or another stop path; this exits the loop.
            if (!running)
                break;
        }
    }

    /**
     * Removes the listener, so later results notify no one.
     */
    public static void clearCallback()
    {
        setCallback(null);
    }

    private boolean isRunning()
    {
        return running;
    }

    /**
     * The listener is static and shared by every thread; a new one replaces the previous one.
     */
    public static void setCallback(SyncListener cb)
    {
        callback = cb;
    }
}
