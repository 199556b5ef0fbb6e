/*
 * Declares a single no-argument boolean test for callers to implement.
 */
package app.text;

public interface Condition {
    boolean check();
}
