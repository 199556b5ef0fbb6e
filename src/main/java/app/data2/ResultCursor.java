/*
 * Holds an in-memory list of DbRow objects and reads it forward one row at a time. Rows are
 * appended with addRow, moveToNext advances a position that starts before the first row, and each
 * typed getter reads the named column from the row at that position. The getters are only valid
 * after moveToNext has returned true.
 */
package app.data2;

import java.util.ArrayList;
import java.util.List;

public class ResultCursor {
    private List<DbRow> rows;
    private int position;

    public ResultCursor() {
        this.rows = new ArrayList<>();
        this.position = -1; // Start position is -1, indicating no row is selected
    }

    public byte[] getBlob(String columnIndex) {
        return rows.get(position).getBlob(columnIndex);
    }

    public double getDouble(String columnIndex) {
        return rows.get(position).getDouble(columnIndex);
    }

    public int getInt(String columnIndex) {
        return rows.get(position).getInt(columnIndex);
    }

    public long getLong(String columnIndex) {
        return rows.get(position).getLong(columnIndex);
    }

    public String getString(String columnIndex) {
        return rows.get(position).getString(columnIndex);
    }

    public boolean isNull(String columnIndex) {
        return rows.get(position).isNull(columnIndex);
    }

    /**
     * Advances only while a further row exists, so on an empty list the first call returns false
     * and position stays -1.
     */
    public boolean moveToNext() {
        if (position < rows.size() - 1) {
            position++;
            return true;
        } else {
            return false; // No more rows to move to
        }
    }

    public void addRow(DbRow row) {
        rows.add(row);
    }

    public int getCount() {
        return rows.size();
    }

}
