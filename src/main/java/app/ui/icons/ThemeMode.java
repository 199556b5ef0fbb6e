package app.ui.icons;

/**
 * Declaration order fixes ordinal() and values() order.
 */
public enum ThemeMode {
    Auto, Night, Day
}
