package app.pumping.widget;

/**
 * Four public per-category flags, each false until a caller sets it.
 */
public class VisibilityFlags {
    public boolean food = false;
    public boolean sleeping = false;
    public boolean pumping = false;
    public boolean event = false;
}
