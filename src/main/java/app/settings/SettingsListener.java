package app.settings;

/**
 * SettingsManager.notifyListeners calls this after settings changed.
 */
public interface SettingsListener {
    void onSettingsChanged();
}
