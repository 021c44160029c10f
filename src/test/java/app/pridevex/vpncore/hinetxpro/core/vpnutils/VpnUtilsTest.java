/*
 * Checks that selectPrivateAddress returns a subnet that holds both the chosen address and the
 * router, and that this subnet overlaps no IPv4 network on the machine running the test. The
 * outcome therefore depends on that machine's interfaces, loopback included.
 */
package app.pridevex.vpncore.hinetxpro.core.vpnutils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.pridevex.vpncore.hinetxpro.core.CIDRIP;
import app.pridevex.vpncore.hinetxpro.core.NetworkSpace;

import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VpnUtilsTest {
    @Test
    public void thePrivateAddressIsOnNoNetworkOfThisMachine() throws Exception {
        VpnUtils.PrivateAddress chosen = VpnUtils.selectPrivateAddress();
        // The subnet is rebuilt from the returned network address and prefix length, so both
        // checks below use the same network object.
        NetworkSpace.ipAddress subnet = new NetworkSpace.ipAddress(new CIDRIP(chosen.mSubnet, chosen.mPrefixLength), true);
        assertTrue(subnet.containsNet(new NetworkSpace.ipAddress(new CIDRIP(chosen.mIpAddress, 32), true)));
        assertTrue(subnet.containsNet(new NetworkSpace.ipAddress(new CIDRIP(chosen.mRouter, 32), true)));

        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
            for (InterfaceAddress address : networkInterface.getInterfaceAddresses())
                if (address.getAddress() instanceof Inet4Address) {
                    // Each interface address, taken with its prefix length, stands for its whole
                    // local network.
                    NetworkSpace.ipAddress used = new NetworkSpace.ipAddress(new CIDRIP(address.getAddress().getHostAddress(), address.getNetworkPrefixLength()), true);
                    // Overlap in either direction fails the test, whether the chosen subnet lies
                    // inside a local network or a local network lies inside it.
                    assertFalse(subnet.containsNet(used) || used.containsNet(subnet));
                }
    }
}
