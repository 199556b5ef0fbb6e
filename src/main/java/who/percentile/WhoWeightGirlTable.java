package who.percentile;

import constants.WhoConstants;

import java.lang.reflect.Field;

/**
 * Reads the weight rows for girls from the WhoConstants fields named who_age_weight_girl_<key>.
 */
public class WhoWeightGirlTable extends WhoTableBase {
    @Override
    protected int lookupFieldValue(String key) throws IllegalAccessException, NoSuchFieldException {
        // For key "perc_50" this looks up the field who_age_weight_girl_perc_50.
        Field field = WhoConstants.class.getField("who_age_weight_girl_" + key);
        return field.getInt(null);
    }
}
