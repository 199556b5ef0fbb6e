/*
 * Supplies a two-row list that shows the start and stop time of one RangeEntry, each as a label
 * and a formatted value. getView builds each row through createRowView; the compact flag picks
 * date-and-time or date-only formatting.
 */
package app.nursing.home;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fensano.application.nursing.R;

import app.activity.BaseActivity;
import app.entry.RangeEntry;
import app.list.ListAdapterBase;
import app.ui.icons.ThemeManager;
import app.util2.DateHelper;
import app.util2.UiUtils;

public class StartStopAdapter extends ListAdapterBase {

	protected BaseActivity context;
	protected RangeEntry interval;
	/**
	 * True formats values with date and time, false with the date only.
	 */
	protected boolean compact = false;
	
	public StartStopAdapter(BaseActivity context, RangeEntry interval, boolean compact) {
		this.context = context;
		this.interval = interval;
		this.compact = compact;
	}

	/**
	 * Row 0 shows the start and row 1 the end of the interval; any other position returns null,
	 * which getCount keeps from being requested.
	 */
	protected View createRowView(Resources res, int position, int rowHeight, ViewGroup parent) {
		ThemeManager inflater = ThemeManager.getInstance();
		View result = inflater.inflateLayout(R.layout.listitem_edit_text, parent, false);
		
		TextView labelTextView = (TextView) result.findViewById(R.id.Label);
		TextView valueTextView = (TextView) result.findViewById(R.id.Value);
		
		switch(position) {
		case 0:
			labelTextView.setText(res.getString(R.string.label_start) + ":");
			labelTextView.setMinHeight(rowHeight);
			if (compact) {
				valueTextView.setText(DateHelper.getInstance().formatDateTime(interval.getStartTime()));
			}
			else {
				valueTextView.setText(DateHelper.getInstance().formatDate(interval.getStartTime()));
			}
			valueTextView.setMinHeight(rowHeight);
			return result;
		case 1:
			labelTextView.setText(res.getString(R.string.label_stop) + ":");
			labelTextView.setMinHeight(rowHeight);
			if (compact) {
				valueTextView.setText(DateHelper.getInstance().formatDateTime(interval.getEndTime()));
			}
			else {
				valueTextView.setText(DateHelper.getInstance().formatDate(interval.getEndTime()));
			}
			valueTextView.setMinHeight(rowHeight);
			return result;
		}
		return null;
	}
	
	@Override
	public int getCount() {
		// Fixed at two rows, start and stop, matching the cases handled in createRowView.
		return 2;
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Each call inflates a new row without reusing convertView; both row views get a minimum
	 * height of 40dp.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Resources res = context.getResources();
		int rowHeight = UiUtils.dpToPx(40.0);
		
		return createRowView(res, position, rowHeight, parent);
	}

}
