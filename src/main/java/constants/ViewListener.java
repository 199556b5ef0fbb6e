/*
 * Callback that receives the ViewType chosen when the view changes.
 */
package constants;

public interface ViewListener {
    void onViewChanged(ViewType viewType);
}
