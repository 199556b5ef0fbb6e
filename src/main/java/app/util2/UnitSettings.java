/*
 * Converts measurements between metric base units and the user's chosen display units, and formats
 * them with unit labels. A single shared instance registers itself with SettingsManager when it is
 * created. It reloads five metric flags on each settings change and then forwards the change to
 * one optional listener. toBase methods turn input given in display units into metric values.
 * toDisplay methods convert the other way and pass null through.
 */
package app.util2;

import android.content.res.Resources;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;

import app.measure.MeasurementType;
import app.settings.SettingsListener;
import app.settings.SettingsManager;

public class UnitSettings implements SettingsListener {
    private static UnitSettings instance;
    private boolean weightMetric = true;
    private boolean volumeMetric = true;
    private boolean lengthMetric = true;
    private boolean headMetric = true;
    private boolean temperatureMetric = true;
    /**
     * The single downstream listener, notified after the flags reload; setListener replaces any
     * previous one.
     */
    private SettingsListener listener = null;

    private UnitSettings() {
    }

    /**
     * Registration and the first onSettingsChanged run once, when the instance is created, so the
     * flags already match the settings when it is first returned.
     */
    public static synchronized UnitSettings getInstance() {
        if (instance == null) {
            instance = new UnitSettings();
            SettingsManager.getInstance().addListener(instance);
            instance.onSettingsChanged();
        }
        return instance;
    }

    public String getVolumeLabel() {
        return volumeMetric ? MyApplication.getAppContext().getResources().getString(R.string.label_volume_metric) : MyApplication.getAppContext().getResources().getString(R.string.label_volume_imperial);
    }

    /**
     * oz counts whole kg or lb: oz * 1000 or 16 + g, then passed to toBaseWeight. Imperial 2 lb
     * 3 oz gives 35 oz and returns 992.25 g.
     */
    public double combinedWeightToBase(double oz, double g) {
        return toBaseWeight((oz * (this.weightMetric ? 1000 : 16)) + g);
    }

    public double toBaseWeight(double value) {
        // Imperial input is read as ounces: 10 oz gives 283.5 g.
        return weightMetric ? value : ouncesToGrams(value);
    }

    // Splits a weight into whole kg / lb and the remaining g / oz
    public Measurement splitWeightToUnits(double totalWeight) {
        // Grams are first converted to g or oz, and the cast then truncates to whole kg or lb.
        // Metric 3250 g gives count 3 and total 250. Imperial 1000 g gives about 35.27 oz, so
        // count 2 and total about 3.27.
        double weightInPrimaryUnit = toDisplayWeightNullable(totalWeight);
        Measurement measurement = new Measurement();
        measurement.count = (int) (weightInPrimaryUnit / ((double) (this.weightMetric ? 1000 : 16)));
        double countedWeight = measurement.count * (this.weightMetric ? 1000 : 16);
        measurement.total = weightInPrimaryUnit - countedWeight;
        return measurement;
    }

    public String getWeightLabel() {
        return weightMetric ? MyApplication.getAppContext().getResources().getString(R.string.label_weight_metric) : MyApplication.getAppContext().getResources().getString(R.string.label_weight_imperial);
    }

    public Double toBaseHead(double value) {
        return headMetric ? value : Double.valueOf(inchesToCm(value));
    }

    @Override
    public void onSettingsChanged() {
        // A kind is metric only when its setting equals unitMetric. Temperature compares with
        // temperatureCelsius instead.
        this.weightMetric = SettingsManager.getInstance().getInt("WeightUnit") == SettingsManager.unitMetric;
        this.volumeMetric = SettingsManager.getInstance().getInt("VolumeUnit") == SettingsManager.unitMetric;
        this.lengthMetric = SettingsManager.getInstance().getInt("LengthUnit") == SettingsManager.unitMetric;
        this.headMetric = SettingsManager.getInstance().getInt("HeadUnit") == SettingsManager.unitMetric;
        this.temperatureMetric = SettingsManager.getInstance().getInt("TemperatureUnit") == SettingsManager.temperatureCelsius;
        // Called only after all five flags are updated, so the listener sees a consistent set of
        // units.
        if (this.listener != null) {
            this.listener.onSettingsChanged();
        }
    }

    public double toBaseLength(double value) {
        // Imperial input is read as inches: 10 in gives 25.4 cm.
        return lengthMetric ? value : inchesToCm(value);
    }

    public Double toBaseTemperature(double value) {
        return temperatureMetric ? value : fahrenheitToCelsius(value);
    }

    public double toBaseVolume(double value) {
        return volumeMetric ? value : fluidOuncesToMl(value);
    }

    private double cmToInches(double length) {
        return length / 2.54d;
    }

    private double inchesToCm(double length) {
        return 2.54d * length;
    }

    public double fluidOuncesToMl(double oz) {
        // For example, 4 fl oz become 4 * 28.4130742 = 113.65 ml.
        return 28.4130742d * oz;
    }

    private double mlToFluidOunces(double ml) {
        return ml / 28.4130742d;
    }

    private double ouncesToGrams(double oz) {
        return 28.35d * oz;
    }

    private double gramsToOunces(double g) {
        return g / 28.35d;
    }

    /**
     * For example, 98.6 °F gives (98.6 - 32) / 1.8 = 37 °C.
     */
    private Double fahrenheitToCelsius(double f) {
        return (f - 32.0d) / 1.8d;
    }

