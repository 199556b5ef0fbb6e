package app.data2;

import data.StartObject;

/**
 * Keeps one start object per profile; lookups and deletes go by profile reference.
 */
public interface StartObjectStore
{
    /**
     * Get the start object of the given profile.
     */
    StartObject findStartObject(long profileRef);

    /**
     * Inserts or updates the start object.
     */
    void saveStartObject(StartObject startObject);

    /**
     * Delete start objects of the profile.
     */
    void deleteStartObject(StartObject startObject);
}
