/*
 * Multi-page wizard that creates or edits a profile. startNewProfile first inserts a new profile
 * row and passes its id in the intent, while startEditProfile passes an existing id. onCreate
 * picks the pages from the "Type" extra and builds one progress dot per page. On each page change,
 * updateProgressPanel recolors the dots and rewires the Skip and Next/Finish buttons. Activity and
 * permission results are forwarded to the pages through the adapter. Closing the activity tells
 * repository listeners that the profile structure changed.
 */
package fensano.application.nursing.wizard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.activity.BaseActivity;
import app.base.RequestCode;
import app.color.shade.ColorUtils;
import app.data.DatabaseRegistry;
import app.data2.MainDatabase;
import app.entry.EntryListener;
import app.permission.DrawableHelper;
import app.ui.ThemeColors;
import app.util2.UiUtils;
import app.wizard.ImageWizardFragment;
import app.wizard.NameBirthdateFragment;
import app.wizard.PageAdapter;
import app.wizard.ProfileFragment;
import app.wizard.ThemeWizardFragment;
import app.wizard.WidgetsWizardFragment;

import fensano.application.nursing.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Wizard activity for creating or editing a profile.
 */
public class WizardStartActivity extends FragmentActivity {

    /**
     * Values for the "Type" extra. The starters shown set only newProfileType and showAllType.
     */
    private static String newProfileType = "NewProfile";
    private static String changeColorType = "ChangeColor";
    private static String showAllType = "ShowAll";

    /**
     * Fetched once when the class loads and shared by the static starters and onDestroy.
     */
    private static MainDatabase profileRepository = DatabaseRegistry.getInstance().getDatabase();

    private PageAdapter pagerAdapter = null;
    private ViewPager viewPager = null;

    /**
     * Creates and opens the activity to create a new profile.
     *
     * @param activity    The calling activity.
     * @param requestCode The request code.
     */
    public static void startNewProfile(BaseActivity activity, RequestCode requestCode) {
        // The row is created before the wizard opens, so the pages always edit an existing id.
        // Besides -1, an empty name and the current time in milliseconds, it passes the current
        // profile count; with three profiles, that argument is 3.
        long id = profileRepository.updateProfile(-1L, "", new Date().getTime(), profileRepository
                .getProfileCount(), 2, false, true);

        Intent intent = new Intent(activity, WizardStartActivity.class);
        intent.putExtra("ProfileId", id);
        intent.putExtra("Type", newProfileType);
        activity.startActivityForResultCode(intent, requestCode);
    }

    /**
     * Starts the activity to edit a profile.
     *
     * @param activity    The calling activity.
     * @param requestCode The request code.
     * @param p_id        The profile ID.
     */
    public static void startEditProfile(BaseActivity activity, RequestCode requestCode,
                                        long p_id) {
        Intent intent = new Intent(activity, WizardStartActivity.class);
        intent.putExtra("ProfileId", p_id);
        intent.putExtra("Type", showAllType);
        activity.startActivityForResultCode(intent, requestCode);
    }

    /**
     * Changes the dots in the user interface.
     *
     * @param p_currentItem The current active item.
     */
    private void updateProgressPanel(int p_currentItem) {
        Context context = getBaseContext();

        ViewGroup progressPanel = (ViewGroup) findViewById(R.id.ProgressPanel);
        int count = progressPanel.getChildCount();

        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            ImageView img = (ImageView) progressPanel.getChildAt(i);

            if (i == p_currentItem) {
                img.setImageDrawable(DrawableHelper.getDrawable(context,
                        R.drawable.wizard_status_active));
            } else {
                img.setImageDrawable(DrawableHelper
                        .getDrawable(context, R.drawable.wizard_status_inactive));
            }
        }

