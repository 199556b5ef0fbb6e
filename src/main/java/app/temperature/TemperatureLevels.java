/*
 * Maps a temperature to a display color and a localized label using a descending ladder of
 * thresholds. colorFor and labelFor test the same thresholds in the same order, each with >=, so a
 * value falls into the first band whose lower bound it reaches. As a result, the color and label
 * always match. The thresholds are public static fields, so changing one shifts both methods at
 * once. Both methods read resources through the application context.
 */
package app.temperature;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;

public class TemperatureLevels {

    /**
     * Each threshold is the inclusive lower bound of a band. The values must stay in descending
     * order for the if-chains to pick the right band.
     */
    public static double veryHighFeverThreshold  = 40.0;
    public static double highFeverThreshold = 39.1;
    public static double feverThreshold = 38.6;
    public static double lightFeverThreshold = 38.1;
    public static double highTemperatureThreshold = 37.5;
    public static double normalTemperatureThreshold = 36.3;
    public static double underTemperatureThreshold = 36.0;

    public static double extremeFeverThreshold = 40.5;

    /**
     * A value of 38.6 meets feverThreshold exactly and gets temperature_darkRed2. A value of 37.4
     * falls below 37.5 and gets temperature_green. Anything under 36.3 gets temperature_darkBlue.
     */
    public static int colorFor(double temperature) {
        if(temperature>=veryHighFeverThreshold) {
            return MyApplication.getAppContext().getResources().getColor(R.color.temperature_darkPurple);
        }
        else if(temperature>=highFeverThreshold) {
            return MyApplication.getAppContext().getResources().getColor(R.color.temperature_darkRed3);
        }
        else if(temperature>=feverThreshold) {
            return MyApplication.getAppContext().getResources().getColor(R.color.temperature_darkRed2);
        }
        else if(temperature>=lightFeverThreshold) {
            return MyApplication.getAppContext().getResources().getColor(R.color.temperature_darkRed1);
        }
        else if(temperature>=highTemperatureThreshold) {
            return MyApplication.getAppContext().getResources().getColor(R.color.temperature_darkYellow);
        }
        else if(temperature>=normalTemperatureThreshold) {
            return MyApplication.getAppContext().getResources().getColor(R.color.temperature_green);
        }
        else {
            return MyApplication.getAppContext().getResources().getColor(R.color.temperature_darkBlue);
        }
    }
    /**
     * Uses the same bands as colorFor, so 38.6 yields label_Fever to match its darkRed2 color.
     */
    public static String labelFor(double temperature) {
        if(temperature>=veryHighFeverThreshold) {
            return MyApplication.getAppContext().getString(R.string.label_VeryHighFever);
        }
        else if(temperature>=highFeverThreshold) {
            return MyApplication.getAppContext().getString(R.string.label_HighFever);
        }
        else if(temperature>=feverThreshold) {
            return MyApplication.getAppContext().getString(R.string.label_Fever);
        }
        else if(temperature>=lightFeverThreshold) {
            return MyApplication.getAppContext().getString(R.string.label_LightFever);
        }
        else if(temperature>=highTemperatureThreshold) {
            return MyApplication.getAppContext().getString(R.string.label_HighTemperature);
        }
        else if(temperature>=normalTemperatureThreshold) {
            return MyApplication.getAppContext().getString(R.string.label_NormalTemperature);
        }
        else {
            return MyApplication.getAppContext().getString(R.string.label_UnderTemperature);
        }
    }
}
