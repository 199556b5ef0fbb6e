package fensano.application.nursing.activities;

import android.view.View;
import android.widget.ImageView;

import fensano.application.nursing.R;
import fensano.application.nursing.view.graphview.TimelineView;

import app.base.ButtonBaseActivity;
import app.entry.EntryCategory;
import app.entry.NoteEntry;
import app.ui.icons.RecordIconFactory;

/**
 * Nursing history.
 */
public class TimelineActivity extends ButtonBaseActivity {

    /**
     * Width of the view before the first zoom; -1 until it is known.
     */
    private int lastWidth   = -1;

    /**
     * Remember zoom level.
     */
    private int zoomLevel   = 1;

    /**
     * Update zoom buttons.
     */
    private void updateZoomButtons(ImageView zoomInButton, ImageView zoomOutButton, int currentZoomLevel) {
        // Zoom levels run from 1 to 3. Each end disables the button that would leave the range.
        if (currentZoomLevel == 1) {
            zoomInButton.setEnabled(true);
            zoomOutButton.setEnabled(false);
        }
        else if (currentZoomLevel == 3) {
            zoomInButton.setEnabled(false);
            zoomOutButton.setEnabled(true);
        }
        else {
            zoomInButton.setEnabled(true);
            zoomOutButton.setEnabled(true);
        }
    }

    /**
     * Set zoom level.
     *
     * @param graphView         timeline view
     * @param deltaZoomLevel    change zoom level
     * @param zoomInButton      zoom-in button
     * @param zoomOutButton     zoom-out button
     */
    private void zoom(TimelineView graphView, int deltaZoomLevel, final ImageView zoomInButton, final ImageView zoomOutButton) {
        // use width before zoom
        if (lastWidth < 0) {
            // The width is captured once, on the first zoom, and is the base for every level. With
            // a base of 1200, level 2 gives 2400 and level 3 gives 3600.
            lastWidth = graphView.getWidth();
        }

        // new zoom level and resulting width
        int newZoomLevel = zoomLevel + deltaZoomLevel;
        // newWidth is lastWidth times newZoomLevel.
        int newWidth = lastWidth * newZoomLevel;

        // don't zoom beyond the maximum width
        if ((newZoomLevel == 3) && (newWidth > 4000)) {
            // Level 3 is refused above 4000. With a base of 1500 it would be 4500, so the view
            // stays at level 2 and only zoom-in is disabled.
            zoomInButton.setEnabled(false);
            return;
        }
        graphView.setViewWidth(newWidth, newZoomLevel);
        // The level is stored only after the new width is applied.
        zoomLevel = newZoomLevel;
        updateZoomButtons(zoomInButton, zoomOutButton, newZoomLevel);
    }

    @Override
    public void onDataChanged(Long baseEntry, EntryCategory entryMainType) {
        // reload the timeline
        TimelineView graphView = (TimelineView) findViewById(R.id.NursingGraphView);
        if (graphView != null) {
            // All change callbacks reload the same way. The null check covers a page without the
            // graph view.
            graphView.reload();
        }
    }

    @Override
    public void onRefresh() {
        TimelineView graphView = (TimelineView) findViewById(R.id.NursingGraphView);
        if (graphView != null) {
            graphView.reload();
        }
    }

    @Override
    public void onProfileChanged(NoteEntry newProfile) {
        TimelineView graphView = (TimelineView) findViewById(R.id.NursingGraphView);
        if (graphView != null) {
            graphView.reload();
        }
    }

    @Override
    public void onReset() {
        TimelineView graphView = (TimelineView) findViewById(R.id.NursingGraphView);
        if (graphView != null) {
            graphView.reload();
        }
    }

    @Override
    protected int getPageId() {
        return R.layout.page_graph;
    }

    @Override
    public void onStart() {
        super.onStart();

        // graph element
        final TimelineView graphView = (TimelineView) findViewById(R.id.NursingGraphView);

        // zoom buttons
        final ImageView zoomInButton = (ImageView) findViewById(R.id.ZoomIn);
        // Both zoom buttons get stateful backgrounds, so their enabled state is visible.
        RecordIconFactory.setStatefulBackground(zoomInButton, R.drawable.icon_plus_white, false, 28);
        final ImageView zoomOutButton = (ImageView) findViewById(R.id.ZoomOut);
        RecordIconFactory.setStatefulBackground(zoomOutButton, R.drawable.icon_minus_white, false, 28);

        zoomOutButton.setEnabled(false);
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // not beyond max zoom level
                if (zoomLevel == 3) {
                    // Guard in addition to the disabled button.
                    return;
                }
                // zoom in
                zoom(graphView, 1, zoomInButton, zoomOutButton);
            }
        });

        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // not below minimum
                if (zoomLevel == 1) {
                    // Guard in addition to the disabled button.
                    return;
                }
                // zoom out
                zoom(graphView, -1, zoomInButton, zoomOutButton);
            }
        });

        // Each start sets the stored level and the view width back to level 1 and syncs the buttons to it.
        if ((lastWidth >= 0) && (zoomLevel != 1)) {
            graphView.setViewWidth(lastWidth, 1);
        }
        zoomLevel = 1;
        updateZoomButtons(zoomInButton, zoomOutButton, zoomLevel);
    }
}
