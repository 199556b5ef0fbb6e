/*
 * Supplies one row per date of temperature data for the current profile, each showing a day graph
 * and the formatted date. The date list starts empty, so nothing shows until refresh loads it from
 * the TemperatureRepository. refresh also drops cached entries and notifies the attached view.
 * Entries for a date are fetched when its row is first shown and kept in a map until the next
 * refresh, so rows scrolled back into view do not query again.
 */
package app.temperature;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;
import fensano.application.nursing.view.temperature.TemperatureDayView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.data.DatabaseRegistry;
import app.data2.TemperatureRepository;
import app.entry.Entry;
import app.entry.EntryCategory;
import app.ui.icons.ThemeManager;
import app.util2.DateHelper;

public class TemperatureDayAdapter extends BaseAdapter {

    final TemperatureRepository temperatureFeature;

    private Map<Date, List<Entry>> entriesByDate = new HashMap<>();
    private List<Date> dates = new ArrayList<>();

    public TemperatureDayAdapter() {
        // The registry's database for the Temperature category is cast to TemperatureRepository;
        // any other type would throw ClassCastException here.
        temperatureFeature = (TemperatureRepository) DatabaseRegistry.getInstance().getEntryDatabase(EntryCategory.Temperature);
    }

    protected List<Entry> getEntriesForDate(Date date) {
        if(!entriesByDate.containsKey(date)) {
            // The result is stored whatever it is, including an empty list, so each date is
            // fetched only once between refreshes.
            List<Entry> entries = temperatureFeature.getAfter(SessionManager.getInstance().getCurrentProfileId(), date);
            entriesByDate.put(date, entries);
        }
        return entriesByDate.get(date);
    }

    public void refresh() {
        // Cleared together with the dates because both are read for whichever profile is current
        // at the time.
        entriesByDate.clear();
        dates = temperatureFeature.getDates(SessionManager.getInstance().getCurrentProfileId());
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int i) {
        if (i < dates.size()) {
            return dates.get(i);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they change whenever the date list changes; hasStableIds reports
        // false to match.
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (i >= dates.size()) {
            return null;
        }

        // A new row is inflated on every call; the passed view is not reused.
        View row = ThemeManager.getInstance().inflateLayout(R.layout.page_temperature_day_graph, viewGroup, false);

        Date date = dates.get(i);
        TemperatureDayView dayView = (TemperatureDayView)row.findViewById(R.id.TemperatureView);
        dayView.setEntries(getEntriesForDate(date));

        TextView dateView = (TextView)row.findViewById(R.id.DateView);
        dateView.setText(DateHelper.getInstance().formatDate(date));

        return row;
    }

    @Override
    public int getCount() {
        return dates.size();
    }
}
