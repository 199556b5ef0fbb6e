/*
 * Lets the user pick a profile, a session type and a date range, then returns them to the caller
 * as result extras for a graph export. updateDates derives the allowed bounds from the earliest
 * and latest entries of the selected categories. The range starts at those bounds and is held in
 * graphData, which the StartStopAdapter shows as two rows. Tapping a row opens ChangeTimeActivity,
 * and onActivityResult writes the new time back, clamped to the bounds. Changing the profile or
 * the session type recomputes the bounds and resets the range. exportGraph checks that start is
 * not after end before finishing with the extras.
 */
package fensano.application.nursing.navigation;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.base.PageSubActivity;
import app.base.RequestCode;
import app.base.UiEvent;
import app.data.DatabaseRegistry;
import app.data2.MainDatabase;
import app.entry.BreastfeedingEntry;
import app.entry.EntryCategory;
import app.entry.EntryType;
import app.entry.NoteEntry;
import app.entry.RangeEntry;
import app.ui.icons.ButtonStyles;
import app.util2.DateHelper;
import app.activity.BaseActivity;
import app.nursing.home.StartStopAdapter;
import app.entry.Entry;

import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.activities.edit.ChangeTimeActivity;
import fensano.library.utilities.dialog.CustomAlertDialog;

import java.util.Date;

public class ConfigureExportGraphActivity extends PageSubActivity {

  /**
   * Only a carrier for the chosen range: a BreastfeedingEntry with placeholder ids whose start and
   * end times are displayed and edited through adapter rows 0 and 1.
   */
  private RangeEntry graphData=null;
  private StartStopAdapter adapter=null;
  /**
   * Bounds computed by updateDates. User edits are clamped to them in onActivityResult.
   */
  private Date startDate=null;
  private Date endDate=null;
  private SessionListener.SessionType sessionType= SessionListener.SessionType.All;
  private NoteEntry profile =null;
  private MainDatabase repository=null;

  public ConfigureExportGraphActivity() {
    // The repository is fetched at construction, so it is already available when initLayout runs.
    repository=DatabaseRegistry.getInstance().getDatabase();
  }

  public static void start(BaseActivity activity, RequestCode code) {
    Intent intent = new Intent(activity,ConfigureExportGraphActivity.class);
    activity.startActivityForResultCode(intent,code);
  }

