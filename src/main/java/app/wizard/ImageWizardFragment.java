/*
 * Wizard page for choosing the profile picture. onCreateView gives the page's text, image and
 * rotate views, together with the profile loaded by ProfileFragment.onCreate, to a
 * ProfileImageHandler and fills them from the profile. Activity and permission results, which
 * PageAdapter forwards to every page, are passed to that handler once it exists.
 */
package app.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fensano.application.nursing.R;

import app.ui.ProfileImageHandler;

public class ImageWizardFragment extends ProfileFragment {

    private ProfileImageHandler imageController = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before onCreateView has created the handler are dropped.
        if(imageController != null)
            imageController.onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_wizard_image, container, false);

        TextView textView = (TextView) root.findViewById(R.id.ImageViewText);
        ImageView imageView = (ImageView) root.findViewById(R.id.ImageView);
        View rotate = root.findViewById(R.id.RotateImage);

        imageController = new ProfileImageHandler(getActivity(), getProfile(), textView, imageView, rotate);
        imageController.loadFromProfile();

        return root;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The base fragment sees the permission result first, then the handler.
        if(imageController != null)
            imageController.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.label_wizard_image);
    }
}
