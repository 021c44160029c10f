/*
 * shuffle returns value exactly as given and ignores both key and the stored table, while setTable
 * only keeps the reference.
 */
package unnamed;

// The shuffle step of the code's hiding of stored values: hands the value on unchanged.
public class Shuffler {

    public ShuffleTable table;

    public void setTable(ShuffleTable table) {
        this.table = table;
    }

    public String shuffle(String value, int key) {
        return value;
    }
}
