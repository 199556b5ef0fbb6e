/*
 * Groups child entries into one entry whose times, label and type checks come from the children.
 * addChild keeps the list sorted by start time through StartTimeComparator, so the first child
 * gives the start and the last child gives the end. An empty group has null start and end times
 * and zero elapsed time. The copy constructor deep-copies children through each child's copy(),
 * and getChildren returns a fresh list, so callers cannot reorder the internal one.
 */
package app.entry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CompositeEntry extends Entry {
    /**
     * Kept sorted by start time by addChild; getStartTime and getEndTime rely on that order.
     */
    private List<Entry> children = new ArrayList<>();
    private boolean expanded     = false;
    private boolean editable     = false;

    public CompositeEntry(long id, long profileRef, EntryType type) {
        super( id, profileRef, type );
    }

    @Override
    public boolean hasType(EntryType type) {
        for (Entry child: children) {
            if (child.getType() == type) {
                return true;
            }
        }
        return false;
    }

    @Override
    public long getElapsedSince(Date ref) {
        // Guards the superclass call, which reads the start or end time and would meet null on an
        // empty group.
        if (children.isEmpty()) {
            return 0;
        }
        return super.getElapsedSince(ref);
    }

    @Override
    public Date getEndTime() {
        if (children.isEmpty()) {
            return null;
        }
        // This is the end of the child that starts last, which need not be the latest end among
        // the children.
        Entry last = children.get(children.size() - 1);
        return last.getEndTime();
    }

    @Override
    public String getLabel() {
        // One line per child, each ending in a newline; no children gives an empty string.
        String res = "";
        for (Entry child: children) {
            res = res + child.getLabel() + "\n";
        }
        return res;
    }

    @Override
    public Date getStartTime() {
        if (children.isEmpty()) {
            return null;
        }
        return children.get(0).getStartTime();
    }

    public void addChild(Entry entry) {
        children.add(entry);
        // The list is re-sorted on every add, so insertion order does not matter; Collections.sort
        // is stable, so children with equal start times keep the order they were added in.
        StartTimeComparator comparator = new StartTimeComparator();
        Collections.sort(children, comparator);
    }

    public CompositeEntry(final CompositeEntry other) {
        super(other);
        for (Entry child: other.children) {
            // Each child is copied through its own copy(), so changes to the copy's children do
            // not reach the original.
            children.add(child.copy());
        }
        expanded = other.expanded;
        editable = other.editable;
    }

    @Override
    public String serialize() {
        return "";
    }

    @Override
    public Entry copy() {
        return new CompositeEntry(this);
    }

    @Override
    public long getAmount() {
        return getId();
    }

    public List<Entry> getChildren() {
        return new ArrayList<>(children);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
