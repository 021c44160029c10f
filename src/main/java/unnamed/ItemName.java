/*
 * Immutable pair; position is fixed at construction, so a reordered list needs new ItemName
 * objects.
 */
package unnamed;

// An entry's name and its place in the stored list.
public class ItemName {
    private final String name;
    private final int position;

    public ItemName(String name, int position) {
        this.name = name;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }
}
