/*
 * Holds an immutable enabled flag with a text label; getEnabled returns the flag boxed as a
 * Boolean.
 */
package app.data2;

public class LabeledFlag {
    private final boolean enabled;
    private final String label;

    public LabeledFlag(boolean enabled, String label) {
        this.enabled = enabled;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public Boolean getEnabled() {
        return enabled;
    }
}
