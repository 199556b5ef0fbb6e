package app.sync2;

/**
 * Single-result listener for a sync run. SyncHandler may invoke it from inside an
 * BackgroundTask.
 */
public interface SyncCallback {

	void onResult(SyncResult result);

}
