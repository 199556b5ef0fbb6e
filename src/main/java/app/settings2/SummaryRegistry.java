/*
 * Holds the fixed set of summary calculators and named statistic trackers for one summary run, and
 * hands out chart colours and visibility flags by key. The constructor builds five calculators,
 * each given this registry, and then fills the tracker map. Results look trackers up by name
 * through getTracker. Colours are cached per registry, but the wheel position is static and shared
 * by every registry. Visibility flags are also static, so a choice made through one registry is
 * seen by all the others.
 */
package app.settings2;

import android.content.res.Resources;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;

import app.calculator.FoodCalculator;
import app.calculator.NursingCalculator;
import app.calculator.NursingSideCalculator;
import app.calculator.PumpingCalculator;
import app.calculator.SleepingCryingCalculator;
import app.calculator.SummaryCalculator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.statistic.CryingStatistic;
import app.statistic.DataEntry;
import app.statistic.FormulaDurationStatistic;
import app.statistic.FormulaStatistic;
import app.statistic.MothermilkDurationStatistic;
import app.statistic.MothermilkStatistic;
import app.statistic.NursingLeftStatistic;
import app.statistic.NursingRightStatistic;
import app.statistic.NursingStatistic;
import app.statistic.PumpingDurationStatistic;
import app.statistic.PumpingStatistic;
import app.statistic.SleepingStatistic;
import app.statistic.WaterDurationStatistic;
import app.statistic.WaterStatistic;

import app.entry.EntryType;

public class SummaryRegistry {

    /**
     * Static, so flags are kept across registries; keys come from DataEntry.getKey().
     */
    private static Map<String, Boolean> visibilityFlags = new HashMap<>();

    /**
     * Keyed by the same string each statistic is built with, so getTracker("PumpingLeftAmount")
     * returns the statistic built with that name.
     */
    private Map<String, DataEntry> trackers = new HashMap<>();

    private List<SummaryCalculator> calculators = new ArrayList<>();

    /**
     * Static position on the colour wheel, so each new registry goes on from where the last one
     * stopped and does not start again at 0.
     */
    private static int colorIndex = 0;
    /**
     * Filled on first use by nextColor, once per registry instance.
     */
    private int[] wheelColors = null;

    /**
     * Remembers the colour given to each key, so repeated calls for one key in this registry
     * return the same colour.
     */
    private Map<String, Integer> colorByKey = new HashMap<>();

    public SummaryRegistry() {

        // The calculators are created before the trackers are put into the map below.
        calculators.add(new NursingCalculator(this));
        calculators.add(new NursingSideCalculator(this));
        calculators.add(new FoodCalculator(this));
        calculators.add(new PumpingCalculator(this));
        calculators.add(new SleepingCryingCalculator(this));

        // Init trackers
        trackers.put("Nursing", new NursingStatistic("Nursing"));

        trackers.put("NursingLeft", new NursingLeftStatistic("NursingLeft"));
        trackers.put("NursingRight", new NursingRightStatistic("NursingRight"));

        trackers.put("FormulaDuration", new FormulaDurationStatistic("FormulaDuration"));
        trackers.put("FormulaAmount", new FormulaStatistic("FormulaAmount"));

        trackers.put("MothermilkDuration", new MothermilkDurationStatistic("MothermilkDuration"));
        trackers.put("MothermilkAmount", new MothermilkStatistic("MothermilkAmount"));

        trackers.put("WaterDuration", new WaterDurationStatistic("WaterDuration"));
        trackers.put("WaterAmount", new WaterStatistic("WaterAmount"));

        // The three pumping pairs share two statistic classes and differ only by the EntryType
        // passed in: both sides, left or right.
        trackers.put("PumpingDuration", new PumpingDurationStatistic("PumpingDuration", EntryType.Pumping_Both));
        trackers.put("PumpingAmount", new PumpingStatistic("PumpingAmount", EntryType.Pumping_Both));
        trackers.put("PumpingLeftDuration", new PumpingDurationStatistic("PumpingLeftDuration", EntryType.Pumping_Left));
        trackers.put("PumpingLeftAmount", new PumpingStatistic("PumpingLeftAmount", EntryType.Pumping_Left));
        trackers.put("PumpingRightDuration", new PumpingDurationStatistic("PumpingRightDuration", EntryType.Pumping_Right));
        trackers.put("PumpingRightAmount", new PumpingStatistic("PumpingRightAmount", EntryType.Pumping_Right));

        trackers.put("Sleeping", new SleepingStatistic("Sleeping"));
        trackers.put("Crying", new CryingStatistic("Crying"));
    }

    /**
     * Hands out the wheel colours in the order of the array, which is not the order of the
     * resource numbers: the first call gives Color_0, the second Color_6, the third Color_2.
     * Resources are read only when the array is still null.
     */
    private int nextColor(){

        Resources resources = MyApplication.getAppContext().getResources();

        if(wheelColors == null){
            wheelColors = new int[12];
            wheelColors[0] = resources.getColor(R.color.Color_Wheel_Color_0);
            wheelColors[1] = resources.getColor(R.color.Color_Wheel_Color_6);
            wheelColors[2] = resources.getColor(R.color.Color_Wheel_Color_2);
            wheelColors[3] = resources.getColor(R.color.Color_Wheel_Color_10);
            wheelColors[4] = resources.getColor(R.color.Color_Wheel_Color_9);
            wheelColors[5] = resources.getColor(R.color.Color_Wheel_Color_5);
            wheelColors[6] = resources.getColor(R.color.Color_Wheel_Color_4);
            wheelColors[7] = resources.getColor(R.color.Color_Wheel_Color_11);
            wheelColors[8] = resources.getColor(R.color.Color_Wheel_Color_7);
            wheelColors[9] = resources.getColor(R.color.Color_Wheel_Color_1);
            wheelColors[10] = resources.getColor(R.color.Color_Wheel_Color_8);
            wheelColors[11] = resources.getColor(R.color.Color_Wheel_Color_3);
        }

        // Wraps around: after twelve colours the index is 12, so it is reset and the thirteenth
        // colour is Color_0 again.
        if(colorIndex >= wheelColors.length){
            colorIndex = 0;
        }

        int ret = wheelColors[colorIndex];

        colorIndex++;

        return ret;
    }

    /**
     * The first request for a key takes the next wheel colour, and later requests get it from the
     * cache. Once more than twelve keys have asked, colours repeat.
     */
    public int colorFor(String forKey) {

        if(colorByKey.containsKey(forKey)){

            return colorByKey.get(forKey);

        } else {

            int ret = nextColor();
            colorByKey.put(forKey, ret);
            return ret;
        }
    }

    /**
     * Keys that were never set count as visible.
     */
    public boolean isVisible(String forKey) {

        if(visibilityFlags.containsKey(forKey)){

            return visibilityFlags.get(forKey);

        } else {

            // Default is visible
            return true;
        }
    }

    /**
     * Returns null for a name that is not in the map.
     */
    public DataEntry getTracker(String context_key) {
        return trackers.get(context_key);
    }

    /**
     * Returns the live list, not a copy.
     */
    public Collection<SummaryCalculator> getCalculators() {
       return calculators;
    }

    public void setVisible(DataEntry instance, boolean visible) {
         visibilityFlags.put(instance.getKey(), visible);
    }
}
