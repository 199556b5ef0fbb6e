/*
 * Identifies a record by a numeric id, a string key and a synced flag. Equality uses the id when
 * both sides have one and falls back to the key when either side holds NO_ID.
 */
package app.entry;

public class Identity {
    public static int NO_ID = -9999;
    private long id;
    private String key;
    private boolean synced;

    public Identity(long id, String key, boolean synced) {
        this.id = id;
        this.key = key;
        this.synced = synced;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof  Identity)) {
            // A non-Identity argument goes to Object.equals, which compares references, so the
            // result is false here.
            return super.equals(obj);
        }
        Identity other = (Identity)  obj;
        // without an id on either side, the key decides
        if (other.getId() == NO_ID || this.getId() == NO_ID) {
            // So an identity with NO_ID and key "a" equals one with id 5 and key "a", while ids 4
            // and 5 with the same key differ.
            return other.getKey().equals(this.getKey());
        } else {
            return other.getId() == this.getId();
        }
    }

    /**
     * Returns a constant, since equal identities may share neither id nor key.
     */
    public int hashCode() {
        return 0;
    }

    public long getId() {
        return this.id;
    }

    public String getKey() {
        return this.key;
    }

    public boolean isSynced() {
        return this.synced;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
