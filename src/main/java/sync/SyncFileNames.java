package sync;

/**
 * Names of the files a device uploads to the sync folder: deviceId_millis_counter. The device id
 * lets a device skip its own files when it lists the folder, and the part after the first "_"
 * orders files written at the same modified time.
 */
public final class SyncFileNames {
    private SyncFileNames() {
    }

    public static String buildFileName() {
        return UniqueIdGenerator.generateId();
    }

    /**
     * The name of the full data file the first device uploads.
     */
    public static String getFileName() {
        return buildFileName();
    }
}