  @Override
  protected void initLayout(FrameLayout dst, TextView title) {
    addLayoutItemById(dst,title,R.layout.page_export_graph, R.string.label_export_graph);

    profile = repository.getProfile(SessionManager.getInstance().getCurrentProfileId());

    // Must run before graphData is built, because graphData is created from startDate and endDate.
    updateDates();

    graphData = new BreastfeedingEntry(-1L,profile.getId(),startDate,endDate, EntryType.Undefined,-1L);
    adapter=new StartStopAdapter(this,graphData,false);
    ListView dateListView = findViewById(R.id.DateListView);
    dateListView.setAdapter(adapter);

    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Row 0 edits the start and row 1 the end; taps on any other row are ignored. The row
        // index goes to ChangeTimeActivity together with the current time.
        long time = 0L;
        if (i==0) {
          time = graphData.getStartTime().getTime();
        } else if (i==1) {
          time = graphData.getEndTime().getTime();
        } else {
          return;
        }
        ChangeTimeActivity.start(ConfigureExportGraphActivity.this,i, time,false,true, RequestCode.Edit);
      }
    };
    dateListView.setOnItemClickListener(listener);
    
    setupSessionButton(R.id.Button_nursing, SessionListener.SessionType.Nursing, R.string.label_breastfeeding);
    setupSessionButton(R.id.Button_pumping, SessionListener.SessionType.Pumping, R.string.label_pumping);
    setupSessionButton(R.id.Button_sleeping, SessionListener.SessionType.Sleeping, R.string.label_addon_sleeping);
    setupSessionButton(R.id.Button_event, SessionListener.SessionType.Event, R.string.label_addon_event);
    setupSessionButton(R.id.Button_all, SessionListener.SessionType.All, R.string.label_sum);
    updateSessionButtons();

    TextView textView = findViewById(R.id.ProfileButton);
    ButtonStyles.applyDefaultBackground(textView);
    textView.setText(profile.getName());
    textView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Moving to the next profile recomputes the bounds for it and resets the range to them,
        // dropping any earlier edits.
        profile =repository.getNextProfile(profile);
        textView.setText(profile.getName());

        updateDates();
        graphData.setStartTime(startDate);
        graphData.setEndTime(endDate);
        adapter.notifyDataSetChanged();
      }
    });

    int profileCount = repository.getProfileCount();
    // The profile chooser and its step label appear only when more than one profile exists.
    int visibility=(profileCount>1) ? View.VISIBLE : View.GONE;
    findViewById(R.id.LabelStep0).setVisibility(visibility);
    textView.setVisibility(visibility);
    
    // Steps are numbered from 1. With a single profile step 0 is hidden, so the labels read 1 to 3
    // instead of 1 to 4.
    int x=1;
    if (profileCount>1) {
      TextView labelStep0 = findViewById(R.id.LabelStep0);
      labelStep0.setText(x++ +getResources().getString(R.string.label_export_step0));
    }

    TextView labelStep1 = findViewById(R.id.LabelStep1);
    labelStep1.setText(x++ +getResources().getString(R.string.label_export_step1));

    TextView labelStep2 = findViewById(R.id.LabelStep2);
    labelStep2.setText(x++ +getResources().getString(R.string.label_export_step2));

    TextView labelStep3 = findViewById(R.id.LabelStep3);
    labelStep3.setText(x++ +getResources().getString(R.string.label_export_step3));

    findViewById(R.id.Button_Export).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        exportGraph();
      }
    });
  }
  
  private void setupSessionButton(int viewId, SessionListener.SessionType type, int resourceText) {
    TextView button = findViewById(viewId);
    button.setText(resourceText);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        sessionType = type;
        updateSessionButtons();
        updateDates();
        // Skips the range update if the holder or the adapter does not exist yet.
        if (graphData!=null && adapter!=null) {
          graphData.setStartTime(startDate);
          graphData.setEndTime(endDate);
          adapter.notifyDataSetChanged();
        }
      }
    });
  }

  private void updateDates() {
    EntryCategory[] entryTypes;
    // All covers Food, Sleeping, Pumping and Event. The final else covers Sleeping and any session
    // type not matched above.
    if (sessionType == SessionListener.SessionType.All) {
      entryTypes = new EntryCategory[]{EntryCategory.Food, EntryCategory.Sleeping, EntryCategory.Pumping, EntryCategory.Event};
    } else if (sessionType == SessionListener.SessionType.Nursing) {
      entryTypes = new EntryCategory[]{EntryCategory.Food};
    } else if (sessionType == SessionListener.SessionType.Pumping) {
      entryTypes = new EntryCategory[]{EntryCategory.Pumping};
    } else if (sessionType == SessionListener.SessionType.Event) {
      entryTypes = new EntryCategory[]{EntryCategory.Event};
    } else {
      entryTypes =new EntryCategory[]{EntryCategory.Sleeping};
    }

    Entry startEntry = DatabaseRegistry.getInstance().getAggregator().findEarliest(this.profile.getId(),entryTypes);
    Entry endEntry = DatabaseRegistry.getInstance().getAggregator().findLatest(this.profile.getId(),entryTypes);
    // With no matching entry, both bounds become the current moment, which gives a zero-length
    // range.
    if ((startEntry==null) || (endEntry ==null)) {
      startDate=endDate=new Date();
    } else {
      // Both bounds are midnight of the entries' start days. For example, an earliest entry at
      // 14:30 on one day and a latest at 09:10 three days later give start and end at 00:00 of
      // those two days.
      startDate=DateHelper.getInstance().startOfDay(startEntry.getStartTime());
      endDate = DateHelper.getInstance().startOfDay(endEntry.getStartTime());
    }
  }

  private void updateSessionButtons() {
    setButtonSelected(R.id.Button_nursing, sessionType == SessionListener.SessionType.Nursing);
    setButtonSelected(R.id.Button_pumping, sessionType == SessionListener.SessionType.Pumping);
    setButtonSelected(R.id.Button_sleeping, sessionType == SessionListener.SessionType.Sleeping);
    setButtonSelected(R.id.Button_event, sessionType == SessionListener.SessionType.Event);
    setButtonSelected(R.id.Button_all, sessionType == SessionListener.SessionType.All);
  }

  private void setButtonSelected(int viewId, boolean selected) {
    TextView button = findViewById(viewId);
    if (selected) {
      ButtonStyles.setPressedBackground(button);
    } else {
      ButtonStyles.applyDefaultBackground(button);
    }
  }

  public void exportGraph() {
    // Only a start strictly after the end is rejected; equal times pass.
    if (graphData.getStartTime().getTime() > graphData.getEndTime().getTime()) {
      CustomAlertDialog.showErrorResource(this,R.string.label_error_time_current_before);
      return;
    }
    
    RadioButton oneFile = findViewById(R.id.radioButtonOneFile);

    Intent intent = new Intent();
    intent.putExtra("SingleFile",oneFile.isChecked());
    // Both times are sent as start-of-day milliseconds, alongside the single-file flag, the
    // session type ordinal and the profile id.
    intent.putExtra("StartTime",DateHelper.getInstance().startOfDay(graphData.getStartTime()).getTime());
    intent.putExtra("EndTime",DateHelper.getInstance().startOfDay(graphData.getEndTime()).getTime());
    intent.putExtra("SessionType", sessionType.ordinal());
    intent.putExtra("Profile",profile.getId());

    finishWithResultIntent(UiEvent.Ok_Pressed, intent);
    finish();    
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == RequestCode.Edit.ordinal()) {
      if (resultCode == UiEvent.Ok_Pressed.ordinal()) {
        // A missing or negative time leaves the range unchanged.
        long time = data.getLongExtra("Time", -1);
        if (time < 0) {
          return;
        }
        Date date = new Date(time);
      
        // Position 0 is the start row and 1 the end row, the same two rows the click listener
        // handles.
        int pos = data.getIntExtra("Type", -1);
        if (pos==0) {
          // The start cannot go before startDate, and the end cannot go after endDate. Since
          // endDate is midnight of the latest entry's day, any later time on that day is pulled
          // back to that midnight.
          if (date.before(startDate)) date=startDate;
          graphData.setStartTime(date);
        } else if (pos==1) {
          if (date.after(endDate)) date=endDate;
          graphData.setEndTime(date);
        }
        adapter.notifyDataSetChanged();
      }
    }
  }
}
