package who.percentile;

import fensano.application.nursing.R;

import java.lang.reflect.Field;

/**
 * Reads the weight rows for boys from the R.string fields named who_age_weight_boy_<key>.
 */
public class WhoWeightBoyTable extends WhoTableBase {
    @Override
    protected int lookupFieldValue(String key) throws IllegalAccessException, NoSuchFieldException {
        // getInt(null) works only because these are static int fields.
        Field field = R.string.class.getField("who_age_weight_boy_" + key);
        return field.getInt(null);
    }
}
