/*
 * Panel that rebuilds its graph on each refresh: the base refresh clears the container, then a new
 * DailyGraphView is added and given the selection stored by setData.
 */
package app.statistics;

import android.view.View;
import android.view.ViewGroup;

public class StatisticGraphPanel extends StatisticPanel {
    @Override
    public void refresh() {
        // clear the panel first
        super.refresh();

        BaseStatisticView graphView = new DailyGraphView(rootView.getContext());

        ViewGroup group = getPanelView();
        group.addView(graphView);

        // Passes whatever setData last stored; both may still be null.
        graphView.setData(this.selectedStatistic, this.values);
    }

    public StatisticGraphPanel(View viewRoot) {
        super(viewRoot);
    }
}
