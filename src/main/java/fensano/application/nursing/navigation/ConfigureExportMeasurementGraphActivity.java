/*
 * Lets the user pick a profile, a measurement type and a number of years, then returns them to the
 * caller as result extras for a measurement graph export. Tapping a measurement button or the
 * profile button updates the selection and rebuilds the radio group of year options through
 * updateYearOptions. That method sets the number of options from the measurement type and
 * pre-checks one based on the profile's age. exportGraph reads the year count from the checked
 * button's tag.
 */
package fensano.application.nursing.navigation;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.measure.MeasurementType;

import app.activity.BaseActivity;
import app.base.PageSubActivity;
import app.base.RequestCode;
import app.base.UiEvent;
import app.data.DatabaseRegistry;
import app.data2.MainDatabase;
import app.entry.NoteEntry;
import app.ui.icons.ButtonStyles;
import app.util2.AgeCalculator;

import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;

import java.util.Date;

public class ConfigureExportMeasurementGraphActivity extends PageSubActivity {

  /**
   * Starts on Weight, which updateMeasurementButtons shows as pressed on first layout.
   */
  private MeasurementType measurementType = MeasurementType.Weight;
  private NoteEntry profile =null;
  private MainDatabase repository=null;

  public ConfigureExportMeasurementGraphActivity() {
    repository=DatabaseRegistry.getInstance().getDatabase();
  }


  public static void start(BaseActivity activity, RequestCode code) {
    Intent intent = new Intent(activity, ConfigureExportMeasurementGraphActivity.class);
    activity.startActivityForResultCode(intent,code);
  }

  @Override
  protected void initLayout(FrameLayout dst, TextView title) {
    addLayoutItemById(dst,title, R.layout.page_export_graph_measurement, R.string.label_export_measurement_graph);

    // The profile shown first is the session's current profile.
    profile = repository.getProfile(SessionManager.getInstance().getCurrentProfileId());

    setupMeasurementButton(R.id.Button_weight,MeasurementType.Weight);
    setupMeasurementButton(R.id.Button_length,MeasurementType.Length);
    setupMeasurementButton(R.id.Button_head,MeasurementType.Head);
    updateMeasurementButtons();

    TextView textView = findViewById(R.id.ProfileButton);
    ButtonStyles.applyDefaultBackground(textView);
    textView.setText(profile.getName());
    textView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        profile =repository.getNextProfile(profile);
        textView.setText(profile.getName());
        // The year options depend on the profile's date, so they are rebuilt for the new profile.
        updateYearOptions();
      }
    });

    int profileCount = repository.getProfileCount();
    int visibility=(profileCount>1) ? View.VISIBLE : View.GONE;
    findViewById(R.id.LabelStep0).setVisibility(visibility);
    // The profile chooser and the step 0 label are shown only when there is more than one profile,
    // and the step numbers shift to match.
    textView.setVisibility(visibility);

    int x=1;
    if (profileCount>1) {
      TextView labelStep0 = findViewById(R.id.LabelStep0);
      labelStep0.setText(x++ +getResources().getString(R.string.label_export_step0));
    }

    TextView labelStep1 = findViewById(R.id.LabelStep1);
    labelStep1.setText(x++ +getResources().getString(R.string.label_export_step1));

    TextView labelStep2 = findViewById(R.id.LabelStep2);
    labelStep2.setText(x++ +getResources().getString(R.string.label_export_step2));

    updateYearOptions();
    
    findViewById(R.id.Button_Export).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        exportGraph();
      }
    });
    
  }

  private void setupMeasurementButton(int viewId, MeasurementType type) {
    TextView button = findViewById(viewId);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        measurementType = type;
        updateMeasurementButtons();

        updateYearOptions();
      }
    });
  }

  private void updateMeasurementButtons() {
    setMeasurementButton(R.id.Button_weight,R.string.label_weight, measurementType == MeasurementType.Weight);
    setMeasurementButton(R.id.Button_length,R.string.label_height, measurementType == MeasurementType.Length);
    setMeasurementButton(R.id.Button_head,R.string.label_head, measurementType == MeasurementType.Head);
  }
  
  private void setMeasurementButton(int viewId, int resourceText, boolean selected) {
    TextView button = findViewById(viewId);
    // The text is set on every update, not only on the first one.
    button.setText(resourceText);

    if (selected) {
      ButtonStyles.setPressedBackground(button);
    } else {
      ButtonStyles.applyDefaultBackground(button);
    }
  }

  private void updateYearOptions() {
    Resources resources = getResources();

    // Both values default to 5, so with no profile or no profile date the five-year option is
    // pre-checked.
    int currentAge=5;
    int maxValue=5;
    if (profile!=null) {
      if (profile.getDate() != null) {
        Date currentDate = new Date();
        // Whole years since the profile date plus one, capped at 5. For example, 400 days gives
        // 400/365 = 1, plus 1 = 2, so "2" is pre-checked; 2000 days gives 6, which the cap turns
        // into 5.
        currentAge=(int) (double) (new AgeCalculator().computeDifference(profile.getDate(), currentDate).totalDays / 365L) + 1;
        if (currentAge>maxValue) {
          currentAge=maxValue;
        }
      }
    }

    RadioGroup radioGroup = findViewById(R.id.RadioGroup);
    // Old buttons are removed first so that switching type or profile does not pile up options.
    radioGroup.removeAllViews();

    // Head keeps 5 options, Weight gets 10 and Length 19.
    int maxYears = 5;

    if (measurementType == MeasurementType.Weight) {
      maxYears = 10;
    } else if (measurementType == MeasurementType.Length) {
      maxYears = 19;
    }
    for (int i = 0; i < maxYears; i++) {
      RadioButton radioButton = new RadioButton(radioGroup.getContext());
      radioGroup.addView(radioButton);

      int value = i + 1;
      radioButton.setText(value + " " + resources.getString(R.string.label_year));
      radioButton.setChecked(currentAge == value);
      // The tag stores the year count as an Integer, which exportGraph unboxes.
      radioButton.setTag(R.id.Key, value);
    }
  }

  public void exportGraph() {
    RadioGroup radioGroup = findViewById(R.id.RadioGroup);
    // Depends on the button that updateYearOptions pre-checked, or the one the user picked, being
    // checked when the export is tapped.
    int checkedId = radioGroup.getCheckedRadioButtonId();
    RadioButton buttonSelected = radioGroup.findViewById(checkedId);
    int count = (int) buttonSelected.getTag(R.id.Key);

    Intent intent = new Intent();
    intent.putExtra("NumberYears",count);
    // The measurement type is sent as its code, not its ordinal.
    intent.putExtra("MeasurementType", measurementType.getCode());
    intent.putExtra("Profile",profile.getId());

    finishWithResultIntent(UiEvent.Ok_Pressed, intent);
    finish();    
  }
}
