package who.percentile;

import constants.WhoConstants;

import java.lang.reflect.Field;

/**
 * Reads the head-size rows for girls from the WhoConstants fields named who_age_head_girl_<key>.
 */
public class WhoHeadGirlTable extends WhoTableBase {
    @Override
    protected int lookupFieldValue(String key) throws IllegalAccessException, NoSuchFieldException {
        // getInt(null) works only because these are static int fields.
        Field field = WhoConstants.class.getField("who_age_head_girl_" + key);
        return field.getInt(null);
    }
}
