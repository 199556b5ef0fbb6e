/*
 * Adds a list of event types to the entry bundle, returned as a fresh list on each read.
 */
package app.datahandler;

import java.util.ArrayList;
import java.util.List;

import app.entry.EventType2;

public class FoodItemBundle extends EntryBundle {

    private List<EventType2> items = new ArrayList<>();

    public List<EventType2> getItems() {
        return new ArrayList<>(items);
    }

    public void setItems(List<EventType2> items) {
        this.items = items;
    }

}
