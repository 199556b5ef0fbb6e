/*
 * Lists the theme modes Auto, Night, Day and None, and maps a stored ordinal back to its mode.
 */
package app.ui.icons;

public enum ThemeMode {
    Auto, Night, Day, None;

    /**
     * Unknown ordinals give Auto.
     */
    public static ThemeMode fromOrdinal(int ordinal) {
        for (ThemeMode mode : values()) {
            if (mode.ordinal() == ordinal) {
                return mode;
            }
        }
        return Auto;
    }
}
