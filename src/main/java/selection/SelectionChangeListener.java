package selection;

/**
 * SelectionManager calls this once after each change of the selection.
 */
public interface SelectionChangeListener {
    void onSelectionChanged();
}
