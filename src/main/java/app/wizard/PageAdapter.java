/*
 * Pager adapter over a fixed list of wizard pages that the caller builds. The constructor puts a
 * Bundle with the profile id on every page, and ProfileFragment.onCreate reads it to load the
 * profile. getItem returns those same instances, and page titles come from each page's getTitle.
 * The dispatch methods forward activity and permission results to all pages.
 */
package app.wizard;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.ui.ProfileImageHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of a ViewPager that shows the profile wizard pages.
 */

public class PageAdapter extends FragmentPagerAdapter {

    private List<ProfileFragment> pages;
    private ProfileImageHandler controller = null;

    public PageAdapter(FragmentManager fm, long profileId, List<ProfileFragment> pages) {
        super(fm);

        List<ProfileFragment> fragments = new ArrayList<>();
        this.controller = controller;
        this.pages = pages;

        // Arguments are set here, before the pager adds the fragments, because Fragment rejects
        // setArguments once its state has been saved.
        for(ProfileFragment c : pages)
            attachProfile(profileId, c);
    }



    private void attachProfile(long profileId, ProfileFragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putLong("ProfileId", profileId);

        fragment.setArguments(bundle);
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for(Fragment fragment : pages)
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    public void dispatchPermissionsResult(int code, String[] permissions, int[] results) {
        for(Fragment fragment : pages)
            fragment.onRequestPermissionsResult(code, permissions, results);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).getTitle();
    }

    @Override
    public Fragment getItem(int index) {
        // Returns the stored instance instead of creating one, so pages keep the arguments given
        // in the constructor.
        return pages.get(index);
    }
}
