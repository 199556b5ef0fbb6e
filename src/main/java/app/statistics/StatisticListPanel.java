/*
 * Panel showing the statistics in a list; unlike the base class, setData forwards the selection to
 * its StatisticValueAdapter instead of storing it, and refresh re-attaches that adapter after the
 * base clear.
 */
package app.statistics;

import android.view.View;
import android.widget.ListView;

import app.settings2.SummationResult;

import java.util.ArrayList;
import java.util.List;

public class StatisticListPanel extends StatisticPanel {
    private SummationResult stat = null;
    private List<SummationResult> statList = new ArrayList<>();
    private StatisticValueAdapter adapter = null;


    @Override
    public void refresh() {
        // clear the panel first
        super.refresh();

        ListView listView = getListView();

        // The base clear sets the list's adapter to null, so it must be set again on each refresh.
        listView.setAdapter(this.adapter);
        adapter.notifyDataSetInvalidated();
    }

    @Override
    public void setData(SummationResult selected, List<SummationResult> values) {
        // The adapter is created in the constructor, so this is non-null after construction.
        if (adapter != null) {
            adapter.setStatistic(selected, values);
        }
    }

    public StatisticListPanel(View viewRoot) {
        super(viewRoot);

        adapter = new StatisticValueAdapter();
    }
}
