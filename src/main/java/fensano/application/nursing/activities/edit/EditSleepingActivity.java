/*
 * Edit screen for sleeping and crying entries. A new entry covers the last second up to now. On
 * save each child is stored as a DatedEntry, and the headline names the current child's type.
 */
package fensano.application.nursing.activities.edit;

import android.view.View;
import android.widget.TextView;

import app.data.DatabaseRegistry;
import app.data2.DatedEntry;
import app.entry.CompositeEntry;
import app.entry.EntryListener;
import app.entry.EntryType;
import app.entry.Entry;
import app.entry.RangeEntry;
import app.entry.SleepingEntry;

import fensano.application.nursing.R;

import java.util.Calendar;
import java.util.Date;

public class EditSleepingActivity extends CompositeEditActivity
{	
	@Override
	protected Entry createEntry(long profileId) {
		SleepingEntry entry = null;
		// a new entry spans the last second up to now
		Calendar c = Calendar.getInstance();
		Date endTime = c.getTime();
		c.add(Calendar.SECOND, -1);
		Date startTime = c.getTime();
		entry = new SleepingEntry(-1, profileId, startTime, endTime, entryType, -1);
		return entry;
	}
	@Override
	protected long saveEntry() {
		long groupId = entryGroup.getId();
		for(Entry e : entryGroup.getChildren())
		{	
			long id2 = -1;
			if(e instanceof RangeEntry)
			{
				DatedEntry newEntry = new DatedEntry(e.getId(), e.getProfileRef(), e.getStartTime(), e.getEndTime(), e.getType(), e.getAmount());
				// Each range child is stored as a DatedEntry with its own id, type and amount.
				id2 = entryRepository.insertEntry(newEntry, false);
			}
			// A new group has no id yet, so the stored child is read back and its amount used to
			// load the group; once groupId is found, later children skip this.
			if(groupId < 0) { 
				Entry finalEntry =  entryRepository.getEntry(id2, entryType);
				CompositeEntry finalCompositeEntry = groupRepository.loadComposite(finalEntry.getAmount());
				groupId = finalCompositeEntry.getId();
			}
		}
		// Tells listeners that sleeping data changed.
		DatabaseRegistry.getInstance().getDatabase().notifyListeners(EntryListener.EntryChange.SleepingEntryChanged);
		return groupId;
	}
	@Override
	protected void onTabClicked(Entry tab) {
		super.onTabClicked(tab);
		TextView label = (TextView)findViewById(R.id.HeadLine);
		// Sleeping shows the sleeping label; any other type shows the crying label.
		if(tab.getType() == EntryType.Sleeping)
			label.setText(R.string.label_sleeping);
		else
			label.setText(R.string.label_crying);
		label.setVisibility(View.VISIBLE);
	}
}
