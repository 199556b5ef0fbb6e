/*
 * Identifies a list entry by its id and type, so expanded rows can be matched across reloads
 * without relying on object identity.
 */
package app.adapter;

import app.entry.CompositeEntry;
import app.entry.EntryType;

public class ItemKey {

    private EntryType itemType = null;
    private long itemId = -1;

    public ItemKey(CompositeEntry entry) {
        this.itemId = entry.getId();
        this.itemType = entry.getType();
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof ItemKey)) {
            return false;
        }
        ItemKey otherKey = (ItemKey) object;
        // Types are compared by reference, which matches equal enum constants.
        return otherKey.itemId == itemId && otherKey.itemType == itemType;
    }

    @Override
    public int hashCode() {
        // Keys that are equal share id and type, so they build the same string and hash alike; id
        // 42 with type code c hashes as the string "42" followed by c.
        return ("" + itemId + itemType.getCode()).hashCode();
    }

    public String toString() {
        return "" + itemType.getCode() + " - " + itemId;
    }

}
