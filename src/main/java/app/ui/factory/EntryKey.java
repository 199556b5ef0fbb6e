package app.ui.factory;

/**
 * Map key for the per-row totals of SectionData: a name, the kind of value (a food subtype or an
 * event) and a color value. Two keys are equal when all three are equal.
 */
public class EntryKey {

    public enum FoodType {
        Food_Food, Food_Formula, Food_Mothermilk, Food_Water
    }

    public enum Kind {
        Event
    }

    private final String name;
    private final Enum<?> kind;
    private final int color;

    public EntryKey(String name, FoodType foodType, int color) {
        this.name = name;
        this.kind = foodType;
        this.color = color;
    }

    public EntryKey(String name, Kind kind, int color) {
        this.name = name;
        this.kind = kind;
        this.color = color;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof EntryKey))
            return false;
        EntryKey key = (EntryKey) other;
        return color == key.color && kind == key.kind && (name == null ? key.name == null : name.equals(key.name));
    }

    @Override
    public int hashCode() {
        int result = (name == null) ? 0 : name.hashCode();
        result = 31 * result + (kind == null ? 0 : kind.hashCode());
        result = 31 * result + color;
        return result;
    }
}
