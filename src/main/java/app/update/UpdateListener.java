package app.update;

import app.adapter.BaseListAdapter;
import app.data.Entry;

/**
 * Callbacks for the updating state, for changed entries and for changed list cells.
 */
public interface UpdateListener {
    void onUpdatingChanged(boolean loading);
    void onRecordUpdated(Entry r);
    void onCellUpdated(BaseListAdapter adapter, Entry r, int absPosition);
}
