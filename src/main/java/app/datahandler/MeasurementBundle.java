/*
 * Adds a list of entries to the bundle. Unlike the food bundles' item getters, this getter returns
 * the stored list itself.
 */
package app.datahandler;

import java.util.ArrayList;
import java.util.List;

public class MeasurementBundle extends EntryBundle {

    private List<app.entry.Entry> items = new ArrayList<>();

    public List<app.entry.Entry> getItems() {
        return items;
    }

    public void setItems(List<app.entry.Entry> items) {
        this.items = items;
    }
}
