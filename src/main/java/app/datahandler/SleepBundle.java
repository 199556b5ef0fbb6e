/*
 * Adds summed sleeping and crying totals to the entry bundle. SleepingDataHandler fills them with
 * durations, and the getters widen the ints to long.
 */
package app.datahandler;

public class SleepBundle extends EntryBundle {

    private int sleepCount = 0;
    private int cryingCount = 0;

    public SleepBundle() {
        
    }

    public long getCryingCount() {
        return cryingCount;
    }

    public long getSleepCount() {
        return sleepCount;
    }

    public void setCryingCount(int cryingCount) {
        this.cryingCount = cryingCount;
    }

    public void setSleepCount(int sleepCount) {
        this.sleepCount = sleepCount;
    }

}