    private Double celsiusToFahrenheit(double c) {
        return (1.8d * c) + 32.0d;
    }

    public boolean isHeadMetric() {
        return this.headMetric;
    }

    public boolean isLengthMetric() {
        return this.lengthMetric;
    }

    public boolean isWeightMetric() {
        return this.weightMetric;
    }

    public Double toDisplayHeadNullable(Double cm) {
        return (cm == null) ? null : (headMetric ? cm : cmToInches(cm));
    }

    public Double toDisplayLengthNullable(Double cm) {
        return (cm == null) ? null : (lengthMetric ? cm : cmToInches(cm));
    }

    /**
     * Returns an empty string for null and for any kind other than Weight, Length, Pumping and
     * Head. Pumping values are treated as volumes.
     */
    public String formatValue(Double value, MeasurementType kind) {
        if (value == null) {
            return "";
        }
        Resources resources = MyApplication.getAppContext().getResources();
        String lbLabel;
        String ozLabel;
        if (kind == MeasurementType.Weight) {
            double scaledValue = this.toDisplayWeightNullable(value);
            if (this.weightMetric) {
                // Metric weights under 10000 g are shown in grams and larger ones in kilograms, so
                // 12500 is formatted as 12500 / 1000 = 12.5 with the kg label.
                if (Math.abs(scaledValue) < 10000.0) {
                    String formatted = TextFormatter.getShortFormat().format(scaledValue);
                    return formatted + " " + resources.getString(R.string.label_weight_g);
                }
                String formatted = TextFormatter.getShortFormat().format(scaledValue / 1000.0);
                return formatted + " " + resources.getString(R.string.label_weight_kg);
            }
            lbLabel = resources.getString(R.string.label_weight_lb);
            // Imperial weights split into truncated whole pounds and the remaining ounces, and the
            // ounce part is left out when it is exactly zero. 1000 g gives about 35.27 oz, so 2 lb
            // and about 3.27 oz.
            int lbs = (int) (scaledValue / 16.0);
            ozLabel = resources.getString(R.string.label_oz);
            double ounces = scaledValue - (lbs * 16);
            String ounceText = ounces != 0.0 ? " " + TextFormatter.getShortFormat().format(ounces) + " " + ozLabel : "";
            return lbs + " " + lbLabel + ounceText;
        }
        if (kind == MeasurementType.Length) {
            String number = TextFormatter.getShortFormat().format(this.toDisplayLengthNullable(value));
            String unit = this.lengthMetric ? resources.getString(R.string.label_length_cm) : resources.getString(R.string.label_length_in);
            return number + " " + unit;
        }
        if (kind == MeasurementType.Pumping) {
            String number = TextFormatter.getShortFormat().format(this.toDisplayVolumeNullable(value));
            String unit = this.volumeMetric ? resources.getString(R.string.label_volume_ml) : resources.getString(R.string.label_oz);
            return number + " " + unit;
        }
        if (kind == MeasurementType.Head) {
            String number = TextFormatter.getShortFormat().format(this.toDisplayHeadNullable(value));
            String unit = this.headMetric ? resources.getString(R.string.label_length_cm) : resources.getString(R.string.label_length_in);
            return number + " " + unit;
        }
        return "";
    }

    public Double toDisplayTemperatureNullable(Double celsius) {
        return (celsius == null) ? null : (temperatureMetric ? celsius : celsiusToFahrenheit(celsius));
    }

    public Double toDisplayVolumeNullable(Double ml) {
        return (ml == null) ? null : (volumeMetric ? ml : mlToFluidOunces(ml));
    }

    public Double toDisplayWeightNullable(Double g) {
        return (g == null) ? null : (weightMetric ? g : gramsToOunces(g));
    }

    /**
     * Returns kg or lb as a fraction: 2500 g gives 2.5 in metric, and 1000 g gives 35.27 / 16,
     * about 2.2, in imperial.
     */
    public double toPrimaryWeightUnit(double weightInGrams) {
        return toDisplayWeightNullable(weightInGrams) / (weightMetric ? 1000.0 : 16.0);
    }

    public String getHeadLabel() {
        return headMetric ? MyApplication.getAppContext().getResources().getString(R.string.label_length_metric) : MyApplication.getAppContext().getResources().getString(R.string.label_length_imperial);
    }

    public String getLengthLabel() {
        return lengthMetric ? MyApplication.getAppContext().getResources().getString(R.string.label_length_metric) : MyApplication.getAppContext().getResources().getString(R.string.label_length_imperial);
    }

    public String getTemperatureLabel() {
        return temperatureMetric ? MyApplication.getAppContext().getResources().getString(R.string.label_celsius) : MyApplication.getAppContext().getResources().getString(R.string.label_fahrenheit);
    }

    public String getVolumeUnitShort() {
        // The imperial volume unit reuses the ounce label used for weight.
        return volumeMetric ? MyApplication.getAppContext().getResources().getString(R.string.label_volume_ml) : MyApplication.getAppContext().getResources().getString(R.string.label_oz);
    }

    public void setListener(SettingsListener newListener) {
        listener = newListener;
    }

    /**
     * Clears the listener only when the caller is the current one, so an older owner cannot remove
     * a newer listener.
     */
    public void clearListener(SettingsListener oldListener) {
        if (listener == oldListener) {
            listener = null;
        }
    }
}
