/*
 * Maps integer codes to entry actions; fromCode checks every constant and returns UNKNOWN for a
 * code with no match, such as 7.
 */
package app.data2;

public enum EntryAction {
    UNKNOWN(0),
    ADD(1),
    DELETE(2),
    EDIT(3);

    private int code;

    EntryAction(int code) {
        this.code = code;
    }

    public static EntryAction fromCode(int code) {
        for(EntryAction action : EntryAction.values())
            if(action.getCode() == code)
                return action;
        return UNKNOWN;
    }


    public int getCode() {
        return code;
    }
}
