package app.measure;

/**
 * What a measured value is. Codes travel in intent extras; getValue and getCode give the same
 * number, so fromValue and fromCode read each other's extras.
 */
public enum MeasurementType {
    None(0),
    Weight(1),
    Length(2),
    Head(3),
    Pumping(4);

    private final int code;

    MeasurementType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public int getValue() {
        return code;
    }

    /**
     * Unknown codes give None.
     */
    public static MeasurementType fromCode(int code) {
        for (MeasurementType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return None;
    }

    public static MeasurementType fromValue(int value) {
        return fromCode(value);
    }
}
