/*
 * Adapter for a searchable list of strings that keeps two lists: itemList, the full set loaded by
 * reloadItems, and displayedList, the sorted subset produced by the filter and used by getCount,
 * getItem and getView. MODE_DEFAULT loads recent names for the entry type from FoodStore;
 * MODE_SEARCH loads the keys of the comments in the base database for the type's category. The
 * listener is told the full list after each reload and after an empty search, and the filtered
 * list otherwise. Nothing is displayed until a filter pass has published its results.
 */
package app.list;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import app.data.DatabaseRegistry;
import app.data2.CompositeStore;
import app.data2.FoodStore;
import app.entry.EntryType;
import app.entry.Identity;
import app.util2.UiUtils;

import fensano.application.nursing.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class SearchableListAdapter extends ArrayAdapter<String> {
    /**
     * Volatile because performFiltering reads it on the filter's worker thread while reloadItems
     * may replace it from the calling thread; the reference is swapped, never modified in place
     * after publishing.
     */
    private volatile List<String> itemList = new ArrayList<>();
    /**
     * Written only in publishResults; empty until the first filter pass, so getCount is zero right
     * after construction.
     */
    private String[] displayedList = new String[0];

    private OnItemsFilteredListener listener;

    /**
     * Fixed at construction; reloadItems branches on it each time.
     */
    private final int mode; // one of MODE_DEFAULT, MODE_SELECTED or MODE_SEARCH

    public static int MODE_DEFAULT = 0;
    public static int MODE_SELECTED = 1;
    public static int MODE_SEARCH = 2;
    private Activity activity;
    private EntryType source;

    public SearchableListAdapter(Activity activity, EntryType type, int mode, String searchText, OnItemsFilteredListener listener) {
        super(activity, R.layout.dialog_about);

        this.activity = activity;
        this.listener = listener;
        this.mode = mode;
        this.source = type;

        reloadItems();
    }

    public void reloadItems() {
        // MODE_SELECTED matches neither branch, so itemList keeps its current contents, which is
        // the empty initial list for a new adapter.
        if (mode == MODE_DEFAULT) {
            itemList = FoodStore.getInstance().getRecentNames(source);
        }
        else if (mode == MODE_SEARCH) {
            DatabaseRegistry registry = DatabaseRegistry.getInstance();
            // The entry type's category picks which base database the keys come from.
            CompositeStore database = registry.getBaseDatabase(source.getCategory());

            List<Identity> items = database.getComments(true);

            // Builds a new list and swaps it in, so a filter pass still iterating the previous
            // list keeps a stable copy.
            List<String> newList = new ArrayList<>();
            for (Identity item : items) {
                newList.add(item.getKey());
            }
            itemList = newList;
        }
        // Reports a fresh array of the full list; displayedList is not touched here and changes
        // only after the next filter pass.
        listener.onFiltered(itemList.toArray(new String[0]));
    }

    public void setSource(EntryType type) {
        this.source = type;
        // Reloads at once so the listener sees the list for the new type.
        reloadItems();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new TextView is built for every call; convertView is ignored.
        TextView result = new TextView(activity);

        result.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        result.setMinHeight(UiUtils.dpToPx(36));
        result.setText(displayedList[position]);

        result.setGravity(Gravity.CENTER_VERTICAL);
        result.setMaxLines(1000);
        result.setPadding(UiUtils.dpToPx(4), 0, UiUtils.dpToPx(4), 0);

        return result;
    }

    @Override
    public String getItem(int position) {
        return displayedList[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in displayedList, so they change whenever the filter result changes.
        return position;
    }

    @Override
    public int getCount() {
        return displayedList.length;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence filter) {
                FilterResults result = new FilterResults();

                // A null filter leaves values null and count zero, which publishResults treats as
                // no match and clears the displayed list.
                if (filter != null) {
                    List<String> outList = new ArrayList<>();

                    for (String iter : itemList) {
                        // Case-insensitive substring test; an empty filter string is contained in
                        // every item, so the whole itemList passes.
                        if (iter.toLowerCase().contains(filter.toString().toLowerCase())) {
                            outList.add(iter);
                        }
                    }
                    final String searchString = filter.toString().toLowerCase();

                    String[] array = outList.toArray(new String[0]);
                    // apply sorting: prefix matches first, then contains matches
                    final Comparator<String> comparator = new Comparator<String>() {
                        @Override
                        public int compare(String s1, String s2) {
                            final boolean prefix1 = s1.toLowerCase().startsWith(searchString);
                            final boolean prefix2 = s2.toLowerCase().startsWith(searchString);

                            // s1 prefix match is preferred over non-prefix match
                            if (prefix1 && !prefix2) {
                                return -1;
                            }
                            // s2 prefix match is preferred over non-prefix match
                            else if (!prefix1 && prefix2) {
                                return 1;
                            }

                            // otherwise both match the same way, so compare using string compare
                            return s1.compareTo(s2);
                        }
                    };

                    Arrays.sort(array, comparator);

                    result.values = array;
                    result.count = array.length;
                }

                return result;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // With no matches the list is emptied and the view invalidated instead of just
                // notified of a change.
                if (filterResults != null && filterResults.count > 0) {
                    displayedList = (String[]) filterResults.values;
                    notifyDataSetChanged();
                }
                else {
                    displayedList = new String[0];
                    notifyDataSetInvalidated();
                }

                // without a search text, report the full list
                if (charSequence == null || charSequence.length() == 0) {
                    listener.onFiltered(itemList.toArray(new String[0]));
                }
                else {
                    listener.onFiltered(displayedList);
                }
            }
        };
    }
}
