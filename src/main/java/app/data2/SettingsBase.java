/*
 * Gives subclasses two stores fetched once at construction: the registry's main database as
 * preferences and the SyncDatabase singleton as settings.
 */
package app.data2;

import app.data.DatabaseRegistry;

public class SettingsBase {
    public static int MODE_NONE = 0;
    public static int MODE_FIRST = 1;
    public static int MODE_SECOND = 2;

    protected MainDatabase preferences;
    protected SyncDatabase settings;

    public SettingsBase() {
        preferences = DatabaseRegistry.getInstance().getDatabase();
        settings = SyncDatabase.getInstance();
    }
}
