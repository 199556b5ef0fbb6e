/*
 * Builds five percentile maps (3, 15, 50, 85, 97) in the constructor, so MyApplication's context
 * must already be set. Each map comes from one resource that a subclass finds from the key
 * "perc_<n>". The resource text is split on ";", and each part is parsed as a double and stored
 * under its zero-based position.
 */
package who.percentile;

import android.content.res.Resources;
import android.util.TypedValue;

import app.util2.AppLogger;

import fensano.application.nursing.MyApplication;

import java.util.HashMap;
import java.util.Map;

public abstract class WhoTableBase {
    public Map<Integer, Double> percentile3 = new HashMap<>();
    public Map<Integer, Double> percentile15 = new HashMap<>();
    public Map<Integer, Double> percentile50 = new HashMap<>();
    public Map<Integer, Double> percentile85 = new HashMap<>();
    public Map<Integer, Double> percentile97 = new HashMap<>();

    public WhoTableBase() {
        loadPercentiles(3, percentile3);
        loadPercentiles(15, percentile15);
        loadPercentiles(50, percentile50);
        loadPercentiles(85, percentile85);
        loadPercentiles(97, percentile97);
    }

    public void loadPercentiles(int percentile, Map<Integer, Double> output) {
        Resources res = MyApplication.getAppContext().getResources();
        try {
            int valueId = lookupFieldValue("perc_" + percentile);

            TypedValue value = new TypedValue();
            res.getValue(valueId, value, true);

            // Example: a value of "2.5;3.1" yields {0: 2.5, 1: 3.1}.
            String[] results = value.coerceToString().toString().split(";");
            for (int i = 0; i < results.length; i++) {
                output.put(i, Double.parseDouble(results[i]));
            }
        } catch (IllegalAccessException ex) {
            AppLogger.logException("WHO_Table_Base", "Create Percentile - No Such Field IllegalAccessException", ex);
        } catch (IllegalArgumentException ex) {
            AppLogger.logException("WHO_Table_Base", "Create Percentile - No Such Field IllegalArgumentException", ex);
        } catch (NoSuchFieldException ex) {
            AppLogger.logException("WHO_Table_Base", "Create Percentile - No Such Field Exception", ex);
        }
    }

    // Resolves the resource id of the ";"-separated value row for the given key
    protected abstract int lookupFieldValue(String key) throws IllegalAccessException, NoSuchFieldException;
}
