/*
 * One aggregated line in a row's summary panel.
 */
package app.ui.factory;

public class SummaryRow {
    public String label;
    public double amount;
    public String unit;
    public long duration;
}
