/*
 * Null-safe equality and varargs hashing. On KitKat and later, equal delegates to
 * java.util.Objects, which that API level provides; earlier versions do the same test by hand.
 */
package app.util;

import android.os.Build;

public class ObjectsCompat {
    public static boolean equal(Object a, Object b) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            return java.util.Objects.equals(a, b);
        }
        else {
            // Two nulls compare equal through a == b.
            return (a == b) || (a != null && a.equals(b));
        }
    }

    public static int hash(Object... o) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            return java.util.Arrays.hashCode(o);
        }
        else {
            return java.util.Arrays.hashCode(o);
        }
    }

}
