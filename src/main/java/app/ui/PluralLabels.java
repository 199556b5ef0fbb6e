/*
 * Builds "count label" strings for days, weeks, months and years, and for counts of meals, sleeps,
 * pumpings and crying. Each call reads the default locale's language and fetches resources from
 * the application context. For "ru" and "pl" most methods pick a form from the static tables
 * below, and any other language falls back to string resources. Russian tables exist only for the
 * four activity counts, while the date units have Polish tables only. Weeks always use resources.
 */
package app.ui;

import android.content.res.Resources;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;

import java.util.Locale;

public class PluralLabels {
    /**
     * Each table holds a word in the order it takes for one, for a few and for many; pluralize on
     * the table chooses among them by count.
     */
    private static RussianForms mealFormsRu = new RussianForms("Прием пищи", "Приема пищи", "Приемов пищи");
    private static RussianForms sleepFormsRu = new RussianForms("Сон", "Сна", "Снов");
    private static RussianForms pumpingFormsRu = new RussianForms("Сцеживание", "Сцеживания", "Сцеживаний");
    private static RussianForms cryingFormsRu = new RussianForms("Плачь", "Плача", "Плачей");
    private static PluralForms mealFormsPl = new PluralForms("posiłek", "posiłki", "posiłków");
    private static PluralForms sleepFormsPl = new PluralForms("drzemka", "drzemki", "drzemek");
    private static PluralForms pumpingFormsPl = new PluralForms("odciągnięcie pokarmu", "odciągnięcia pokarmu", "odciągnięć pokarmu");
    private static PluralForms cryingFormsPl = new PluralForms("płacz", "płacze", "płaczów");
    private static PluralForms dayFormsPl = new PluralForms("dzień", "dni", "dni");
    private static PluralForms monthFormsPl = new PluralForms("miesiąc", "miesiące", "miesięcy");
    private static PluralForms yearFormsPl = new PluralForms("rok", "lata", "lat");

    /**
     * Polish goes through dayFormsPl.pluralize. Other languages only tell exactly 1 from
     * everything else, so 0 and 21 both get label_days.
     */
    public static String formatDays(int days, boolean abbreviated) {
        String lang = Locale.getDefault().getLanguage();
        String label;
        Resources res = MyApplication.getAppContext().getResources();
        if (lang.equals("pl")) {
            label = dayFormsPl.pluralize(days);
        } else {
            if (days == 1) {
                label = res.getString(R.string.label_day);
            } else {
                label = res.getString(R.string.label_days);
            }
        }
        // Abbreviation keeps only the first character of the chosen label, so a label starting
        // with "d" gives, for example, "5 d".
        return days + " " + (abbreviated ? label.substring(0, 1) : label);
    }

    /**
     * There is no Polish or Russian branch here: exactly 1 gets label_week and every other count,
     * including 0, gets label_weeks.
     */
    public static String formatWeeks(int weeks, boolean abbreviated) {
        String label;
        Locale.getDefault().getLanguage();
        Resources res = MyApplication.getAppContext().getResources();
        if (weeks == 1) {
            label = res.getString(R.string.label_week);
        } else {
            label = res.getString(R.string.label_weeks);
        }
        return weeks + " " + (abbreviated ? label.substring(0, 1) : label);
    }

    /**
     * Same pattern as formatDays, using monthFormsPl for Polish and label_month or label_months
     * otherwise.
     */
    public static String formatMonths(int months, boolean abbreviated) {
        String label;
        String lang = Locale.getDefault().getLanguage();
        Resources res = MyApplication.getAppContext().getResources();
        if (lang.equals("pl")) {
            label = monthFormsPl.pluralize(months);
        } else {
            if (months == 1) {
                label = res.getString(R.string.label_month);
            } else {
                label = res.getString(R.string.label_months);
            }
        }
        return months + " " + (abbreviated ? label.substring(0, 1) : label);
    }

    /**
     * Same pattern as formatDays, using yearFormsPl for Polish and label_year or label_years
     * otherwise.
     */
    public static String formatYears(int years, boolean abbreviated) {
        String lang = Locale.getDefault().getLanguage();
        String label;
        Resources res = MyApplication.getAppContext().getResources();
        if (lang.equals("pl")) {
            label = yearFormsPl.pluralize(years);
        } else {
            if (years == 1) {
                label = res.getString(R.string.label_year);
            } else {
                label = res.getString(R.string.label_years);
            }
        }
        return years + " " + (abbreviated ? label.substring(0, 1) : label);
    }

    /**
     * Russian is tested before Polish. For other languages meals are the only activity count that
     * tells 1 from the rest, using label_meal or label_meals.
     */
    public static String countMeals(int mealCount) {
        String lang = Locale.getDefault().getLanguage();
        Resources res = MyApplication.getAppContext().getResources();
        return mealCount +" " + (lang.equals("ru") ? mealFormsRu.pluralize(mealCount) :
            lang.equals("pl") ? mealFormsPl.pluralize(mealCount) :
            mealCount == 1 ? res.getString(R.string.label_meal) :
            res.getString(R.string.label_meals)
            );
    }

    /**
     * Outside Russian and Polish one resource string serves every count, so 1 and 7 both read
     * label_count_sleeping.
     */
    public static String countSleeping(int napCount) {
        String lang = Locale.getDefault().getLanguage();
        Resources res = MyApplication.getAppContext().getResources();
        return napCount +" " + (lang.equals("ru") ? sleepFormsRu.pluralize(napCount) : 
            lang.equals("pl") ? sleepFormsPl.pluralize(napCount) : 
            res.getString(R.string.label_count_sleeping)
            );
    }

    /**
     * Same fallback as countSleeping: label_count_pumping is used for any count outside Russian
     * and Polish.
     */
    public static String countPumping(int qtyPumpings) {
        String lang = Locale.getDefault().getLanguage();
        Resources res = MyApplication.getAppContext().getResources();
        return qtyPumpings +" " + (lang.equals("ru") ? pumpingFormsRu.pluralize(qtyPumpings) : 
            lang.equals("pl") ? pumpingFormsPl.pluralize(qtyPumpings) : 
            res.getString(R.string.label_count_pumping)
            );
    }

    /**
     * Same fallback as countSleeping: label_count_crying is used for any count outside Russian and
     * Polish.
     */
    public static String countCrying(int qtyCrying) {
        String lang = Locale.getDefault().getLanguage();
        Resources res = MyApplication.getAppContext().getResources();
        return qtyCrying +" " + (lang.equals("ru") ? cryingFormsRu.pluralize(qtyCrying) : 
            lang.equals("pl") ? cryingFormsPl.pluralize(qtyCrying) : 
            res.getString(R.string.label_count_crying)
            );
    }
}
