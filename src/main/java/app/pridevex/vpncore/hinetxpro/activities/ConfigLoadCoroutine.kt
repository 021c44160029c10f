/*
 * Fetches the secondary host, then saves it into preferences on the main dispatcher.
 */
package app.pridevex.vpncore.hinetxpro.activities

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.VpnPreferences

suspend fun configLoadCoroutine(context: Context, settings: VpnPreferences?) {
    val s = OpenVPNClientBase.secondaryHost(context)
    withContext(Dispatchers.Main) {
        // With null settings the fetched host is discarded.
        settings?.setSecondaryHost(s)
    }
}
