/*
 * Composite store for meals, backed by FoodStore. It moves and duplicates feeding children through
 * FoodStore.addFeeding, so their detail, source and second amount carry over. In moveEntries,
 * breastfeeding children are rewritten as DatedEntry. In duplicateEntry, types that are not
 * feedings fall back to the base class. getInstance creates one shared instance.
 */
package app.data2;

import app.entry.BreastfeedingEntry;
import app.entry.CompositeEntry;
import app.entry.Entry;
import app.entry.EntryType;
import app.entry.FeedingEntry;

public class FoodCompositeStore extends CompositeStore {
    private static FoodCompositeStore instance;

    public static FoodCompositeStore getInstance() {
        if(instance == null)
            instance = new FoodCompositeStore();
        return instance;
    }

    public FoodCompositeStore() {
        super(FoodStore.getInstance(), EntryType.CompositeFood);

    }

    @Override
    protected void moveEntries(long from, long to) {
        CompositeEntry composite = loadComposite(from);

        // Returns early when the source composite cannot be loaded.
        if(composite == null)
            return;

        // Children that are neither breastfeeding nor feeding entries are not moved.
        for(Entry e : composite.getChildren()) {
            if(e instanceof BreastfeedingEntry) {
                BreastfeedingEntry bf = (BreastfeedingEntry) e;
                repository.insertEntry(new DatedEntry(bf.getId(), bf.getProfileRef(), bf.getStartTime(), bf.getEndTime(), bf.getType(), to), false);
            } else if (e instanceof FeedingEntry) {
                FeedingEntry bf = (FeedingEntry) e;
                FoodStore.getInstance().addFeeding(bf.getId(), bf.getProfileRef(), bf.getStartTime(), bf.getRawEndTime(), bf.getDetailName(), bf.getSourceName(), bf.getAmount2(), to, bf.getType(), false);
            }
        }
    }

    @Override
    public void duplicateEntry(long row, EntryType type) {
        if(type.isFeeding()) {
            FeedingEntry food = ((FeedingEntry) FoodStore.getInstance().getEntry(row, type));

            if(food == null)
                return;

            // The composite is created first so its id can be passed as the feeding's composite
            // reference; this call passes true where moveEntries passes false.
            long compositeId = insertNewEntry();
            FoodStore.getInstance().addFeeding(food.getId(), food.getProfileRef(), food.getStartTime(), food.getRawEndTime(), food.getDetailName(), food.getSourceName(), food.getAmount2(), compositeId, food.getType(), true);
        } else
            super.duplicateEntry(row, type);
    }
}
