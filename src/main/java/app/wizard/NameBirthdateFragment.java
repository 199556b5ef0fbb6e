/*
 * Wizard page for the profile's name, birth date and girl or boy choice. onCreateView gives these
 * views and the profile to a FeedEditor, which bind fills. onPause calls save on the editor, so
 * edits are written each time the page pauses. Activity results pass through the base fragment and
 * then to the editor.
 */
package app.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import fensano.application.nursing.R;

import app.ui.FeedEditor;

public class NameBirthdateFragment extends ProfileFragment {
    private FeedEditor nameController = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // nameController exists only once onCreateView has run for this page.
        if (nameController != null) {
            nameController.onActivityResult(getActivity(), requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_wizard_name_birthdate, container, false);
        TextView dateView = (TextView) root.findViewById(R.id.DateView);
        EditText editView = (EditText) root.findViewById(R.id.EditName);
        RadioButton girl = (RadioButton) root.findViewById(R.id.RadioButtonGirl);
        RadioButton boy = (RadioButton) root.findViewById(R.id.RadioButtonBoy);

        // getProfile is already set here, because ProfileFragment.onCreate runs before
        // onCreateView.
        nameController = new FeedEditor(getActivity(), getProfile(), dateView, editView, girl, boy);
        nameController.bind();
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Relies on onCreateView having created the editor before the first pause.
        nameController.save();
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.label_wizard_name);
    }
}
