/*
 * Shows temperature readings by day. Child rows are built from each entry alone. The day header
 * shows the average of the day's readings with their count, and a day-of-month icon colored by
 * that average.
 */
package app.overview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.adapter.ItemViewHolder;
import app.entry.CompositeEntry;
import app.entry.EntryCategory;
import app.entry.TemperatureEntry;
import app.temperature.TemperatureLevels;
import app.ui.factory.TemperatureListItemBuilder;
import app.ui.icons.RecordIconFactory;
import app.ui.icons.ThemeManager;
import app.util2.UiUtils;
import app.util2.TextFormatter;
import app.util2.UnitSettings;

import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener.SessionType;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TemperatureOverviewAdapter extends BaseOverviewAdapter {

    public TemperatureOverviewAdapter(BaseActivity activity) {
        super(activity, new TemperatureListItemBuilder(activity), SessionType.Temperature, EntryCategory.Temperature);
    }

    @Override
    protected ItemViewHolder createChildView(List<CompositeEntry> items, CompositeEntry e,
                                             CompositeEntry next, int position, ViewGroup parent, Boolean showDate) {
        // Ignores items, next, position and showDate, so a temperature row depends only on its
        // entry.
        ItemViewHolder holder = provider.createGroupItem(parent, e, null, null, false, false, false, false, false);
        return holder;
    }

    @Override
    public View getGroupView(int itemPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Date date = getDates().get(itemPosition);

        View layout = ThemeManager.getInstance().inflateLayout(R.layout.listitem_overview, parent, false);
        UiUtils.bindDateCell(null, date, layout, false);

        // Summation
        ViewGroup rootView = layout.findViewById(R.id.SummationPanel);

        List<CompositeEntry> items = getDayItemsAt(itemPosition);

        // Parses temperature entries and show average and count
        double sum = 0;
        // Each composite is read as its first child, cast to TemperatureEntry. With no items the
        // division gives 0.0/0.0, which is NaN.
        for (CompositeEntry item : items) {
            sum += ((TemperatureEntry) item.getChildren().get(0)).getValue();
        }
        double avg = sum / (double) items.size();
        // Only the displayed text uses the converted value; the icon color below is chosen from
        // the unconverted average.
        double displayAvg = UnitSettings.getInstance().toDisplayTemperatureNullable(avg);

        View sectionView = ThemeManager.getInstance().inflateLayout(R.layout.part_overview_summation_temperature, parent, false);
        String text = sectionView.getResources().getString(R.string.label_temperature_overview);
        // The plural label is used for two or more readings; for example, three readings use the
        // plural text with {count} replaced by "3".
        if (items.size() > 1) text = sectionView.getResources().getString(R.string.label_temperature_overview_pl);

        text = text.replace("{temperature}", TextFormatter.getOneDecimalFormat().format(displayAvg));
        text = text.replace("{count}", "" + items.size());

        ((TextView) sectionView.findViewById(R.id.TextView)).setText(text);
        rootView.addView(sectionView);

        // Date cell, draw single label with numeric day of month
        Calendar calendar = Calendar.getInstance();
        // The icon shows the day of the month, so a date on the 5th shows "5", colored by the
        // level of the raw average.
        calendar.setTime(date);
        ImageView icon = layout.findViewById(R.id.DatePanel).findViewById(R.id.Icon);
        RecordIconFactory.setSingleLabel(true, icon, Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)), TemperatureLevels.colorFor(avg));

        return layout;
    }
}
