package app.data2;

/**
 * One table row written as a sync line by SyncDatabase.serializeRow. found is false when the row
 * no longer exists; line then holds "NOT_FOUND\n".
 */
public class SerializedRow {
    private final boolean found;
    private final String line;

    public SerializedRow(boolean found, String line) {
        this.found = found;
        this.line = line;
    }

    public boolean isFound() {
        return found;
    }

    public String getLine() {
        return line;
    }
}
