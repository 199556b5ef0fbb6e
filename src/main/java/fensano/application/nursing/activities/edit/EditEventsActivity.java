/*
 * Shows the events edit page: a ReorderListAdapter for one profile plus an add button that opens
 * EditEventTypeActivity for a new type. The profile comes from the "ProfileId" extra, or from the
 * session's current profile when the extra is missing, as it is when the page is opened through
 * start. The adapter refreshes when the layout is built and again on every resume, so types added
 * in the editor appear on return.
 */
package fensano.application.nursing.activities.edit;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;

import app.activity.BaseActivity;
import app.base.PageSubActivity;
import app.base.RequestCode;
import app.list.ReorderListAdapter;
import app.ui.icons.ThemeManager;

public class EditEventsActivity extends PageSubActivity {
    public static void start(BaseActivity fromThisActivity, RequestCode requestCode) {
        Intent actionIntent = new Intent(fromThisActivity, EditEventsActivity.class);
        fromThisActivity.startActivityForResultCode(actionIntent, requestCode);
    }

    private ReorderListAdapter adapter = null;

    @Override
    protected void initLayout(FrameLayout mainFrame, TextView titleView) {
        ThemeManager.getInstance().inflateLayout(R.layout.page_edit_events, mainFrame, true);

        titleView.setText(R.string.label_edit);

        // start puts no "ProfileId" extra, so pages opened through it always list the current
        // profile.
        long profileId = getIntent().getLongExtra(
                "ProfileId",
                SessionManager.getInstance().getCurrentProfileId());

        adapter = new ReorderListAdapter(this, profileId);
        adapter.refresh();

        ListView listView = (ListView) findViewById(R.id.MainView);
        listView.setAdapter(adapter);

        // add button
        View profileButtonAdd = findViewById(R.id.Button_Add);
        profileButtonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An id of -1 opens the type editor in add mode.
                EditEventTypeActivity.start(-1, EditEventsActivity.this, RequestCode.Undefined);
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on each resume picks up types saved in EditEventTypeActivity after it closes.
        adapter.refresh();
    }
}
