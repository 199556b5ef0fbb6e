/*
 * Callback fired with each single entry after it is added to or removed from the selection.
 */
package selection;

import app.entry.Entry;

public interface SelectionListener {
    void onItemDeselected(Entry entry);

    void onItemSelected(Entry entry);
}
