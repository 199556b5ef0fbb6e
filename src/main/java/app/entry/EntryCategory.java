/*
 * Maps each entry category to a fixed integer code. fromCode scans all constants and returns null
 * for a code that none of them uses, for example 7.
 */
package app.entry;

public enum EntryCategory {
    Food(0),
	Sleeping(1),
	Undefined(2),
	Pumping(3),
	Event(4),
	Measurement(5),
	Temperature(6);
	
	private int code;
	
	private EntryCategory(int code){
		this.code = code;
	}
	
	public static EntryCategory fromCode(int code){
		for (EntryCategory category : EntryCategory.values()) {
            if (category.getCode() == code) {
                return category;
            }
        }
		
		return null;
	}
	
	public int getCode() {
		return code;
	}
}
