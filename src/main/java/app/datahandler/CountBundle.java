/*
 * Extends the shared entry bundle with a flag array and left and right int counts. The counts are
 * exposed through long getters, so callers read them widened.
 */
package app.datahandler;

public class CountBundle extends EntryBundle {

    private boolean[] flags;
    private int leftCount = 0;
    private int rightCount = 0;

    public boolean[] getFlags() {
        return flags;
    }

    public long getLeftCount() {
        return leftCount;
    }

    public long getRightCount() {
        return rightCount;
    }

    public void setFlags(boolean[] flags) {
        this.flags = flags;
    }

    public void setLeftCount(int value) {
        this.leftCount = value;
    }

    public void setRightCount(int value) {
        this.rightCount = value;
    }

}