        // Skip Button.
        View skipButton = findViewById(R.id.SkipButton);
        // Skip closes the wizard at once and leaves the profile as the pages have already saved
        // it.
        skipButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View p_view) {
                finish();
            }
        });

        // Update the next button.
        TextView nextButton = (TextView) findViewById(R.id.NextButton);
        // On the last page, Skip is hidden and Next becomes Finish; both Skip and Finish just
        // close the activity.
        if (p_currentItem == pagerAdapter.getCount() - 1) {
            // Finish the wizard.
            skipButton.setVisibility(View.INVISIBLE);
            nextButton.setText(getResources().getString(R.string.label_finish));
            nextButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View p_view) {
                    finish();
                }
            });
        } else {
            // Navigate to next item.
            skipButton.setVisibility(View.VISIBLE);
            nextButton.setText(getResources().getString(R.string.label_next));
            nextButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View p_view) {
                    // Captures the page this listener was built for; every page change replaces
                    // the listener, so Next always moves one page past the current one.
                    viewPager.setCurrentItem(p_currentItem + 1);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The adapter field starts null and is only assigned in onCreate, so this check guards
        // against a result arriving before then.
        if (pagerAdapter != null) {
            pagerAdapter.dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and before views are inflated, or it does
        // not apply to this layout.
        setTheme(R.style.MyApplication_Dark);
        super.onCreate(savedInstanceState);

        // Update the status bar.
        int wizardBackgroundColor = getResources().getColor(R.color.Color_Wizard_Background);
        // The status bar uses a darker shade of the wizard background so the two are visibly
        // apart.
        int darkColor = ColorUtils.darken(wizardBackgroundColor);
        ThemeColors.getInstance().setStatusBar(this, darkColor);

        setContentView(R.layout.page_wizard_start);

        // Get the profile.
        long profileId = getIntent().getLongExtra("ProfileId", -1);

        // Update the view based on the mode.
        List<ProfileFragment> fragmentList = new ArrayList<ProfileFragment>();
        String type = getIntent().getStringExtra("Type");

        // A color change shows only the theme page. New-profile mode and every other type,
        // including ShowAll, show the name/birthdate and image pages, plus the widgets page on
        // Lollipop or newer.
        if (type.equals(changeColorType)) {
            fragmentList.add(new ThemeWizardFragment());
        } else if (type.equals(newProfileType)) {
            fragmentList.add(new NameBirthdateFragment());
            fragmentList.add(new ImageWizardFragment());

            // Add the widget page only where supported.
            if (UiUtils.isLollipopOrNewer()) {
                fragmentList.add(new WidgetsWizardFragment());
            }
        } else {
            fragmentList.add(new NameBirthdateFragment());
            fragmentList.add(new ImageWizardFragment());

            // Add the widget page only where supported.
            if (UiUtils.isLollipopOrNewer()) {
                fragmentList.add(new WidgetsWizardFragment());
            }
        }

        // Every page receives the same profile id through the adapter.
        pagerAdapter = new PageAdapter(getSupportFragmentManager(), profileId, fragmentList);

        viewPager = (ViewPager) findViewById(R.id.ViewPager);
        viewPager.setAdapter(pagerAdapter);

        Context context = getBaseContext();
        ViewGroup progressPanel = (ViewGroup) findViewById(R.id.ProgressPanel);

        // Dot 0 starts active to match the first page; updateProgressPanel assumes this exact
        // child count.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            ImageView img = new ImageView(context);
            if (i == 0) {
                img.setImageDrawable(DrawableHelper.getDrawable(context,
                        R.drawable.wizard_status_active));
            } else {
                img.setImageDrawable(DrawableHelper
                        .getDrawable(context, R.drawable.wizard_status_inactive));
            }

            progressPanel.addView(img);
        }

        // Only page selection matters here; it keeps the dots and buttons in step with swipes as
        // well as with Next.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                updateProgressPanel(position);
            }
        });

        // Wires Skip and Next for page 0, because onPageSelected does not fire for the initial
        // page.
        updateProgressPanel(0);
    }

    @Override
    protected void onDestroy() {
        // Sent on every exit, whether through Skip, Finish or back, so the profile list refreshes
        // whether or not anything changed.
        profileRepository.notifyListeners(EntryListener.EntryChange.ProfileStructureChanged);

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (pagerAdapter != null) {
            pagerAdapter.dispatchPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
