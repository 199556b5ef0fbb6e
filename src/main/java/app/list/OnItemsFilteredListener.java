package app.list;

/**
 * Receives the unfiltered list after a load or an empty search, otherwise the current matches.
 */
public interface OnItemsFilteredListener {
    void onFiltered(String[] filteredList);
}
