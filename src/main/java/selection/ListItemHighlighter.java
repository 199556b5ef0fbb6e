/*
 * Marks list row views with a lookup key made from an entry's type and id, plus a plain Integer
 * tag of 1 for selected or 0 for unselected. It then finds the row for an entry among the
 * ListView's attached children and plays a flip animation between the normal icon and the selected
 * icon. The lookup checks the top-level rows first and then searches inside each row.
 * animateDeselect runs the flip in reverse and picks the row background from the Integer tag.
 */
package selection;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import app.adapter.ItemViewHolder;
import app.entry.Entry;
import app.ui.factory.FlipAnimation;
import app.util2.UiUtils;

import fensano.application.nursing.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListItemHighlighter {

    private final ListView listView;
    /**
     * These values are stored as the view's untyped tag, separate from the R.id.Key tag.
     * animateDeselect compares against selectedTag to choose a background.
     */
    private static int selectedTag = 1;
    private static int unselectedTag = 0;

    public ListItemHighlighter(ListView listView) {
        this.listView = listView;
    }

    /**
     * A view that was never tagged returns null here, and equals(null) is false, so untagged views
     * never match; itemKey itself must be non-null.
     */
    private boolean hasKey(View view, String itemKey) {
        String viewKey = (String) view.getTag(R.id.Key);
        return itemKey.equals(viewKey);
    }

    /**
     * A type whose toString is T and an id of 42 give "T_42", so two entries with equal type and
     * id share one key.
     */
    public static String getItemKey(Entry item) {
        return item.getType().toString() + "_" + item.getId();
    }

    /**
     * Both tags are needed: the key lets findItemView locate the view, and the Integer tag drives
     * the background choice in animateDeselect.
     */
    public static void tagSelectedView(Entry entry, View relatedItemView) {
        relatedItemView.setTag(R.id.Key, getItemKey(entry));
        relatedItemView.setTag(selectedTag);
    }
    public static void tagUnselectedView(Entry entry, View relatedItemView) {
        relatedItemView.setTag(R.id.Key, getItemKey(entry));
        relatedItemView.setTag(unselectedTag);
    }

    /**
     * Depth-first search: returns the view itself if it carries the key, otherwise the first match
     * among its children in child order, or null when nothing below matches.
     */
    private View findViewByKey(View view, String key) {
        if(hasKey(view, key)) return view;
        if(view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for(int childPos = 0; childPos < group.getChildCount(); childPos++) {
                List<Entry> sortedItemsCopy = new ArrayList<>();
                View childFound = findViewByKey(group.getChildAt(childPos), key);
                if(childFound != null){
                    return childFound;
                }
            }
        }
        return null;
    }

    /**
     * Only rows currently attached to the ListView are searched, so a scrolled-off entry yields
     * null. The first pass matches whole rows only. The second pass also descends into each row,
     * so a nested related view tagged with the same key can be returned instead.
     */
    private View findItemView(Entry item) {
        String key = getItemKey(item);
        for (int i = 0; i < listView.getChildCount(); i++) {
            View itemView = listView.getChildAt(i);
            if (hasKey(itemView, key)) {
                return itemView;
            }
        }
        new ArrayList<>();
        for (int i = 0; i < listView.getChildCount(); i++) {
            View itemView = findViewByKey(listView.getChildAt(i), key);
            if(itemView != null) return itemView;
        }

        return null;
    }

    /**
     * The row root gets the unselected tag under its own entry's key, while each related view gets
     * the selected tag under the key of its mapped entry.
     */
    public void tagItemWithRelated(Entry item, ItemViewHolder holder) {
        tagUnselectedView(item, holder.getRootView());
        Map<Entry, View> relatedViews = holder.getViews();
        for (Entry currentItem : relatedViews.keySet()) {
            View relatedItemView = relatedViews.get(currentItem);
            tagSelectedView(currentItem, relatedItemView);
        }
    }

    /**
     * Does nothing when the row is not attached. The row layout must contain Icon, SelectedIcon
     * and IconLayout, and the animation runs on the IconLayout container.
     */
    public void animateSelect(Entry entry) {
        View itemView = findItemView(entry);
        if (itemView == null) return;
        ImageView iconImage = (ImageView) itemView.findViewById(R.id.Icon);
        ImageView selecedImage = (ImageView) itemView.findViewById(R.id.SelectedIcon);
        FlipAnimation a = new FlipAnimation(iconImage, selecedImage);
        View iconLayout = itemView.findViewById(R.id.IconLayout);
        iconLayout.startAnimation(a);
    }
    public void animateDeselect(Entry entry) {
        View itemView = findItemView(entry);
        if (itemView == null) return;
        ImageView iconImage = (ImageView) itemView.findViewById(R.id.Icon);
        ImageView selecedImage = (ImageView) itemView.findViewById(R.id.SelectedIcon);
        FlipAnimation a = new FlipAnimation(iconImage, selecedImage);
        // Reversing makes the flip go from the selected icon back to the normal icon.
        a.reverse();
        View iconLayout = itemView.findViewById(R.id.IconLayout);
        iconLayout.startAnimation(a);

        // The row must carry an Integer plain tag set by tagSelectedView or tagUnselectedView.
        // Views tagged as selected get background_list_item, and all others get
        // background_main_list_item.
        if((Integer)(itemView.getTag()) == selectedTag) {
            itemView.setBackgroundDrawable(UiUtils.getThemeDrawable(itemView.getContext(), R.attr.background_list_item));
        } else {
            itemView.setBackgroundDrawable(UiUtils.getThemeDrawable(itemView.getContext(), R.attr.background_main_list_item));
        }

    }
}
