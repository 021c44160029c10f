/*
 * Starts the service with a plain startService only while the stored connected flag is set, and
 * otherwise does nothing; config must not be null.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import app.pridevex.vpncore.hinetxpro.service.PrideVexService;

// Starts the connection service again when the app starts while it was connected.
public class ServiceLauncher {
    public static void startService(Context context, VpnPreferences config) {
        if (config.getConnectedFlag()) {
            context.startService(new Intent(context, PrideVexService.class));
        }
    }
}
