/*
 * Enumerates reminder kinds, each a category combined with a frequency and given a fixed integer
 * code. fromCode and Category.fromCode turn stored codes back into constants and fall back to
 * Unknown for codes they don't know. resolve builds a type from an entry category and a frequency,
 * and getCategory maps back to an EntryCategory, so for every pair resolve supports, getCategory
 * returns the category it started from. The is* predicates group the constants and drive the
 * labels here and in EventRecord.
 */
package app.entry;

import android.content.res.Resources;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;

import java.util.ArrayList;
import java.util.List;

public enum EventType {
    /**
     * Codes are written by EventRecord.serialize and read back through fromCode, so changing a
     * code changes how saved rows are read.
     */
    Event_Daily(0), Event_Weekly(1), Event_Monthly(2),
    Unknown(3), Nursing_Daily(4), Nursing_Interval(5),
    Sleeping_Daily(6), Sleeping_Interval(7), Pumping_Daily(8),
    Pumping_Interval(9),
    Event_Interval(10);

    private int code;

    EventType(int code) {
        this.code = code;
    }

    public enum Frequency {
        Daily, Monthly, Weekly, frequency, Interval
    }

    public enum Category {
        /**
         * These codes are also written into EventRecord rows as the subcategory column.
         */
        FoodNursing(0), Nursing(1), Food(2), Unknown(3), Sleeping(4), Pumping(5), Event(6);

        private int code;

        Category(int code) {
            this.code = code;
        }

        /**
         * Linear search over the values; an unmatched code gives Unknown rather than null, so a
         * result of Unknown does not show whether the code was 3 or unrecognized.
         */
        public static Category fromCode(int code) {
            for (Category it : Category.values()) {
                if (it.getCode() == code) {
                    return it;
                }
            }
            return Unknown;
        }

        public int getCode() {
            return this.code;
        }

        /**
         * Only the food, nursing, food-nursing, sleeping and pumping categories have labels;
         * Unknown, Event and null get an empty string.
         */
        public static String getLabel(Category cat) {
            final Resources res = MyApplication.getAppContext().getResources();
            if (cat == Food) {
                return res.getString(R.string.label_food);
            } else if (cat == Nursing) {
                return res.getString(R.string.label_breastfeeding);
            } else if (cat == FoodNursing) {
                return res.getString(R.string.label_nursing_feeding);
            } else if (cat == Sleeping) {
                return res.getString(R.string.label_sleeping);
            } else if (cat == Pumping) {
                return res.getString(R.string.label_pumping);
            } else {
                return "";
            }
        }

        /**
         * Only EntryCategory.Food has categories. Every other type gets an empty list.
         */
        public static List<Category> listFor(EntryCategory type) {
            List<Category> res = new ArrayList<>();
            if (type == EntryCategory.Food) {
                res.add(FoodNursing);
                res.add(Nursing);
                res.add(Food);
            }
            return res;
        }
    }

    /**
     * Food, Sleeping and Pumping accept Daily and Interval, and Event also accepts Weekly and
     * Monthly. Any other pair, including a null argument, gives Unknown. Food maps to the nursing
     * types.
     */
    public static EventType resolve(EntryCategory category, Frequency frequency) {
        if (category == EntryCategory.Food && frequency == Frequency.Interval) {
            return Nursing_Interval;
        } else if (category == EntryCategory.Food && frequency == Frequency.Daily) {
            return Nursing_Daily;
        } else if (category == EntryCategory.Sleeping && frequency == Frequency.Interval) {
            return Sleeping_Interval;
        } else if (category == EntryCategory.Sleeping && frequency == Frequency.Daily) {
            return Sleeping_Daily;
        } else if (category == EntryCategory.Pumping && frequency == Frequency.Interval) {
            return Pumping_Interval;
        } else if (category == EntryCategory.Pumping && frequency == Frequency.Daily) {
            return Pumping_Daily;
        } else if (category == EntryCategory.Event && frequency == Frequency.Interval) {
            return EventType.Event_Interval;
        } else if (category == EntryCategory.Event && frequency == Frequency.Daily) {
            return Event_Daily;
        } else if (category == EntryCategory.Event && frequency == Frequency.Monthly) {
            return Event_Monthly;
        } else if (category == EntryCategory.Event && frequency == Frequency.Weekly) {
            return Event_Weekly;
        } else {
            return Unknown;
        }
    }

    /**
     * Same fallback as Category.fromCode: an unknown code gives Unknown, whose own code is 3.
     */
    public static EventType fromCode(int code) {
        for (EventType it : EventType.values()) {
            if (it.getCode() == code) {
                return it;
            }
        }
        return Unknown;
    }

    /**
     * Unknown maps to EntryCategory.Undefined.
     */
    public EntryCategory getCategory() {
        // Nursing types belong to the Food entry category, matching how resolve maps Food to them.
        if (this.isNursing()) {
            return EntryCategory.Food;
        } else if (this.isPumping()) {
            return EntryCategory.Pumping;
        } else if (this.isSleeping()) {
            return EntryCategory.Sleeping;
        } else if (this.isEvent()) {
            return EntryCategory.Event;
        } else {
            return EntryCategory.Undefined;
        }
    }

    /**
     * Event and Unknown types have no label and return an empty string.
     */
    public String getLabel() {
        final Resources res = MyApplication.getAppContext().getResources();
        if (this.isNursing()) {
            return res.getString(R.string.label_addon_nursing_feeding);
        } else if (this.isSleeping()) {
            return res.getString(R.string.label_sleeping);
        } else if (this.isPumping()) {
            return res.getString(R.string.label_pumping);

        } else {
            return "";
        }
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Weekly, monthly and interval types are excluded; Unknown satisfies none of the frequency
     * predicates.
     */
    public boolean isDaily() {
        return (this == Event_Daily || this == Nursing_Daily || this == Sleeping_Daily
                || this == Pumping_Daily);
    }

    public boolean isEvent() {
        return (this == EventType.Event_Daily
                || this == Event_Weekly
                || this == EventType.Event_Monthly
                || this == EventType.Event_Interval);
    }

    public boolean isInterval() {
        return this == EventType.Event_Interval || this == Nursing_Interval || this == Sleeping_Interval
                || this == Pumping_Interval;
    }

    public boolean isMonthly() {
        return this == EventType.Event_Monthly;
    }

    public boolean isNursing() {
        return (this == Nursing_Daily || this == Nursing_Interval);
    }

    public boolean isPumping() {
        return (this == Pumping_Daily || this == Pumping_Interval);
    }

    public boolean isSleeping() {
        return (this == Sleeping_Daily || this == Sleeping_Interval);
    }

    public boolean isWeekly() {
        return (this == EventType.Event_Weekly);
    }
}
