/*
 * Returns the activity's ViewModelStore, read fresh on each invoke rather than captured at
 * construction.
 */
package app.pridevex.vpncore.hinetxpro.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ActivityStoreGetter(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
