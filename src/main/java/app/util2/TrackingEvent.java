/*
 * Names the categories of analytics events; logEvent sends each constant's string as the event's
 * tag.
 */
package app.util2;

public enum TrackingEvent {
    VersionInfo("VersionInfo"),
    Error("Error"),
    Purchase("Purchase"),
    Warning("Warning"),
    Sync("Sync"),
    Review("Review"),
    Options("Options"),
    Functionality("Functionality"),
    EventType("EventType");

    private final String value;

    private TrackingEvent(String v) {
        value = v;
    }

    public String getValue() { return this.value; }
}
