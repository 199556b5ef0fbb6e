package measurements;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.base.ButtonBaseActivity;
import app.entry.EntryCategory;
import app.entry.NoteEntry;
import app.ui.icons.RecordIconFactory;

import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.measurement.graph.MeasurementGraphViewBase;

/**
 * Base of the growth chart pages: subclasses only name their layout, which holds the chart as
 * MeasurementGraphView. The chart shows the current profile; it is reloaded on resume and on
 * measurement, profile and full data changes. The year buttons YearsDecrease and YearsIncrease
 * change the shown span between 1 year and the chart's maximum.
 */
public abstract class ChartActivity extends ButtonBaseActivity {
    private MeasurementGraphViewBase graphView = null;
    private ImageView decreaseButton = null;
    private ImageView increaseButton = null;

    private void updateYearButtons() {
        if (graphView == null) {
            return;
        }
        int years = graphView.getNumberYears();
        if (decreaseButton != null) {
            decreaseButton.setEnabled(years > 1);
        }
        if (increaseButton != null) {
            increaseButton.setEnabled(years < graphView.getMaxNumberYears());
        }
    }

    /**
     * Without force the profile shown is kept if it is still the current one; its values and the
     * unit settings are read again either way.
     */
    private void reload(boolean force) {
        if (graphView == null) {
            return;
        }
        graphView.loadPatient(SessionManager.getInstance().getCurrentProfileId(), force);
        graphView.updateOptions();
        updateYearButtons();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        graphView = (MeasurementGraphViewBase) findViewById(R.id.MeasurementGraphView);

        decreaseButton = (ImageView) findViewById(R.id.YearsDecrease);
        if (decreaseButton != null) {
            RecordIconFactory.setStatefulBackground(decreaseButton, R.drawable.icon_minus_white, false, 28);
            decreaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    graphView.decreaseNumberYears();
                    updateYearButtons();
                }
            });
        }

        increaseButton = (ImageView) findViewById(R.id.YearsIncrease);
        if (increaseButton != null) {
            RecordIconFactory.setStatefulBackground(increaseButton, R.drawable.icon_plus_white, false, 28);
            increaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    graphView.increaseNumberYears();
                    updateYearButtons();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        reload(false);
    }

    @Override
    public void onDataChanged(Long id, EntryCategory category) {
        if (category == EntryCategory.Measurement) {
            reload(false);
        }
    }

    @Override
    public void onRefresh() {
        reload(true);
    }

    @Override
    public void onProfileChanged(NoteEntry profile) {
        reload(true);
    }

    @Override
    public void onReset() {
        reload(true);
    }
}
