/*
 * Shows a checkbox list built from the statistics registry in DayGraphSettings; the adapter is
 * attached to the list first and then loaded and sorted.
 */
package fensano.application.nursing.view.daygraph;

import android.os.Bundle;
import android.widget.ListView;

import app.base.DbActivity;
import app.statistics.CheckboxListAdapter;

import fensano.application.nursing.R;

public class DayGraphChangeVisibilityActivity extends DbActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.value_selection);
        // List View:
        ListView listView = (ListView) findViewById(R.id.ListView);
        CheckboxListAdapter adapter = new CheckboxListAdapter(DayGraphSettings.getInstance().getStats());
        listView.setAdapter(adapter);
        adapter.loadAndSort();
    }

    @Override
    public boolean isFullscreen() {
        return true;
    }
}
