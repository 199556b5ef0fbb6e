/*
 * Three levels with fixed integer codes; fromCode maps a code back to its level and returns HIGH
 * for any unknown code.
 */
package app.util2;

public enum Level
{
    LOW(0), HIGH(1), UNDEFINED(2);

    private int code;

    Level(int code)
    {
        this.code = code;
    }

    public static Level fromCode(int code)
    {
        for (Level level : Level.values())
        {
            if (level.getCode() == code)
                return level;
        }

        return HIGH;
    }

    public int getCode()
    {
        return code;
    }
}
