package who.percentile;

import constants.WhoConstants;

import java.lang.reflect.Field;

/**
 * Reads the length rows for boys from the WhoConstants fields named who_age_length_boy_<key>.
 */
public class WhoLengthBoyTable extends WhoTableBase {
    @Override
    protected int lookupFieldValue(String key) throws IllegalAccessException, NoSuchFieldException {
        // The field name must match exactly, or NoSuchFieldException is thrown.
        Field field = WhoConstants.class.getField("who_age_length_boy_" + key);
        return field.getInt(null);
    }
}
