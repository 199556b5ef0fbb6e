/*
 * Base for the statistic panels, holding the root view and the selection set by setData. The list
 * view and panel container are looked up by id on each call; refresh clears both, and subclasses
 * call it first before adding their own content.
 */
package app.statistics;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.settings2.SummationResult;

import fensano.application.nursing.R;

import java.util.List;

public abstract class StatisticPanel {
    protected final View rootView;
    protected SummationResult selectedStatistic;
    protected List<SummationResult> values;

    /**
     * Detaches the list adapter and removes every child of the panel container, so a refresh
     * starts from an empty panel.
     */
    public void clear() {
        ListView listView = getListView();
        listView.setAdapter(null);

        ViewGroup panel = getPanelView();
        panel.removeAllViews();
    }

    /**
     * Stores references only; nothing is redrawn until refresh.
     */
    public void setData(SummationResult selected, List<SummationResult> values) {
        this.selectedStatistic = selected;
        this.values = values;
    }

    public ListView getListView() {
        return (ListView)rootView.findViewById(R.id.StatisticListView);
    }

    public ViewGroup getPanelView() {
        return (ViewGroup)rootView.findViewById(R.id.StatisticPanelView);
    }

    public void refresh() {
        clear();
    }



    public StatisticPanel(View viewRoot) {
        this.rootView = viewRoot;
        selectedStatistic = null;
        values = null;
    }
}
