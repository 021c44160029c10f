/*
 * Start-up hook that only asks the given preferences object to log its status.
 */
package unnamed;

import android.content.Context;

// Logs the app's status when it starts.
public class AppInitializer {
    public static void initialize(Context context, VpnPreferences config) {
        config.logStatus();
    }
}
