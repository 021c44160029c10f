/*
 * Creates a new, separate StateBundle on every call.
 */
package app.pridevex.vpncore.hinetxpro.activities

import unnamed.StateBundle

class StateBundleCreator : () -> StateBundle {
    override fun invoke(): StateBundle = StateBundle()
}
