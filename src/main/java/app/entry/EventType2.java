/*
 * Base class for event types that holds their display attributes and a mutable list of
 * sub-entries. Identity rests on the numeric id alone. Two instances with the same id are
 * therefore equal and hash alike, whatever their name, colour or subclass.
 */
package app.entry;

import java.util.ArrayList;
import java.util.List;

public abstract class EventType2 {
	protected long groupId = -1;
	protected List<EventRecord> subEntries = new ArrayList<>();
	protected boolean hidden = false;
	protected int visibility = 0;
	protected String name = "";
	protected int color = -1;
	protected int sortIndex = -1;
	protected long id;	
	
	public EventType2(long id, String name, int color, int sortIndex, long groupId, int visibility, boolean hidden) {
		this.id = id;
		this.name = name;
		this.color = color;
		this.sortIndex = sortIndex;
		this.groupId = groupId;
		this.visibility = visibility;
		this.hidden = hidden;
	}	
	
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof EventType2))
		{
			// Any argument that is not an EventType2 falls back to Object identity, which is false
			// here.
			return super.equals(obj);
		}
		
		EventType2 type = (EventType2)obj;
		return this.id == type.getId();
	}
	
	public void addSubEntry(EventRecord entry)
	{
		subEntries.add(entry);
	}
	
	/**
	 * Each subclass writes its own export row; CustomEventType uses tag 10.
	 */
	public abstract String toCsvLine();

	public int getColor2() {
		return color;
	}

	public long getId() {
		return id;
	}

	public int getSortIndex() {
		return sortIndex;
	}
	
	public long getGroupId() {
		return groupId;
	}

	public String getName() {		
		return name;
	}

	public List<EventRecord> getSubEntries() {
		// Returns the live list, so changes a caller makes are seen by this type.
		return subEntries;
	}			

	public int getVisibility() {
		return visibility;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}
	
	
	@Override
	public int hashCode() {		
		// Ids beyond the int range are truncated. Equal ids still hash equally, but different ids
		// can collide.
		return (int)this.id;
	}
	
	@Override
	public String toString() {
		return this.name;
	}
}
