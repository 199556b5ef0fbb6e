/*
 * Adds or edits feedings, both nursing sessions and bottle, water or food feedings, as children of
 * one composite group in the CompositeEditActivity flow. createEntry builds a BreastfeedingEntry
 * for nursing types and a FeedingEntry for every other type. onTabClicked shows the panel that
 * matches the selected child; for a new feeding it opens the item picker or the amount dialog
 * straight away. Picker results come back through onActivityResult, update the current entry and
 * redraw it. saveEntry writes each child, nursing ones through the entry repository and the others
 * through FoodStore, and then notifies the food listeners once.
 */
package fensano.application.nursing.activities.edit;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import fensano.application.nursing.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.base.RequestCode;
import app.base.UiEvent;
import app.data.DatabaseRegistry;
import app.data2.DatedEntry;
import app.data2.FoodStore;
import app.data2.SettingsBase;
import app.datahandler.DataHandlerFood;
import app.datahandler.DataManager;
import app.entry.BreastfeedingEntry;
import app.entry.Entry;
import app.entry.EntryCategory;
import app.entry.EntryListener;
import app.entry.EntryType;
import app.entry.FeedingEntry;
import app.entry.FoodSource;
import app.entry.Supplement;
import app.util2.UiUtils;
import app.util2.TextFormatter;
import app.util2.UnitSettings;

/**
 * Dialog used to add/edit feeding items
 */
public class EditFoodActivity extends CompositeEditActivity {
    /**
     * True once an item was chosen or a saved entry was shown; after that, onTabClicked no longer
     * opens pickers by itself.
     */
    private boolean itemSet = false;
    /**
     * Set once the amount dialog has been shown, so that choosing an item opens it automatically
     * only the first time.
     */
    private boolean amountPrompted = false;
    private UnitSettings units = UnitSettings.getInstance();

    /**
     * Opens the amount-and-unit editor with the entry's display amount, its detail name and its
     * source name as the unit label.
     */
    private void editAmount(FeedingEntry entry) {
        double quanity = entry.getDisplayAmount();
        final double quantityFinal = quanity;
        final String unit_label = entry.getSourceName();
        ChangeAmountAndUnitActivity.start(EditFoodActivity.this, entry.getDetailName(), quantityFinal, unit_label, entry.getType());
    }

    @Override
    protected Entry createEntry(long startTime) {
        // The new entry spans one second that ends now, e.g. end 10:00:01 and start 10:00:00.
        Calendar cal = Calendar.getInstance();
        final Date endDate = cal.getTime();

        cal.add(Calendar.SECOND, -1);
        final Date startDate = cal.getTime();

        // Nursing types get a start and an end date; any other type gets a FeedingEntry with only
        // type, start time and start date set and the remaining fields null or zero.
        if (entryType.isNursing()) {
            return new BreastfeedingEntry(-1, startTime, startDate, endDate, entryType, -1);
        } else {
            return new FeedingEntry(-1, entryType, startTime, startDate,
                null,
                null,
                null,
                0,
                -1);
        }
    }

    @Override
    protected long saveEntry() {
        // A negative group id is resolved from the first child that gets saved.
        long refEntry = entryGroup.getId();

        // save all entries
        for (Entry entry : entryGroup.getChildren()) {
            long refId = -1;
            if (entry instanceof BreastfeedingEntry) {
                DatedEntry breastFeedingEntry = new DatedEntry(
                        entry.getId(),
                        entry.getProfileRef(),
                        entry.getStartTime(),
                        entry.getEndTime(),
                        entry.getType(),
                        entry.getAmount());

                // Nursing children are stored as DatedEntry rows holding start, end, type and
                // amount.
                refId = entryRepository.insertEntry(breastFeedingEntry, false);
            } else if (entry instanceof  FeedingEntry) {
                FeedingEntry formulaEntry = (FeedingEntry)entry;

                // Other feedings go through FoodStore with their raw end time, which is null when
                // no end date was set.
                refId = FoodStore.getInstance().addFeeding(entry.getId(),
                        entry.getProfileRef(),
                        formulaEntry.getStartTime(),
                        formulaEntry.getRawEndTime(),
                        formulaEntry.getDetailName(),
                        formulaEntry.getSourceName(),
                        formulaEntry.getAmount2(),
                        entry.getAmount(),
                        formulaEntry.getType(),
                        true);
            }

            // While refEntry is negative, the child just saved is reloaded and its amount is
            // passed to loadComposite, whose id becomes the group id; once refEntry is
            // non-negative, later children skip this step.
            if (refEntry < 0) {
                Entry refEntry2 = entryRepository.getEntry(refId, entryType);
                refEntry = groupRepository.loadComposite(refEntry2.getAmount()).getId();
            }
        }

        // A single notification after all children are written lets listeners see the whole group.
        DatabaseRegistry.getInstance().getDatabase().notifyListeners(EntryListener.EntryChange.FoodEntryChanged);

        return refEntry;
    }

