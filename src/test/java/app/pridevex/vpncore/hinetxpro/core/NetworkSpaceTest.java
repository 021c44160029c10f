package app.pridevex.vpncore.hinetxpro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkSpaceTest {

    // how many of the routes hold the address (routes never overlap, so 0 or 1)
    static int routes(List<NetworkSpace.ipAddress> routes, String address) {
        // A /32 network stands for the single address, so containsNet asks whether that one host
        // lies inside a route.
        NetworkSpace.ipAddress host = new NetworkSpace.ipAddress(new CIDRIP(address, 32), true);
        int count = 0;
        for (NetworkSpace.ipAddress route : routes)
            if (route.containsNet(host))
                count++;
        return count;
    }

    @Test
    public void theMostSpecificRuleDecidesWhatIsRouted() {
        NetworkSpace space = new NetworkSpace();
        space.addIP(new CIDRIP("0.0.0.0", 0), true);
        space.addIP(new CIDRIP("10.9.9.9", 8), false);
        space.addIP(new CIDRIP("10.1.2.3", 32), true);

        List<NetworkSpace.ipAddress> positive = space.getPositiveIPList();
        assertEquals(1, routes(positive, "8.8.8.8"));
        assertEquals(1, routes(positive, "11.0.0.1"));
        assertEquals(1, routes(positive, "10.1.2.3"));
        assertEquals(0, routes(positive, "10.1.2.4"));
        assertEquals(0, routes(positive, "10.255.0.1"));

        assertEquals("10.0.0.0/8", space.getNetworks(false).get(0).toString());
        assertEquals(2, space.getNetworks(true).size());
        space.clear();
        // clear removes every rule, so no positive routes remain.
        assertEquals(0, space.getPositiveIPList().size());
    }

    @Test
    public void onlyIPv4AddressesMakeNetworks() {
        // An IPv6 literal is refused with IllegalArgumentException, whatever prefix length is
        // given.
        assertThrows(IllegalArgumentException.class, () -> new CIDRIP("::1", 32));
    }
}
