/*
 * Collects entries for the current profile and runs every registered calculator over them to build
 * one summary result. calculate stores the requested span in fields, and loadRecords reads those
 * fields to pick either span queries or whole-history queries for each of the four stores the type
 * hint selects. loadRecords may fill in a missing end date, and calculate reads it back so the
 * calculators and the result all see the same span. Each instance keeps the span from its last
 * call, so calls on one builder should not overlap.
 */
package app.settings2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

import fensano.application.nursing.SessionManager;
import fensano.application.nursing.SessionListener.SessionType;

import app.data2.EventDatabase;
import app.data2.FoodStore;
import app.data2.PumpingRepository;
import app.data2.SleepingRepository;

import app.entry.Entry;

import app.calculator.SummaryCalculator;

public class SummaryBuilder {

    /**
     * Supplies the calculators, and is handed to each result so that totals can later be looked up
     * by tracker name.
     */
    private SummaryRegistry registry;
    /**
     * Set by each calculate call; null means no span, so whole histories are loaded.
     */
    private Date startDate = null;
    private Date endDate = null;

    public SummaryBuilder(){
        this(new SummaryRegistry());
    }

    public SummaryBuilder(SummaryRegistry trackerRegistry){
        registry = trackerRegistry;
    }

    /**
     * Loads from FoodStore, SleepingRepository, PumpingRepository and EventDatabase in that order,
     * so the list is grouped by store and not sorted by time.
     */
    private ArrayList<Entry> loadRecords(SessionType typeHint){

        ArrayList<Entry> entries = new ArrayList<>();

        long currentProfileId = SessionManager.getInstance().getCurrentProfileId();

        // Only the start date decides whether a span is used; an end date given without a start
        // date is ignored here.
        boolean timespanSet = startDate != null;

        // A span with an open end runs up to the current time, and the filled-in value stays in
        // the field for calculate to read.
        if(timespanSet && endDate == null){
            endDate = Calendar.getInstance().getTime();
        }

        if(typeHint == SessionType.All || typeHint == SessionType.Nursing){

            if(timespanSet) {
                entries.addAll(FoodStore.getInstance().getFeedingsBetween(currentProfileId, startDate, endDate));
            } else {
                entries.addAll(FoodStore.getInstance().getEntries(currentProfileId));
            }
        }

        if(typeHint == SessionType.All || typeHint == SessionType.Sleeping){

            if(timespanSet) {
                // Sleeping and pumping use overlap queries, while feedings and events use between
                // queries, each with the same start and end.
                entries.addAll(SleepingRepository.getInstance().getOverlapping(currentProfileId, startDate, endDate));
                
            } else {
                entries.addAll(SleepingRepository.getInstance().getEntries(currentProfileId));
            }
        }

        if(typeHint == SessionType.All || typeHint == SessionType.Pumping){

            if(timespanSet) {

                entries.addAll(PumpingRepository.getInstance().getOverlapping(currentProfileId, startDate, endDate));

            } else {

                entries.addAll(PumpingRepository.getInstance().getEntries(currentProfileId));
            }
        }

        if(typeHint == SessionType.All || typeHint == SessionType.Event){

            if(timespanSet) {

                entries.addAll(EventDatabase.getInstance().getBetween(currentProfileId, startDate, endDate));

            } else {

                entries.addAll(EventDatabase.getInstance().getEntries(currentProfileId));
            }
        }

        return entries;
    }

    public SummationResult calculate(Date startDate, Date endDate, SessionType hint, boolean withSparse){

        this.startDate = startDate;
        this.endDate = endDate;

        ArrayList<Entry> entries = loadRecords(hint);
        // Picks up the end date that loadRecords may have filled in; without this an open span
        // would reach the calculators and the result as null.
        endDate = this.endDate;

        SummationResult results = new SummationResult(registry);

        Collection<SummaryCalculator> calculators = registry.getCalculators();

        // Every record goes through every calculator, so n records and c calculators give n times
        // c accumulate calls, plus as many again when withSparse is true.
        for (Entry record : entries){

            for(SummaryCalculator calculator : calculators){

                calculator.accumulate(results, record, startDate, endDate);

                if(withSparse){
                    calculator.accumulateSparse(results, record, startDate, endDate);
                }
            }
        }

        results.setStartDate(startDate);
        results.setEndDate(endDate);

        return results;
    }
}
