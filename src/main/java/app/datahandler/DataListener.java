package app.datahandler;

import app.entry.EntryCategory;
import app.entry.NoteEntry;

/**
 * Callbacks from DataManager, run on the notifying thread. onDataChanged may get a null id when
 * every category is notified at once.
 */
public interface DataListener {

    /**
     * This is called as certain data gets changed
     */
    void onDataChanged(Long id, EntryCategory category);

    /**
     * This is called as a refresh is requested
     */
    void onRefresh();

    /**
     * This is called after the profile has changed
     */
    void onProfileChanged(NoteEntry profile);

    /**
     * This is called as all data has been reset
     */
    void onReset();
}
