/*
 * Opens comment editing for one category at a time, starting with food. initLayout adds no page of
 * its own; it opens EditCommentsActivity for food right away. showCommentOptions builds four
 * category tabs on another page, and tapping one sets that page's result to the matching UiEvent
 * and finishes it. Back here, onActivityResult sends results that carry RequestCode.Undefined to
 * handleCommentResult. That method opens the editor for the chosen category, or finishes this
 * activity for any other code. This activity therefore stays beneath the editor and switches
 * categories by starting it again.
 */
package fensano.application.nursing.navigation.options;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.base.PageSubActivity;
import app.base.RequestCode;
import app.base.UiEvent;
import app.entry.EntryCategory;
import fensano.application.nursing.R;
import fensano.application.nursing.activities.edit.EditCommentsActivity;

/**
 * Activity for editing comments
 */
public class OptionCommentStartActivity extends OptionsBaseActivity
{
    /**********************************************************************************************
     *  Function: showCommentOptions
     */
    public static void showCommentOptions(final PageSubActivity activity, final EntryCategory selectedCategory)
    {
        // show View Buttons
        activity.findViewById(R.id.ViewLayout).setVisibility(View.VISIBLE);
        View viewLayout = activity.findViewById(R.id.ViewButtonsLayout);
        viewLayout = activity.findViewById(R.id.MenuLayout);
        // The tab row is cleared, so calling this again does not stack duplicate tabs.
        LinearLayout tabLayout = (LinearLayout) activity.findViewById(R.id.ViewButtonsLayout);
        tabLayout.removeAllViews();

        View button = activity.addTab(tabLayout, activity.getString(R.string.label_food), null);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The ordinal becomes this page's result code; handleCommentResult turns it back
                // into the food category.
                activity.setResult(UiEvent.EditFoodComments.ordinal());
                activity.finish();
            }
        });
        // Highlights the tab that matches the category being edited.
        activity.setTabSelected(button, selectedCategory==EntryCategory.Food);

        button = activity.addTab(tabLayout, activity.getString(R.string.label_pumping), null);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                activity.setResult(UiEvent.EditPumpingComments.ordinal());
                activity.finish();
            }
        });
        // The same pattern as food: the tab is selected only when the current category is pumping.
        activity.setTabSelected(button, selectedCategory==EntryCategory.Pumping);

        button = activity.addTab(tabLayout, activity.getString(R.string.label_sleeping), null);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                activity.setResult(UiEvent.EditSleepingComments.ordinal());
                activity.finish();
            }
        });
        // Marked selected when sleeping is the current category.
        activity.setTabSelected(button, selectedCategory==EntryCategory.Sleeping);

        button = activity.addTab(tabLayout, activity.getString(R.string.label_addon_event), null);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                activity.setResult(UiEvent.EditEventComments.ordinal());
                activity.finish();
            }
        });
        // Marked selected when event is the current category.
        activity.setTabSelected(button, selectedCategory==EntryCategory.Event);
    }

    /**********************************************************************************************
     *  Function: handleCommentResult
     */
    private void handleCommentResult(int resultCode)
    {
        // Switches off the transition animation for the start or finish that follows.
        overridePendingTransition(0, 0);
        if ( resultCode==UiEvent.EditFoodComments.ordinal() )
        {
            EditCommentsActivity.start(this, EntryCategory.Food);
        }
        else if ( resultCode==UiEvent.EditPumpingComments.ordinal() )
        {
            EditCommentsActivity.start(this, EntryCategory.Pumping);
        }
        else if ( resultCode==UiEvent.EditSleepingComments.ordinal() )
        {
            EditCommentsActivity.start(this, EntryCategory.Sleeping);
        }
        else if ( resultCode==UiEvent.EditEventComments.ordinal() )
        {
            EditCommentsActivity.start(this, EntryCategory.Event);
        }
        else
        {
            // Any other code, such as closing the editor without choosing a tab, ends this
            // activity as well, so no empty page is left behind.
            finish();
        }
    }

    /**********************************************************************************************
     *  Function: start
     */
    public static void start(BaseActivity activity)
    {
        Intent intent = new Intent(activity, OptionCommentStartActivity.class);
        activity.startActivityForResultCode(intent, RequestCode.Undefined);
    }

    /**********************************************************************************************
     *  Function: onActivityResult
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with RequestCode.Undefined are routed; results from other request codes are
        // ignored.
        if ( requestCode== RequestCode.Undefined.ordinal() )
            handleCommentResult(resultCode);
    }

    /**********************************************************************************************
     *  Function: setupPage
     */
    @Override
    protected void initLayout(FrameLayout contentLayout, TextView titleTextView)
    {
        // Behaves as if the food tab had been chosen, so the food editor opens as soon as the page
        // is set up.
        handleCommentResult(UiEvent.EditFoodComments.ordinal());
    }
}
