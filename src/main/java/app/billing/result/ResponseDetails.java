/*
 * Immutable holder pairing a response code with a debug message, both fixed by the constructor.
 */
package app.billing.result;

public final class ResponseDetails {
    private final int responseCode;
    private final String debugMessage;

    public ResponseDetails(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }
}
