/*
 * Base of the wizard pages. onCreate loads the profile named by the ProfileId argument, or id -1
 * without arguments, and getProfile returns it; getProfile gives null before onCreate runs.
 */
package app.wizard;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.data.DatabaseRegistry;
import app.entry.NoteEntry;

public abstract class ProfileFragment extends Fragment {
    private NoteEntry profile;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Bundle arguments = getArguments();
        long id = arguments != null ? arguments.getLong("ProfileId") : -1;
        profile = DatabaseRegistry.getInstance().getDatabase().getProfile(id);
    }

    public abstract String getTitle();

    protected NoteEntry getProfile() {
        return profile;
    }
}
