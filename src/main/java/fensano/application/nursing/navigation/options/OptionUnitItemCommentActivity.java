/*
 * A menu page whose three entries open the units options, item editing and comment editing pages.
 * The page starts with a plain startActivity and expects no result.
 */
package fensano.application.nursing.navigation.options;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.edit.EditItemsActivity;

import app.activity.BaseActivity;

public class OptionUnitItemCommentActivity extends OptionsBaseActivity
{
    public static void start(BaseActivity activity)
    {
        Intent activityIntend = new Intent(activity, OptionUnitItemCommentActivity.class);

        activity.startActivity(activityIntend);
    }

    @Override
    protected void initLayout(FrameLayout layout, TextView titleView)
    {
        // The title joins the units and item labels with " / " and ends in " / ..." to stand for
        // the third entry.
        View itemView = addLayoutItem(layout, titleView, R.layout.menu_panel,
                getResources().getString(R.string.label_options_units) + " / " + getResources().getString(R.string.label_item) + " / ..." );

        // Entries go into MenuLayout of the inflated panel in the order they are added. Each click
        // handler starts its page from this activity.
        LinearLayout buttonLayout = (LinearLayout) itemView.findViewById(R.id.MenuLayout);

        addMenuItemById(buttonLayout, R.string.label_options_units, new View.OnClickListener() {
            public void onClick(View view) { OptionUnitsActivity.start(OptionUnitItemCommentActivity.this); }
        });

        addMenuItemById(buttonLayout, R.string.label_editItem, new View.OnClickListener() {
            public void onClick(View view) { EditItemsActivity.start(OptionUnitItemCommentActivity.this); }
        });

        addMenuItemById(buttonLayout, R.string.label_edit_comments, new View.OnClickListener() {
            public void onClick(View view) { OptionCommentStartActivity.start(OptionUnitItemCommentActivity.this); }
        });
    }
}
