package unnamed;

// The table Shuffler works with.
public class ShuffleTable {
}
