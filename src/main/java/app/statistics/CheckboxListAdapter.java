/*
 * Adapter for a checkbox list of the day graph entries, sorted by SettingsItemComparator against
 * the given registry. Each row's checkbox shows whether the registry marks the entry visible and
 * writes changes back through setVisible. The constructor does not load anything; loadAndSort must
 * be called before the list has rows.
 */
package app.statistics;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.statistic.DataEntry;
import app.settings2.SummaryRegistry;
import app.ui.icons.ThemeManager;

import fensano.application.nursing.R;
import fensano.application.nursing.view.daygraph.DayGraphSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CheckboxListAdapter extends BaseAdapter {
    private List<DataEntry> items = new ArrayList<>();
    /**
     * Serves both as the sort reference and as the store for each entry's visibility.
     */
    private final SummaryRegistry settings;

    public CheckboxListAdapter(SummaryRegistry stats) {
        this.settings = stats;
    }

    public void loadAndSort() {
        items = DayGraphSettings.getInstance().getEntries();

        // Sorts the list returned by getEntries in place.
        Collections.sort(items, new SettingsItemComparator(this.settings));
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // get item
        final DataEntry item = items.get(position);

        ThemeManager manager = ThemeManager.getInstance();

        // A new row is inflated on every call and convertView is ignored, so no listener carries
        // over from another row.
        view = manager.inflateLayout(R.layout.settings_item_checkbox, parent, false);

        // set the item name
        TextView textView = (TextView) view.findViewById(R.id.TextView);
        textView.setText(item.getName());

        // set checkbox
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.Checkbox);
        // The state is set before the listener is attached, so showing the current value does not
        // call setVisible.
        checkBox.setChecked(this.settings.isVisible(item.getKey()));

        // save visibility status when changed
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                settings.setVisible(item, b);
            }
        });

        return view;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