    @Override
    protected void stopTimer() {
        // Nursing entries stop the timer as the base class does; for other feedings, a new feeding
        // starts now with the same type, amount, detail, source and profile.
        if (entry.getType().isNursing()) {
            super.stopTimer();
        } else {
            FeedingEntry feedingEntry = (FeedingEntry)entry;

            // start now!
            DataHandlerFood handler = (DataHandlerFood)DataManager.getInstance().getHandler(EntryCategory.Food);
            handler.startFood(
                new Date(),
                feedingEntry.getType(),
                feedingEntry.getAmount2(),
                feedingEntry.getDetailName(),
                feedingEntry.getSourceName(),
                    entry.getProfileRef());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Edit Item
        if (requestCode == RequestCode.EditItem.ordinal() && resultCode == UiEvent.Ok_Pressed.ordinal()) {
            // The item picker returns the chosen type under "EntryType" and the item name under
            // "Value".
            FeedingEntry feedingEntry = (FeedingEntry)entry;

            EntryType entryType = EntryType.fromCode(data.getIntExtra(
                    "EntryType",
                    EntryType.Undefined.getCode()));
            feedingEntry.setType(entryType);

            // special mapping required
            int enumType = SettingsBase.MODE_NONE;
            // Water and mother milk items are looked up with MODE_FIRST, all others with
            // MODE_NONE.
            if (entryType == EntryType.Feeding_Water
                    || entryType == EntryType.Feeding_Mothermilk)
                enumType = SettingsBase.MODE_FIRST;

            // detail
            String newValue = data.getStringExtra("Value");

            // food
            Supplement supplement = FoodStore.getInstance().getOrCreateItemByName(newValue, enumType);
            feedingEntry.setSupplement(supplement);

            // If no unit is set yet, the item's first known unit becomes the default; when the
            // item has no units, the unit stays empty.
            if (feedingEntry.getSourceName().trim().isEmpty()) {
                // try selecting default food
                List<FoodSource> units = FoodStore.getInstance().getUnitsForItem(supplement.getId());
                if (units.size() > 0) {
                    feedingEntry.setFood(units.get(0));
                }
            }

            onTabClicked(feedingEntry);

            // if first time, prompt amount dialog
            if (!amountPrompted && feedingEntry.getAmount2() == 0) {
                // After an item is chosen, the amount dialog opens by itself only if it has never
                // been shown and the amount is still 0.
                editAmount(feedingEntry);
                amountPrompted = true;
            }
        }

        // Amount
        if (requestCode == RequestCode.ChangeAmountAndUnit.ordinal() && resultCode == UiEvent.Ok_Pressed.ordinal()) {
            FeedingEntry feedingEntry = (FeedingEntry) entry;

            double newValue = data.getDoubleExtra("Amount", 0);

            // Bottle feedings convert the returned amount with toBaseVolume before storing it.
            if (feedingEntry.getType().isBottleFeeding()) {
                newValue = units.toBaseVolume(newValue);
            }

            feedingEntry.setAmount(newValue);

            // Only food feedings store the returned unit name, by creating that unit for the
            // chosen supplement.
            if (feedingEntry.getType() == EntryType.Feeding_Food) {
                String unitName = data.getStringExtra("Unit");
                feedingEntry.setFood(FoodStore.getInstance().createUnit(feedingEntry.getSupplement().getId(), unitName));
            }

            onTabClicked(entry);
        }

        // An EntryTypeChanged result from any request switches the type unless the returned type
        // is Undefined, and reopens the amount dialog in both cases.
        if (resultCode == UiEvent.EntryTypeChanged.ordinal()) {
            EntryType entryType2 = EntryType.Undefined;

            entryType2 = EntryType.fromCode(data.getIntExtra("EntryType", entryType2.getCode()));

            // update type?
            if (entryType2 != EntryType.Undefined) {
                entry.setType(entryType2);
            }

            editAmount((FeedingEntry)entry);
        }
    }

    @Override
    protected void onTabClicked(Entry entry2) {
        // After the base redraw, an entry with a positive id counts as having its item set, so
        // showing a saved feeding never opens pickers automatically.
        super.onTabClicked(entry2);

        // loaded already new item
        itemSet = itemSet || entry2.getId() > 0;

        // Breast feeding
        if (entry2 instanceof BreastfeedingEntry) {
            final BreastfeedingEntry entry = (BreastfeedingEntry) entry2;

            // Caption Name
            TextView textViewCaptionStart = (TextView) findViewById(R.id.LabelStartDate);
            textViewCaptionStart.setText(R.string.label_start);

            findViewById(R.id.LabelType).setVisibility(View.VISIBLE);
            findViewById(R.id.TypeGroup).setVisibility(View.VISIBLE);

            findViewById(R.id.Food).setVisibility(View.GONE);
            findViewById(R.id.FoodPanel).setVisibility(View.GONE);

            // The type switch toggles the entry between left and right nursing.
            UiUtils.bindTypeSwitch(this, entry, EntryType.Nursing_Left, EntryType.Nursing_Right);

            // Food, Nahrungsergänzung
        } else if (entry2 instanceof FeedingEntry) {
            final FeedingEntry entry = (FeedingEntry) entry2;

            // bottle
            findViewById(R.id.LabelType).setVisibility(View.GONE);
            findViewById(R.id.TypeGroup).setVisibility(View.GONE);

            // Without an end date, the field shows an italic prompt in place of a date.
            if (entry.getRawEndTime() == null) {
                TextView textView = (EditText) findViewById(R.id.EditEndDate);
                textView.setText(R.string.label_add_end_date);
                textView.setTypeface(null, Typeface.ITALIC);
            } else {
                findViewById(R.id.LabelEndDate).setVisibility(View.VISIBLE);
            }

            // Food
            findViewById(R.id.Food).setVisibility(View.VISIBLE);
            findViewById(R.id.FoodPanel).setVisibility(View.VISIBLE);
            // Mother milk and water show the type's label; other feedings show their item name.
            final String foodName = (entry.getType() == EntryType.Feeding_Mothermilk
                    || entry.getType() == EntryType.Feeding_Water) ?
                    entry.getType().getLabel() : entry.getDetailName();

            final TextView textView = (EditText) findViewById(R.id.EditFood);
            textView.setText(foodName);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    EditFoodTypeActivity.start(
                        EditFoodActivity.this,
                        entry.getType(),
                        foodName,
                        RequestCode.EditItem);
                    // Setting the flag on click keeps later redraws from opening the picker again.
                    itemSet = true;
                }

            });

            // Quantity
            final TextView textViewQuanity = (EditText) findViewById(R.id.EditAmount);
            // Shows the display amount in full precision followed by the unit name.
            textViewQuanity.setText(
                TextFormatter.getFullPrecisionFormat()
                                .format(entry.getDisplayAmount()) +
                        " " + entry.getSourceName());
            textViewQuanity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    editAmount(entry);
                    amountPrompted = true;
                }

            });

            // force name/unit selection
            if (!itemSet) {
                // For a new entry, food and formula with no item name open the item picker, while
                // other types go straight to the amount dialog; entryType here is the page's type,
                // not the child's.
                if (EntryType.Feeding_Food == entryType
                        || EntryType.Feeding_Formula == entryType) {
                    if (entry.getDetailName().isEmpty()) {
                        EditFoodTypeActivity.start(
                            EditFoodActivity.this,
                            entryType,
                            "",
                            RequestCode.EditItem);
                    }
                } else {
                    // This automatic prompt does not set amountPrompted, so a later item choice
                    // with an amount of 0 can still open the dialog once more.
                    editAmount(entry);
                }
                // Setting itemSet ensures the automatic picker or dialog opens only once per page.
                itemSet = true;
            }
        }
    }
}
