package fensano.application.nursing.widget;

/**
 * The large sleeping widget. It handles the same actions as SleepingWidget; as a provider of its
 * own it gets its own ComponentName, under which SleepingWidgetController pushes the _big layouts
 * to its instances.
 */
public class SleepingWidgetBig extends SleepingWidget {
}
