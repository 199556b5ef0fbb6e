package fensano.application.nursing.activities.edit;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.base.RequestCode;
import app.base.UiEvent;
import app.data.DatabaseRegistry;
import app.data2.AmountEntry;
import app.data2.EntryRepository;
import app.entry.CompositeEntry;
import app.entry.Entry;
import app.entry.EntryListener;
import app.entry.EntryType;
import app.entry.PumpingEntry;
import app.util2.UiUtils;
import app.util2.UnitSettings;

import fensano.application.nursing.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Editor for pumping entries: side, times and pumped amount of each child of the group.
 */
public class EditPumpingActivity extends CompositeEditActivity
{
	@Override
	protected Entry createEntry(long profileId) {
		// a new entry spans the last second up to now
		Calendar c = Calendar.getInstance();
		Date endTime = c.getTime();
		c.add(Calendar.SECOND, -1);
		Date startTime = c.getTime();
		// Ids of -1 mark the entry as not yet stored; the amount starts at 0.
		return new PumpingEntry(-1, profileId, startTime, endTime, entryType, 0.0, -1);
	}

	@Override
	protected long saveEntry() {
		long groupId = entryGroup.getId();
		for(Entry e : entryGroup.getChildren())
		{
			long id2 = -1;
			if(e instanceof PumpingEntry)
			{
				AmountEntry newEntry = new AmountEntry(e.getId(), e.getProfileRef(), e.getType(), e.getStartTime(), e.getEndTime(), e.getAmount(), ((PumpingEntry)e).getAmount3());
				id2 = entryRepository.insertEntry(newEntry, false);
			}
			// A new group has no id yet. It is read back from the stored child, whose amount holds
			// the group id.
			if(groupId < 0) {
				Entry finalEntry = entryRepository.getEntry(id2, entryType);
				CompositeEntry finalCompositeEntry = groupRepository.loadComposite(finalEntry.getAmount());
				groupId = finalCompositeEntry.getId();
			}
		}
		// Listeners are notified once, after all children are written.
		DatabaseRegistry.getInstance().getDatabase().notifyListeners(EntryListener.EntryChange.PumpingEntryChanged);
		return groupId;
	}

	@Override
	protected Entry findComposite() {
		// The pumping store is no EntryDatabaseBase; its latest entry holds the last group in its amount.
		return ((EntryRepository)entryRepository).findLatest(entry.getProfileRef());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == RequestCode.EditVolume.ordinal() && resultCode == UiEvent.Ok_Pressed.ordinal() && data != null)
		{
			// The typed amount is in the display unit and is stored in the base unit.
			double value = data.getDoubleExtra("Value", 0);
			((PumpingEntry)entry).setAmount(UnitSettings.getInstance().toBaseVolume(value));
			onTabClicked(entry);
		}
	}

	@Override
	protected void onTabClicked(Entry tab) {
		super.onTabClicked(tab);
		final PumpingEntry pumpingEntry = (PumpingEntry)tab;

		// Pumping shows the left/right switch.
		findViewById(R.id.LabelType).setVisibility(View.VISIBLE);
		findViewById(R.id.TypeGroup).setVisibility(View.VISIBLE);
		UiUtils.bindTypeSwitch(this, pumpingEntry, EntryType.Pumping_Left, EntryType.Pumping_Right);

		TextView label = (TextView)findViewById(R.id.Label_DecimalView);
		label.setText(UnitSettings.getInstance().getVolumeLabel());
		label.setVisibility(View.VISIBLE);

		final double displayAmount = UnitSettings.getInstance().toDisplayVolumeNullable(pumpingEntry.getAmount3());
		EditText amountView = (EditText)findViewById(R.id.Edit_DecimalView);
		amountView.setText(pumpingEntry.getAmountText());
		amountView.setVisibility(View.VISIBLE);
		amountView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeDecimalAttributeActivity.start(EditPumpingActivity.this, UnitSettings.getInstance().getVolumeLabel(), displayAmount, RequestCode.EditVolume);
			}
		});
	}
}
