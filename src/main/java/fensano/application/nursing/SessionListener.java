/*
 * Listener told the new SessionType when the current session changes. The nested enum's
 * fromOrdinal turns any unknown ordinal into Nursing.
 */
package fensano.application.nursing;

public interface SessionListener {
    public enum SessionType {
        Nursing,
        Sleeping,
        All,
        Pumping,
        Event,
        Measurement,
        Temperature;

        public static SessionType fromOrdinal(int ordinal) {
            for (SessionType type : SessionType.values()) {
                if (type.ordinal() == ordinal)
                    return type;
            }

            return SessionType.Nursing;
        }
    }

    void onSessionChanged(SessionType sessionType);
}
