/*
 * Carries a validity flag and a message resource id; the no-argument form means valid and uses -1
 * for no message.
 */
package app.entry;

public class ValidationResult {
    private boolean valid;
    private int messageRes;

    public ValidationResult(int messageRes) {
        this.valid      = false;
        this.messageRes = messageRes;
    }

    public ValidationResult() {
        this.messageRes = -1;
        this.valid      = true;
    }

    public int getMessageRes() {
        return this.messageRes;
    }

    public boolean isValid() {
        return this.valid;
    }
}
