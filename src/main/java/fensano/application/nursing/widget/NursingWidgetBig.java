package fensano.application.nursing.widget;

/**
 * The large nursing widget. It handles the same actions as NursingWidget; as a provider of its own
 * it gets its own ComponentName, under which FoodWidgetUpdater pushes the _big layouts to its
 * instances.
 */
public class NursingWidgetBig extends NursingWidget {
}
