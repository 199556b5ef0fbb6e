/*
 * Lists reminders for one profile and lets the user add new ones. initLayout inflates the page,
 * loads the current profile, shows a profile switcher only when there are at least two profiles,
 * and fills the list through refreshList. The add button opens ChooseAlarmTypeDialog with
 * RequestCode.AddTodo, and onActivityResult reloads the list when that request returns.
 */
package fensano.application.nursing.navigation.options;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.alarms.ChooseAlarmTypeDialog;

import app.activity.BaseActivity;
import app.alarm.AlarmListAdapter;
import app.alarm.AlarmScheduler;
import app.base.RequestCode;
import app.data.DatabaseRegistry;
import app.data2.MainDatabase;
import app.entry.NoteEntry;
import app.ui.icons.ButtonStyles;
import app.ui.icons.RecordIconFactory;

public class OptionReminderActivity extends OptionsBaseActivity {

    /**
     * Database used to load the current profile and to step to the next one.
     */
    private MainDatabase settings = DatabaseRegistry.getInstance().getDatabase();
    private NoteEntry profile;

    public static void launch(BaseActivity activity) {
        Intent starter = new Intent(activity, OptionReminderActivity.class);
        // Plain startActivity: this page returns no result to the caller.
        activity.startActivity(starter);
    }

    /**
     * Rebuilds the list for the current profile with a fresh adapter over the alarms queried for
     * its id; does nothing while no profile is loaded. Row clicks are passed to the adapter by
     * position.
     */
    private void refreshList() {
        if(profile == null)
            return;

        TextView profileText = (TextView) findViewById(R.id.ProfileButton);
        profileText.setText(profile.getName());

        final ListView list = (ListView) findViewById(R.id.ReminderListView);
        final AlarmListAdapter adapter = new AlarmListAdapter(this, AlarmScheduler.getInstance().queryAlarmsForProfileAndEvents(profile.getId()), -1L, profile.getId());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.onItemClicked(position);
            }
        });
    }

    @Override
    protected void initLayout(FrameLayout parent, TextView title) {
        addLayoutItemById(parent, title, R.layout.page_option_reminder, R.string.label_options_reminder);

        profile = settings.getProfile(SessionManager.getInstance().getCurrentProfileId());
        if(DatabaseRegistry.getInstance().getDatabase().getProfileCount() < 2)
            findViewById(R.id.ProfilePanel).setVisibility(View.GONE);
        else {
            final View profilePanel = findViewById(R.id.ProfileButton);
            ButtonStyles.applyDefaultBackground(profilePanel);
            profilePanel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    profile = settings.getNextProfile(profile);
                    refreshList();
                }
            });
        }
        refreshList();

        final ImageView addButton = (ImageView) findViewById(R.id.AddAlarmButton);
        RecordIconFactory.setStatefulBackground(addButton, R.drawable.icon_plus_white, false, 28);
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Uses the profile shown at click time, so the alarm goes to whichever profile the
                // switcher last selected.
                ChooseAlarmTypeDialog.launchFor(OptionReminderActivity.this, profile.getId(), RequestCode.AddTodo);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads on any AddTodo result whatever resultCode says, so a new alarm shows up without
        // reopening the page.
        if (requestCode == RequestCode.AddTodo.ordinal())
            refreshList();
    }
}
