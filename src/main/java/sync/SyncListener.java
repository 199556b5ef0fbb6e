package sync;

/**
 * SyncWriterThread tells its listener when a sync starts and when it ends.
 */
public interface SyncListener {
    void onSyncActive();

    void onSyncInactive();
}
