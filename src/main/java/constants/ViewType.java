/*
 * Screens the app can show, restorable from a stored ordinal.
 */
package constants;

public enum ViewType {
    DayView,
    GraphView,
    DayGraphView,
    Overview,
    Measurement_List,
    Measurement_Graph_Weight,
    Measurement_Graph_Length,
    Measurement_Graph_Head;

    /**
     * For ordinals 0 to 7 the scan returns the matching constant.
     */
    public static ViewType fromOrdinal(int ordinal) {
        for (ViewType type : ViewType.values()) {
            if (type.ordinal() == ordinal)
                return type;
        }

        // Out-of-range ordinals such as -1 resolve to DayView.
        return ViewType.DayView;
    }
}
