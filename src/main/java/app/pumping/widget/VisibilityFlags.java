package app.pumping.widget;

/**
 * Four independent public flags, all false by default, with no behavior of their own.
 */
public class VisibilityFlags {
    public boolean firstFlag = false;
    public boolean secondFlag = false;
    public boolean thirdFlag = false;
    public boolean fourthFlag = false;
}
