/*
 * Shows the comments page for one entry category: a VisibilityListAdapter built for that category
 * fills the list, and OptionCommentStartActivity adds the category tabs. The category travels as
 * its integer code in the "MainType" extra. Whenever a page started from here returns, the adapter
 * reloads so the list shows edits made there.
 */
package fensano.application.nursing.activities.edit;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.navigation.options.OptionCommentStartActivity;

import app.activity.BaseActivity;
import app.base.PageSubActivity;
import app.base.RequestCode;
import app.entry.EntryCategory;
import app.list.VisibilityListAdapter;
import app.ui.icons.ThemeManager;

public class EditCommentsActivity extends PageSubActivity {
    private VisibilityListAdapter adapter = null;

    /**
     * The category is passed as its code, which initLayout decodes with EntryCategory.fromCode;
     * the page is started with RequestCode.Undefined, so no specific request code comes back to
     * the caller.
     */
    public static void start(BaseActivity fromThisActivity, EntryCategory category) {
        Intent actionIntent = new Intent(fromThisActivity, EditCommentsActivity.class);
        actionIntent.putExtra("MainType", category.getCode());
        fromThisActivity.startActivityForResultCode(actionIntent, RequestCode.Undefined);
    }

    @Override
    protected void initLayout(FrameLayout mainFrame, TextView titleView) {
        ThemeManager.getInstance().inflateLayout(R.layout.page_edit_comments, mainFrame, true);

        titleView.setText(R.string.label_comments);

        // A missing "MainType" extra falls back to the Food category code.
        EntryCategory category = EntryCategory.fromCode(
                getIntent().getIntExtra("MainType", EntryCategory.Food.getCode()));

        adapter = new VisibilityListAdapter(this, category);
        ListView listView = (ListView) findViewById(R.id.MainView);
        listView.setAdapter(adapter);

        // Shows the category tabs on this page; a tab closes it with the result code of its
        // category, and the opening page then opens the editor for that category.
        OptionCommentStartActivity.showCommentOptions(this, category);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads for every returned result, whatever its request or result code, so changes made
        // on the page that just closed appear in the list.
        adapter.reload();
    }
}
