/*
 * Collects light-sensor readings on one shared instance and averages them on demand.
 * startListening clears the list and registers at the fastest rate, and each sensor event appends
 * its first value. stopAndGetAverage unregisters and returns the mean; it must follow
 * startListening, because the sensor manager is only set there.
 */
package app.util2;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

public class LightSensorReader implements SensorEventListener {

    private static LightSensorReader instance;
    public static LightSensorReader getInstance() {
        if (instance == null) {
            instance = new LightSensorReader();
        }
        return instance;
    }

    List<Float> lightReadings = new ArrayList<Float>();
    private SensorManager sensorManager = null;
    private Sensor lightSensor = null;
    public void startListening(Activity activity) {
        lightReadings.clear();
        sensorManager = (SensorManager)activity.getSystemService(Activity.SENSOR_SERVICE);
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    /**
     * Returns the mean of all readings, e.g. 10, 20 and 30 give 20, or 100 when no event arrived.
     */
    public float stopAndGetAverage() {
        sensorManager.unregisterListener(this);
        double total = 0;
        for (float reading : lightReadings) {
            total += reading;
        }
        float percent = 100;
        if (lightReadings.size() > 0) {
            percent = (float) (total / lightReadings.size());
        }
        return percent;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float reading  = event.values[0];
        lightReadings.add(reading);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}
}
