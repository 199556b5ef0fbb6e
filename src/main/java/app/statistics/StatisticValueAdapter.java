/*
 * Adapter with one row per visible day graph entry, each row pairing the entry name with a
 * StatisticValueView. setStatistic rebuilds the entry list from the given result's registry, sorts
 * it with SettingsItemComparator and invalidates the list; getView then gives each row the same
 * result and result list plus its own entry.
 */
package app.statistics;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.statistic.DataEntry;
import app.settings2.SummationResult;
import app.ui.icons.ThemeManager;

import fensano.application.nursing.R;
import fensano.application.nursing.view.daygraph.DayGraphSettings;
import fensano.application.nursing.view.daygraph.StatisticValueView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatisticValueAdapter extends BaseAdapter {
    private List<DataEntry> values = new ArrayList<>();
    private SummationResult selected = null;
    private List<SummationResult> selectedList = new ArrayList<>();

    public void setStatistic(SummationResult stat, List<SummationResult> statList) {
        // accept the new statistic
        List<DataEntry> regs = DayGraphSettings.getInstance().getEntries();
        // The existing list is cleared and refilled, so entries hidden since the last call drop
        // out.
        values.clear();

        for(DataEntry r : regs) {
            // Visibility is read from the registry of the new result; stat must not be null.
            if (stat.getRegistry().isVisible(r.getKey())) {
                values.add(r);
            }
        }

        Collections.sort(values, new SettingsItemComparator(stat.getRegistry()));

        this.selected = stat;
        this.selectedList = statList;

        // Invalidates rather than just notifying a change, so every row is rebuilt.
        notifyDataSetInvalidated();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is ignored.
        ViewGroup main = (ViewGroup) ThemeManager.getInstance().inflateLayout(R.layout.listitem_statistic_value_view, parent, false);

        DataEntry r = values.get(position);

        TextView textView = (TextView) main.findViewById(R.id.TextView);

        // The label is set only when the layout has this TextView.
        if (textView != null) {
            // set the label
            String label = r.getName();

            // show the correct item
            textView.setText(label);
        }

        StatisticValueView view = (StatisticValueView) main.findViewById(R.id.StatisticView);
        // Every row gets the whole selection; setGroup then picks which entry the row shows.
        view.setData(selected, this.selectedList);
        view.setGroup(r);

        return main;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Object getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
