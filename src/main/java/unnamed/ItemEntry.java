/*
 * Immutable row; the id is boxed, so it may be null.
 */
package unnamed;

// One row of the config/network list: its id and the entry's JSON text.
public class ItemEntry {
    public final Long id;
    public final String json;

    public ItemEntry(Long id, String json) {
        this.id = id;
        this.json = json;
    }
}
