/*
 * Holds the app's one selection, created lazily, as two sets: plain entries and composite groups.
 * select and deselect keep the groups in step with their children. Selecting the last unselected
 * child of a composite also selects the composite, and deselecting a child also deselects a
 * selected parent composite. Every change notifies the single SelectionListener with that entry,
 * then every SelectionChangeListener. populateActionButtons rebuilds an action panel from the
 * current selection, and most of its click handlers read the selection again when clicked.
 */
package selection;

import android.view.View;
import android.widget.LinearLayout;

import app.activity.BaseActivity;
import app.billing.BillingFeature;
import app.billing.LicenseManager;
import app.data.DatabaseRegistry;
import app.data2.CompositeStore;
import app.entry.CompositeEntry;
import app.entry.Entry;
import app.entry.EntryCategory;
import app.entry.EntryType;
import app.ui.icons.ThemeManager;

import fensano.application.nursing.R;
import fensano.application.nursing.actions.DeleteEntriesActivity;
import fensano.application.nursing.actions.NewCommentActivity;
import fensano.application.nursing.activities.edit.EditEntryActivity;
import fensano.application.nursing.billing.UpgradeCommentActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class SelectionManager {

    private static SelectionManager instance;
    /**
     * Non-composite entries go in selected and CompositeEntry instances go in selectedGroups, and
     * isSelected routes by the same instanceof test. Both sets rely on Entry equality and hashing.
     */
    private Set<Entry> selected = new HashSet<>();
    private Set<CompositeEntry> selectedGroups = new HashSet<>();
    private Set<SelectionChangeListener> listeners = new HashSet<>();
    private SelectionListener listener = null;

    private SelectionManager() {
    }

    public static SelectionManager getInstance() {
        if (instance == null) {
            instance = new SelectionManager();
        }
        return instance;
    }

    /**
     * Clearing the panel first lets the method be called again after every selection change
     * without stacking icons. The category set holds the distinct categories of the selected
     * entries; it is empty when nothing is selected.
     */
    public void populateActionButtons(final BaseActivity activity, LinearLayout actionPanel) {
        actionPanel.removeAllViews();
        Set<EntryCategory> types = new HashSet<>();
        for (Entry entry : selected) {
            types.add(entry.getType().getCategory());
        }
        // A selection made only of Measurement entries gets only edit (if exactly one) and delete.
        // An empty selection has zero categories and falls through.
        if (types.size() == 1 && types.iterator().next() == EntryCategory.Measurement) {
            addSingleItemButtons(activity, actionPanel);
            return;
        }

        boolean onlyOneItem = selected.size() == 1;

        // Several entries of one category other than Measurement and Event are grouped by
        // getAmount, which the code passes to loadComposite as a composite id. For example,
        // amounts 7, 7, 7 give ids {7}, so onlyOneItem becomes true and edit/comment appear.
        // Amounts 7 and 9 give two ids, which adds the merge button.
        if (types.size() == 1 && types.iterator().next() != EntryCategory.Measurement && types.iterator().next() != EntryCategory.Event && selected.size() > 1) {
            // collect the composites of the selected entries
            Entry first = null;
            Set<Long> ids = new HashSet<>();
            for (Entry entry : selected) {
                if (first == null) first = entry;
                ids.add(entry.getAmount());
            }
            onlyOneItem = ids.size() == 1;
            // Every selected entry here has the same category, so the first entry's category picks
            // the right store.
            final CompositeStore store = DatabaseRegistry.getInstance().getBaseDatabase(first.getType().getCategory());
            final Set<Long> finalIds = ids;

            if(finalIds.size() > 1){
                // merge the composites
                ThemeManager.addIcon(actionPanel, R.drawable.ic_action_merge_dark, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The selection is cleared before the merge so the panel no longer refers
                        // to entries being merged.
                        clearSelection();
                        store.mergeComposites(finalIds);
                    }
                });
            }
        }
        // A single entry whose composite has more than one child gets a split button, which clears
        // the selection and calls duplicateEntry with the entry's id and type.
        if (selected.size() == 1) {
            final Entry single = selected.iterator().next();
            final CompositeStore store = DatabaseRegistry.getInstance().getBaseDatabase(single.getType().getCategory());
            CompositeEntry composite = store.loadComposite(single.getAmount());
            if (composite != null && composite.getChildren().size() > 1) {
                ThemeManager.addIcon(actionPanel, R.drawable.ic_action_split_dark, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearSelection();
                        store.duplicateEntry(single.getId(), single.getType());
                    }
                });
            }
        }
        if (onlyOneItem) {
            ThemeManager.addIcon(actionPanel, R.drawable.ic_edit_dark, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry is read from the set at click time. When several entries share one
                    // composite, this is whichever entry the set iterator returns first.
                    EditEntryActivity.startEdit(activity, selected.iterator().next());
                }
            });
        }
        if (onlyOneItem) {
            final Entry entry = selected.iterator().next();
            ThemeManager.addIcon(actionPanel, R.drawable.ic_action_comment_dark, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Food entries open the upgrade screen when the Feeding feature is not
                    // allowed; otherwise the new-comment screen opens for the entry's type.
                    if (entry.getType().getCategory() == EntryCategory.Food && LicenseManager.getInstance().isAllowed(BillingFeature.Feeding) == false) {
                        UpgradeCommentActivity.start(activity);
                    } else {
                        NewCommentActivity.startNewComment(activity, selected.iterator().next().getType());
                    }
                }
            });
        }
        // The delete icon is added for every selection, including an empty one.
        ThemeManager.addIcon(actionPanel, R.drawable.ic_clear_dark, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteEntriesActivity.start(activity);
            }
        });
    }

    private void addSingleItemButtons(final BaseActivity activity, LinearLayout actionPanel) {
        if (selected.size() == 1) {
            final Entry entry = selected.iterator().next();
            // edit, delete
            ThemeManager.addIcon(actionPanel, R.drawable.ic_edit_dark, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditEntryActivity.startEdit(activity, entry);
                }
            });
        }
        // delete icon
        ThemeManager.addIcon(actionPanel, R.drawable.ic_clear_dark, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteEntriesActivity.start(activity);
            }
        });

    }

    /**
     * Returns early for an entry that is not selected, so no listener fires. Removing a composite
     * leaves its children untouched. Removing a child loads its parent by getAmount, unless the
     * entry's type is EntryType.Measurement, and deselects that parent only if it is in
     * selectedGroups. The parent's notifications therefore fire before the child's.
     */
    private void deselect(Entry entry) {
        if (isSelected(entry) == false) return;
        if (entry instanceof CompositeEntry) {
            selectedGroups.remove(entry);
        } else {
            selected.remove(entry);
            if (entry.getType() != EntryType.Measurement) {
                CompositeStore store = DatabaseRegistry.getInstance().getBaseDatabase(entry.getType().getCategory());
                CompositeEntry parent = store.loadComposite(entry.getAmount());
                if(parent != null && selectedGroups.contains(parent)) {
                    deselect(parent);
                }
            }
        }
        if (listener != null) {
            listener.onItemDeselected(entry);
        }
        for (SelectionChangeListener listener : listeners) {
            listener.onSelectionChanged();
        }
    }

    /**
     * The child is added before its siblings are checked, so selecting the last missing child
     * completes the parent. For example, with composite children A and B and A already selected,
     * selecting B finds both selected and recursively selects the parent.
     */
    private void select(Entry entry) {
        if (isSelected(entry)) return;
        if (entry instanceof CompositeEntry) {
            selectedGroups.add((CompositeEntry) entry);
        } else {
            selected.add(entry);
            if(entry.getType() != EntryType.Measurement) {
                CompositeStore store = DatabaseRegistry.getInstance().getBaseDatabase(entry.getType().getCategory());
                CompositeEntry parent = store.loadComposite(entry.getAmount());
                if(parent != null) {
                    boolean allSelected = true;
                    for (Entry child : parent.getChildren()) {
                        if (isSelected(child) == false) {
                            allSelected = false;
                            break;
                        }
                    }
                    if(allSelected){
                        select(parent);
                    }
                }
            }
        }
        if (listener != null) {
            listener.onItemSelected(entry);
        }
        for (SelectionChangeListener listener : listeners) {
            listener.onSelectionChanged();
        }
    }

    /**
     * The state is read once, before any change. When a composite is toggled on, selecting its
     * last child already selects the composite, so the final select returns early. When it is
     * toggled off, deselecting the first child already deselects the composite, so the final
     * deselect returns early.
     */
    public void toggleSelection(Entry item) {
        boolean selected = isSelected(item);
        if (item instanceof CompositeEntry) {
            for(Entry entry : ((CompositeEntry)item).getChildren()) {
                if (selected) {
                    deselect(entry);
                } else {
                    select(entry);
                }
            }
        }
        if (selected) {
            deselect(item);
        } else {
            select(item);
        }
    }

    public void clearSelection() {
        // Copies are iterated because deselect removes from the same sets. Groups go first, so
        // later child deselects find no selected parent to cascade to.
        List<Entry> entries = new ArrayList<Entry>(selectedGroups);
        for(Entry entry : entries){
            deselect(entry);
        }
        entries = new ArrayList<Entry>(selected);
        for(Entry entry : entries){
            deselect(entry);
        }
    }

    public boolean isSelected(Entry item) {
        if (item instanceof CompositeEntry) {
            return selectedGroups.contains(item);
        }
        return selected.contains(item);
    }

    public void addListener(SelectionChangeListener newListener) {
        listeners.add(newListener);
    }

    /**
     * Returns the live set, so callers see later changes and any change they make alters the
     * selection directly without notifying listeners.
     */
    public Set<Entry> getSelected() {
        return selected;
    }

    public void removeListener(SelectionChangeListener listenerToBeRemoved) {
        listeners.remove(listenerToBeRemoved);
    }

    public void clearListener(SelectionListener listener) { this.listener = null; }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }
}
