/*
 * Builds ids of the form deviceId_millis_counter. The device id is read once from ANDROID_ID when
 * the class loads. The synchronized counter starts at 0 each process and keeps ids distinct within
 * one millisecond.
 */
package sync;

import android.provider.Settings;

import fensano.application.nursing.MyApplication;

import java.util.Date;

public class UniqueIdGenerator {
    private static String deviceId;
    static {
        deviceId = Settings.Secure.getString(MyApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    private static long idCounter = 0;
    public static synchronized String generateId() {
        Date d = new Date();
        // deviceId_currentTimestamp_counter
        String id = deviceId + "_" + (new Date()).getTime() + "_" + idCounter++;
        return id;
    }
    public static String getDeviceId() {
        return deviceId;
    }
}
