/*
 * Holds the result a data handler builds for one profile: the composite entries in view, the
 * profile entry, a reference date, and the main, last, start and end entries. Fields start empty
 * or null and change only through the setters.
 */
package app.datahandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.data.Entry;
import app.entry.CompositeEntry;

public class EntryBundle {

    private List<CompositeEntry> entries = new ArrayList<>();
    private Entry profile = null;
    private Date date = null;
    private CompositeEntry mainEntry = null;
    private app.entry.Entry startEntry = null;
    private app.entry.Entry endEntry = null;
    private CompositeEntry lastEntry = null;

    public EntryBundle() {
    }

    public CompositeEntry getMainEntry() {
        return mainEntry;
    }

    /**
     * Returns a new list on each call, so callers can't change the stored list through it.
     * setEntries, by contrast, stores the caller's own list.
     */
    public List<CompositeEntry> getEntries() {
        return new ArrayList<>(entries);
    }

    public Date getDate() {
        return date;
    }

    public CompositeEntry getLastEntry() {
        return lastEntry;
    }

    public app.entry.Entry getStartEntry() {
        return startEntry;
    }

    public app.entry.Entry getEndEntry() {
        return endEntry;
    }

    public Entry getProfile() {
        return profile;
    }

    public void setMainEntry(CompositeEntry mainEntry) {
        this.mainEntry = mainEntry;
    }

    public void setEntries(List<CompositeEntry> entries) {
        this.entries = entries;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setLastEntry(CompositeEntry lastEntry) {
        this.lastEntry = lastEntry;
    }

    public void setStartEntry(app.entry.Entry startEntry) {
        this.startEntry = startEntry;
    }

    public void setEndEntry(app.entry.Entry endEntry) {
        this.endEntry = endEntry;
    }

    public void setProfile(Entry profile) {
        this.profile = profile;
    }

}
