/*
 * Runs the same form flow as PrimaryImporter but passes ConfigDialog a count of 16 instead of 25.
 */
package unnamed;

import android.content.Context;

// Entry form of the secondary kind: the primary one's form with fewer fields.
public class SecondaryImporter extends PrimaryImporter {
    public SecondaryImporter(Context context) {
        super(context, 16);
    }
}
