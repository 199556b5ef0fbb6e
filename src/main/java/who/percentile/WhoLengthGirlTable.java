package who.percentile;

import fensano.application.nursing.R;

import java.lang.reflect.Field;

/**
 * Reads the length rows for girls from the R.string fields named who_age_length_girl_<key>.
 */
public class WhoLengthGirlTable extends WhoTableBase {
    @Override
    protected int lookupFieldValue(String key) throws IllegalAccessException, NoSuchFieldException {
        // For key "perc_97" this looks up the field who_age_length_girl_perc_97.
        Field field = R.string.class.getField("who_age_length_girl_" + key);
        return field.getInt(null);
    }
}
