/*
 * The order matters: clearing the field after super.onCreate would wipe whatever that call had put
 * into it.
 */
package app.pridevex.vpncore.hinetxpro;

import unnamed.VpnPreferences;

// Robolectric starts each test with this application: the app starts as in a new process,
// without the settings object that an earlier test left behind.
public class TestPrideVexApplication extends PrideVexApplication {
    @Override
    public void onCreate() {
        VpnPreferences.instance = null;
        super.onCreate();
    }
}
