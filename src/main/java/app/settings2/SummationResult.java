/*
 * Collects the output of one summary run. It holds a running total and the list of contributing
 * entries per statistic, plus per-key sparse totals, and keeps the registry so that totals can be
 * read by tracker name. Calculators write into it through add and addSparse, and the builder then
 * sets the start and end dates. Statistics with nothing added read as 0.0 totals and null sparse
 * arrays.
 */
package app.settings2;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.entry.Entry;

import app.util2.DateHelper;

import app.statistic.DataEntry;

public class SummationResult {

    Map<DataEntry, Double> totals = new HashMap<>();
    Map<DataEntry, SparseArray<Double>> perKeyTotals = new HashMap<>();
    Map<DataEntry, List<Entry>> recordsByKey = new HashMap<>();

    private final SummaryRegistry registry;
    private Date startDate = null;
    private Date endDate = null;

    public SummationResult(SummaryRegistry trackerRegistry) {

        this.registry = trackerRegistry;
    }

    /**
     * A null statistic is skipped, so neither the record nor the amount is stored. Example: add(s,
     * 5, r1) then add(s, 3, r2) gives a total of 8.0 and the records [r1, r2].
     */
    public void add(DataEntry instance, double amount, Entry record) {

        if(instance == null){
            return;
        }

        List<Entry> records;

        if(recordsByKey.containsKey(instance)){

            records = recordsByKey.get(instance);

        } else {

            records = new ArrayList<>();
        }

        records.add(record);

        recordsByKey.put(instance, records);

        double total = 0;

        if(totals.containsKey(instance)){

            total = totals.get(instance);
        }

        total += amount;
        totals.put(instance, total);
    }

    /**
     * Merges by writing the stored sums into the passed array and then storing that array, so the
     * caller's array becomes the result's own. Example: stored {1:2.0} and passed {1:3.0, 4:1.0}
     * give {1:5.0, 4:1.0}. Keys found only in the passed array are kept as they are.
     */
    public void addSparse(DataEntry instance, SparseArray<Double> amount) {

        // Merging internal with parameter values
        if(perKeyTotals.containsKey(instance)){

            SparseArray<Double> existing = perKeyTotals.get(instance);

            for(int a = 0; a < existing.size(); a++){

                int key = existing.keyAt(a);

                double castExisting = existing.get(key, 0.0);
                double castNew = amount.get(key, 0.0);

                amount.put(key, castExisting + castNew);
            }
        }

        perKeyTotals.put(instance, amount);
    }

    /**
     * Returns 0.0 for a name the registry does not know, and also for a known statistic that has
     * no total yet.
     */
    public double getTotalByName(String name){

        DataEntry tracker = registry.getTracker(name);

        if(tracker == null){
            return 0.0;
        }

        return getTotalFor(tracker);
    }

    public double getTotalFor(DataEntry trackedValue) {

        if(trackedValue == null){
            return 0.0;
        }

        return totals.containsKey(trackedValue) ? totals.get(trackedValue) : 0.0;
    }

    /**
     * Returns a copy of the key set, in HashMap order.
     */
    public List<DataEntry> getSparseKeys(){

        return new ArrayList<>(perKeyTotals.keySet());
    }

    /**
     * Null if addSparse was never called for this key.
     */
    public SparseArray<Double> getSparse(DataEntry key){

        return perKeyTotals.get(key);
    }

    public Date getEndDate() {

        return endDate;
    }

    public SummaryRegistry getRegistry() {

        return registry;
    }

    public List<DataEntry> getTrackedKeys() {

        return new ArrayList<>(totals.keySet());
    }

    public Date getStartDate() {

        return startDate;
    }

    public void setEndDate(Date endDate) {

        this.endDate = endDate;
    }

    public void setStartDate(Date startDate) {

        this.startDate = startDate;
    }

    @Override
    public String toString(){
        return "SummationResult: StartDate="+DateHelper.getInstance().formatDateTime(startDate)+", EndDate="+DateHelper.getInstance().formatDateTime(endDate);
    }
}
