/*
 * start opens this page under RequestCode.Undefined; initLayout then adds page_edit_items under
 * the editItem title and gives its list view a DeleteListAdapter built on this activity.
 */
package fensano.application.nursing.activities.edit;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import fensano.application.nursing.R;

import app.activity.BaseActivity;
import app.base.PageSubActivity;
import app.base.RequestCode;
import app.list.DeleteListAdapter;

/**
 * Lists the stored food items through a DeleteListAdapter, where each can be deleted or hidden.
 */
public class EditItemsActivity extends PageSubActivity {
    private DeleteListAdapter adapter = null;

    public static void start(BaseActivity fromThisActivity) {
        Intent actionIntent = new Intent(fromThisActivity, EditItemsActivity.class);
        fromThisActivity.startActivityForResultCode(actionIntent, RequestCode.Undefined);
    }

    @Override
    protected void initLayout(FrameLayout mainFrame, TextView titleView) {
        addLayoutItemById(mainFrame, titleView, R.layout.page_edit_items, R.string.label_editItem);

        // MainView is looked up only after addLayoutItemById, which adds the page layout that
        // holds it.
        adapter = new DeleteListAdapter(this);
        ListView listView = (ListView) findViewById(R.id.MainView);
        listView.setAdapter(adapter);
    }

}
