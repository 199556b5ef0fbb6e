package fensano.application.nursing.widget;

/**
 * The large pumping widget. It handles the same actions as PumpingWidget; as a provider of its own
 * it gets its own ComponentName, under which PumpingWidgetUpdater pushes the _big layout to its
 * instances.
 */
public class PumpingWidgetBig extends PumpingWidget {
}
