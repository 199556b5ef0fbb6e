package app.calculator;

import java.util.Date;

import app.entry.Entry;

import app.settings2.SummationResult;

/**
 * Adds what one record contributes to a summary. SummaryBuilder hands every loaded record to
 * every calculator, so each calculator ignores the records that are not its own.
 */
public interface SummaryCalculator {

    /**
     * Adds the record's totals. A null startDate means no span: the whole record counts. A null
     * endDate leaves the span open at the end.
     */
    void accumulate(SummationResult result, Entry record, Date startDate, Date endDate);

    /**
     * Adds the record's values per 15-minute cell of the day (keys 0 to 95), for the same span
     * rules as accumulate.
     */
    void accumulateSparse(SummationResult result, Entry record, Date startDate, Date endDate);
}
