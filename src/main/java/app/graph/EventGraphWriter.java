package app.graph;

import app.data2.EventDatabase;
import app.entry.Entry;
import app.entry.EventEntry;
import app.entry.EventType2;
import app.settings2.SummationResult;
import app.util2.TextFormatter;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Bars of the events: how often each event type occurred in the result's span, in the type's
 * colour and sort order. The summary calculators do not count events, so the events of the
 * current profile are loaded here for the same span SummaryBuilder uses: no start means all
 * events, no end means until now.
 */
public class EventGraphWriter extends BarGraphWriter {

    private List<Entry> loadEvents(SummationResult result) {
        long profileId = SessionManager.getInstance().getCurrentProfileId();
        Date start = result.getStartDate();
        if (start == null) {
            return EventDatabase.getInstance().getEntries(profileId);
        }
        Date end = result.getEndDate() != null ? result.getEndDate() : new Date();
        return EventDatabase.getInstance().getBetween(profileId, start, end);
    }

    @Override
    protected List<BarValue> collectValues(SummationResult result, double divisor) {
        Map<EventType2, Integer> counts = new LinkedHashMap<>();
        for (Entry entry : loadEvents(result)) {
            if (!(entry instanceof EventEntry)) {
                continue;
            }
            // An event whose type was not found has no name or colour to show.
            EventType2 type = ((EventEntry) entry).getType2();
            if (type == null) {
                continue;
            }
            Integer count = counts.get(type);
            counts.put(type, count == null ? 1 : count + 1);
        }

        List<EventType2> types = new ArrayList<>(counts.keySet());
        Collections.sort(types, new Comparator<EventType2>() {
            @Override
            public int compare(EventType2 a, EventType2 b) {
                return Integer.compare(a.getSortIndex(), b.getSortIndex());
            }
        });

        String times = MyApplication.getAppContext().getResources().getString(R.string.label_count_event);
        List<BarValue> values = new ArrayList<>();
        for (EventType2 type : types) {
            double value = counts.get(type) / divisor;
            // Whole counts stay whole; a mean day may give fractions.
            String number = divisor == 1 ? Integer.toString(counts.get(type)) : TextFormatter.getShortFormat().format(value);
            values.add(new BarValue("Events", type.getName(), type.getColor2(), value, number + times));
        }
        return values;
    }
}
