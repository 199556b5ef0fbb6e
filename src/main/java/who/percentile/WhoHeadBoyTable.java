package who.percentile;

import fensano.application.nursing.R;

import java.lang.reflect.Field;

/**
 * Reads the head-size rows for boys from the R.string fields named who_age_head_boy_<key>.
 */
public class WhoHeadBoyTable extends WhoTableBase {
    @Override
    protected int lookupFieldValue(String key) throws IllegalAccessException, NoSuchFieldException {
        // For key "perc_3" this looks up the field who_age_head_boy_perc_3.
        Field field = R.string.class.getField("who_age_head_boy_" + key);
        return field.getInt(null);
    }
}
