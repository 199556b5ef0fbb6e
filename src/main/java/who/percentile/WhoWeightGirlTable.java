package who.percentile;

import fensano.application.nursing.R;

import java.lang.reflect.Field;

/**
 * Reads the weight rows for girls from the R.string fields named who_age_weight_girl_<key>.
 */
public class WhoWeightGirlTable extends WhoTableBase {
    @Override
    protected int lookupFieldValue(String key) throws IllegalAccessException, NoSuchFieldException {
        // For key "perc_50" this looks up the field who_age_weight_girl_perc_50.
        Field field = R.string.class.getField("who_age_weight_girl_" + key);
        return field.getInt(null);
    }
}
