package who.percentile;

import constants.WhoConstants;

import java.lang.reflect.Field;

/**
 * Reads the weight rows for boys from the WhoConstants fields named who_age_weight_boy_<key>.
 */
public class WhoWeightBoyTable extends WhoTableBase {
    @Override
    protected int lookupFieldValue(String key) throws IllegalAccessException, NoSuchFieldException {
        // getInt(null) works only because these are static int fields.
        Field field = WhoConstants.class.getField("who_age_weight_boy_" + key);
        return field.getInt(null);
    }
}
