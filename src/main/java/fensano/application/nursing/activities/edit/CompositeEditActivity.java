/*
 * Edits a range entry; for a new one it replaces the parent's save buttons with three actions:
 * stop the timer and close, save as a new entry, or save and merge with the latest entry of the
 * same profile. saveAndFinish validates the entry, looks up that latest entry, saves, and merges
 * only when asked to. findComposite finds something only when the repository is an
 * EntryDatabaseBase, so merging is skipped for any other repository.
 */
package fensano.application.nursing.activities.edit;

import android.view.View;

import fensano.application.nursing.R;
import fensano.library.utilities.dialog.CustomAlertDialog;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import app.data2.EntryDatabaseBase;

import app.entry.Entry;
import app.entry.RangeEntry;
import app.entry.ValidationResult;

public abstract class CompositeEditActivity extends EditEntryActivity {


    /**
     * An invalid entry shows its error and keeps the screen open, and nothing is saved or merged.
     */
    private void saveAndFinish(boolean deleteLast) {
        ValidationResult result = entry.validate();
        if (!result.isValid()) {
            CustomAlertDialog.showErrorResource(this, result.getMessageRes());
            return;
        }
        // The lookup runs before saving, so it searches while the new entry is not yet stored.
        Entry lastComposite = findComposite();
        long lastId = saveAndSyncComments();
        if (deleteLast && lastComposite != null) {
            // A HashSet drops duplicates, so if the two values are equal only one element reaches
            // mergeComposites.
            Set<Long> set = new HashSet<>();
            set.add(lastComposite.getAmount());
            set.add(lastId);
            groupRepository.mergeComposites(set);
        }
        finish();
    }
    
    @Override
    protected void setupSaveButton() {
        View editButtons = findViewById(R.id.ButtonsView_edit);
        View newButtons = findViewById(R.id.ButtonsView_new);
        
        boolean isPause = this.getIntent().getBooleanExtra("IsPause",false);
        // Only a new RangeEntry, one with a negative id, gets the custom buttons; existing entries
        // and other entry kinds use the parent's setup.
        if (entry.getId() < 0 && entry instanceof RangeEntry) {
            newButtons.setVisibility(View.VISIBLE);
            editButtons.setVisibility(View.GONE);
            findViewById(R.id.Button_Save_Timer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stopTimer();
                    finish();
                } });
    
            findViewById(R.id.Button_Save_Last_Composite).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) { 
                    saveAndFinish(true);
                }
            });
            View newComposite = findViewById(R.id.Button_Save_New_Composite);
            // With the IsPause extra set, saving as a separate new entry is not offered.
            if (isPause) {
                newComposite.setVisibility(View.GONE);
            } else {
                newComposite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveAndFinish(false);
                    }
                });
            }
        } else {
            super.setupSaveButton();
        }
    }
    
    /**
     * Both date setters assume a RangeEntry, and any other entry type fails the cast with
     * ClassCastException.
     */
    @Override
    protected void setEndDate(Date date) {
        ((RangeEntry)entry).setEndTime(date);
    }
    
    @Override
    protected void setStartDate(Date date) {
        ((RangeEntry)entry).setStartTime(date);
    }
    
    protected Entry findComposite() {
        if (entryRepository instanceof EntryDatabaseBase) {
            EntryDatabaseBase database = (EntryDatabaseBase)entryRepository;
            return database.findLatest(entry.getProfileRef());
        }
        return null;
    }
}
