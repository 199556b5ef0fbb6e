/*
 * Argument checks that return their input so they can wrap a value inline. They throw
 * IllegalArgumentException or NullPointerException, and only checkNotNullWithMessage attaches a
 * message.
 */
package app.util;

public class Preconditions {
    public static int requireNonNegative(int value) {
        if(value<0) {
            throw new IllegalArgumentException();
        }
        return value;
    }
    public static <T> T checkNotNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }
    public static <T> T checkNotNullWithMessage(T obj, Object message) {
        if (obj == null) {
            // String.valueOf turns a null message into the text "null".
            throw new NullPointerException(String.valueOf(message));
        }
        return obj;
    }
}
