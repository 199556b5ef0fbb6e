/*
 * Builds list rows for temperature readings. buildGroup collects a composite's children, or the
 * single entry, without adjusting them or summing anything. bindSummary first lets the base class
 * bind the row, then appends one text line per reading to DataPanel. Both decorate methods discard
 * their text and return an empty string.
 */
package app.ui.factory;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.activity.BaseActivity;
import app.entry.CompositeEntry;
import app.entry.Entry;
import app.entry.EntryCategory;
import app.entry.TemperatureEntry;
import app.temperature.TemperatureLevels;
import app.ui.icons.ThemeManager;
import app.util2.TextFormatter;
import app.util2.UnitSettings;

import fensano.application.nursing.R;

/**
 * Temperature rows have no left or right sums. Each reading adds a data line with its level and
 * its value in the display unit, colored by level.
 */
public class TemperatureListItemBuilder extends ListItemBuilder {

    public TemperatureListItemBuilder(BaseActivity activity) {
        super(EntryCategory.Temperature, activity);
    }

    @Override
    protected SectionData buildGroup(Entry entry, boolean group, boolean showTimeUnits) {
        SectionData data = new SectionData();
        List<Entry> list = new ArrayList<Entry>();
        // we have a single parent
        if (entry instanceof CompositeEntry) {
            // sortChildren orders the composite's children, while a plain entry becomes a one-item
            // list.
            list = sortChildren((CompositeEntry) entry);
        } else {
            list.add(entry);
        }
        data.entries = list;
        // Each entry goes into items as it is; unlike the sleep and pumping builders, this builder
        // makes no DateAdjuster step and no side sums.
        for (int i = 0; i < list.size(); i++) {
            data.items.add(list.get(i));
        }
        return data;
    }

    @Override
    protected void bindSummary(View itemView, final Entry entry, List<Entry> entries, int leftDuration, int rightDuration, double amount, double tickets, Map<EntryKey, Double> factors) {
        // The base binding runs first, so the shared parts of the row are set before the reading
        // lines are added.
        super.bindSummary(itemView, entry, entries, leftDuration, rightDuration, amount, tickets, factors);

        ViewGroup panelView = (ViewGroup) itemView.findViewById(R.id.DataPanel);
        for (Entry current : entries) {
            // Entries of other types are skipped, so a mixed list shows only its readings.
            if (!(current instanceof TemperatureEntry))
                continue;
            // Levels and colors are judged on the stored Celsius value.
            double celsius = ((TemperatureEntry) current).getValue();
            // Each reading gets its own inflated line, which is appended to the panel; this method
            // does not clear the panel first.
            View v = ThemeManager.getInstance().inflateLayout(R.layout.part_listitem_text, panelView, false);
            panelView.addView(v);

            TextView textView = (TextView) v.findViewById(R.id.Text);
            textView.setText(TemperatureLevels.labelFor(celsius));
            textView = (TextView) v.findViewById(R.id.Unit);
            // Only the shown text is converted to the display unit, with one decimal; the label
            // and color still use the Celsius value.
            textView.setText(TextFormatter.getOneDecimalFormat().format(UnitSettings.getInstance().toDisplayTemperatureNullable(celsius))
                    + " " + UnitSettings.getInstance().getTemperatureLabel());
            textView.setTextColor(TemperatureLevels.colorFor(celsius));
            // Reading lines have no time of their own, so the Time view is removed from the
            // layout.
            v.findViewById(R.id.Time).setVisibility(View.GONE);
        }
    }

    @Override
    protected String decorateLeft(String s) {
        // Temperatures have no left or right sums, so any sum text is replaced by an empty string.
        return "";
    }

    @Override
    protected String decorateRight(String s) {
        return "";
    }
}
