package who.percentile;

import fensano.application.nursing.R;

import java.lang.reflect.Field;

/**
 * Reads the length rows for boys from the R.string fields named who_age_length_boy_<key>.
 */
public class WhoLengthBoyTable extends WhoTableBase {
    @Override
    protected int lookupFieldValue(String key) throws IllegalAccessException, NoSuchFieldException {
        // The field name must match exactly, or NoSuchFieldException is thrown.
        Field field = R.string.class.getField("who_age_length_boy_" + key);
        return field.getInt(null);
    }
}
