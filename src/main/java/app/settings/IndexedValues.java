/*
 * Pairs an int value with a list of Integers; the list wraps the passed array, so its size is
 * fixed.
 */
package app.settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IndexedValues {
    private int value = 0;
    private List<Integer> items = new ArrayList<>();

    public IndexedValues(int value, Integer[] items) {
        this.value = value;
        this.items = Arrays.asList(items);
    }
    public List<Integer> getItems() {
        return items;
    }
    public int getValue() { return value; }
}
