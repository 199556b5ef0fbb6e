/*
 * Adds left and right pumping amounts and left and right int counts to the entry bundle.
 * PumpingDataHandler stores summed durations in the counts, and the count getters widen them to
 * long.
 */
package app.datahandler;

public class PumpingBundle extends EntryBundle {

    private double leftAmount = 0.0;
    private double rightAmount = 0.0;
    private int leftCount = 0;
    private int rightCount = 0;

    public PumpingBundle() {
        
    }

    public double getLeftAmount() {
        return leftAmount;
    }

    public long getLeftCount() {
        return leftCount;
    }

    public double getRightAmount() {
        return rightAmount;
    }

    public long getRightCount() {
        return rightCount;
    }

    public void setLeftAmount(double leftAmount) {
        this.leftAmount = leftAmount;
    }

    public void setLeftCount(int leftCount) {
        this.leftCount = leftCount;
    }

    public void setRightAmount(double rightAmount) {
        this.rightAmount = rightAmount;
    }

    public void setRightCount(int rightCount) {
        this.rightCount = rightCount;
    }

}
