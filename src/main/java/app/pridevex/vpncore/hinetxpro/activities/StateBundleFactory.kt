/*
 * Each invoke constructs a fresh StateBundle, same as StateBundleCreator.
 */
package app.pridevex.vpncore.hinetxpro.activities

import unnamed.StateBundle

class StateBundleFactory : () -> StateBundle {
    override fun invoke(): StateBundle {
        return StateBundle()
    }
}
