/*
 * Adds per-type int counts and a list of types to the entry bundle. The counts map is handed out
 * directly, while the item list is returned as a fresh list.
 */
package app.datahandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.entry.EventType2;

public class FoodBundle extends EntryBundle {

    private Map<EventType2, Integer> counts = new HashMap<>();
    private List<EventType2> items = new ArrayList<>();

    public Map<EventType2, Integer> getCounts() {
        return counts;
    }

    public List<EventType2> getItems() {
        return new ArrayList<>(items);
    }

    public void setCounts(Map<EventType2, Integer> counts) {
        this.counts = counts;
    }

    public void setItems(List<EventType2> items) {
        this.items = items;
    }

}
