/*
 * Holds the first and last entry of a span, as returned by ChartView's extendRange.
 */
package app.nursing.chart;

import app.entry.Entry;

class SessionRange {
    public Entry start = null, end = null;
}
