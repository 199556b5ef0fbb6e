package app.data2;


/**
 * Keeps one start object per profile; lookups and deletes go by profile reference.
 */
public interface StartObjectStore
{
    /**
     * Get the start object of the given profile.
     */
    app.data.Entry findStartObject(long profileRef);

    /**
     * Inserts or updates the start object.
     */
    void saveStartObject(app.data.Entry startObject);

    /**
     * Delete start objects of the profile.
     */
    void deleteStartObject(app.data.Entry startObject);
}
