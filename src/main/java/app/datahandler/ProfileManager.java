/*
 * Keeps the profiles loaded from the database in a map by id and tracks which one is current. On
 * construction it registers for entry changes, takes the current profile from the saved setting or
 * the database's first profile, and then loads all profiles. A profile structure change reloads
 * the map, keeps the current profile by id if it still exists, resets widgets and tells
 * DataManager listeners to reset. Setting a profile saves its id in settings and sends a data
 * change for every category.
 */
package app.datahandler;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.data.DatabaseRegistry;
import app.data2.MainDatabase;
import app.datahandler.DataHandlerBase.UpdateType;
import app.entry.EntryCategory;
import app.entry.EntryListener;
import app.entry.EntryListener.EntryChange;
import app.entry.NoteEntry;
import app.pumping.widget.WidgetManager;
import app.settings.SettingsManager;

public class ProfileManager implements EntryListener {

    private MainDatabase profileRepo = DatabaseRegistry.getInstance().getDatabase();

    private Map<Long, NoteEntry> profilesById = new HashMap<>();
    private NoteEntry currentProfile = null;

    public ProfileManager() {
        profileRepo.addListener(this);
        // A non-empty setting must be a decimal id, since Long.parseLong throws
        // NumberFormatException otherwise.
        String profileStr = SettingsManager.getInstance().getString(SettingsManager.activeProfileKey);
        if (profileStr == null || profileStr.isEmpty()) {
            currentProfile = profileRepo.getFirstProfile(true);
        } else {
            long profileId = Long.parseLong(profileStr);
            currentProfile = profileRepo.getProfile(profileId);
        }
        reloadProfiles();
    }

    /**
     * Clears the map before refilling it, so profiles removed from the database drop out; if two
     * profiles share an id, the one listed last is kept.
     */
    private void reloadProfiles() {
        List<NoteEntry> profiles = profileRepo.getAllProfiles();
        profilesById.clear();
        for (NoteEntry p : profiles) {
            profilesById.put(p.getId(), p);
        }
    }

    @Override
    public void onEntryChanged(EntryChange change) {
        if (change == EntryChange.ProfileStructureChanged) {
            // -1 marks that there is no current profile, so the lookup below is skipped and the
            // database's first profile is taken.
            long profileIdBeforeRefresh = currentProfile != null ? currentProfile.getId() : -1;
            reloadProfiles();

            NoteEntry updatedProfile = null;
            if (profileIdBeforeRefresh > -1L) {
                updatedProfile = findProfile(profileIdBeforeRefresh);
            }

            if (updatedProfile != null) {
                currentProfile = updatedProfile;
            } else {
                currentProfile = profileRepo.getFirstProfile(false);
            }

            if (change == EntryChange.ProfileStructureChanged) {
                WidgetManager.getInstance().resetAllWidgets();
            }
            DataManager.getInstance().notifyRefresh();
        }
    }

    public long getCurrentProfileId() {
        return currentProfile != null ? currentProfile.getId() : -1L;
    }

    public NoteEntry findProfile(long profileId) {
        if (profilesById.containsKey(profileId)) {
            return profilesById.get(profileId);
        }
        return null;
    }

    public void setCurrentProfile(NoteEntry profileEntry) {
        currentProfile = profileEntry;
        // The profile must be non-null, because its id is written to settings as a string.
        SettingsManager.getInstance().setString(SettingsManager.activeProfileKey, currentProfile.getId() + "", false);

        // Notify the listeners about the changed data of every category
        for (EntryCategory type : EntryCategory.values()) {
            DataManager.getInstance().notifyDataChanged(null, type, UpdateType.Data);
        }
    }

    public void refresh() {
        reloadProfiles();
    }

    public NoteEntry getCurrentProfile() {
        return currentProfile;
    }

    public Collection<NoteEntry> getProfiles() {
        return profilesById.values();
    }
}
