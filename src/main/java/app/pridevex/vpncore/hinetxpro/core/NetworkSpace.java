/*
 * Works out which IPv4 networks end up in the tunnel when rules include some networks and exclude
 * others inside them. Rules are kept in a flat list; getNetworks filters them by kind, and
 * getPositiveIPList turns them into disjoint included blocks by splitting the whole address space
 * down to where no deeper rule applies. Entries store their address masked to the prefix, so
 * comparisons look only at network bits.
 */
package app.pridevex.vpncore.hinetxpro.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// Route arithmetic: networks are included in or excluded from the tunnel; the most specific rule wins.
public class NetworkSpace {

    public static class ipAddress {
        public final long netAddress;
        public final int networkMask;
        public final boolean included;

        public ipAddress(CIDRIP ip, boolean include) {
            this(ip.address, ip.len, include);
        }

        ipAddress(long address, int mask, boolean include) {
            networkMask = mask;
            netAddress = address & maskBits(mask);
            included = include;
        }

        private static long maskBits(int mask) {
            // Prefix length to netmask, e.g. 24 gives 0xFFFFFF00; 0 gives an empty mask that
            // matches every address.
            return mask == 0 ? 0 : (0xFFFFFFFFL << (32 - mask)) & 0xFFFFFFFFL;
        }

        public String getIPv4Address() {
            return String.format(Locale.US, "%d.%d.%d.%d", (netAddress >> 24) & 0xff, (netAddress >> 16) & 0xff, (netAddress >> 8) & 0xff, netAddress & 0xff);
        }

        public boolean containsNet(ipAddress network) {
            return networkMask <= network.networkMask && (network.netAddress & maskBits(networkMask)) == netAddress;
        }

        @Override
        public String toString() {
            return getIPv4Address() + "/" + networkMask;
        }
    }

    private final List<ipAddress> ips = new ArrayList<>();

    public void addIP(CIDRIP ip, boolean include) {
        ips.add(new ipAddress(ip, include));
    }

    public void clear() {
        ips.clear();
    }

    public List<ipAddress> getNetworks(boolean included) {
        List<ipAddress> networks = new ArrayList<>();
        for (ipAddress ip : ips)
            if (ip.included == included)
                networks.add(ip);
        return networks;
    }

    // Networks that cover exactly what is included once the exclusions are taken out.
    public List<ipAddress> getPositiveIPList() {
        List<ipAddress> positive = new ArrayList<>();
        cover(0, 0, false, positive);
        return positive;
    }

    private void cover(long net, int mask, boolean include, List<ipAddress> positive) {
        ipAddress block = new ipAddress(net, mask, include);
        boolean split = false;
        for (ipAddress ip : ips) {
            if (ip.netAddress == net && ip.networkMask == mask)
                include = ip.included;
            else if (block.containsNet(ip))
                split = true;
        }
        if (!split) {
            if (include)
                positive.add(new ipAddress(net, mask, true));
            return;
        }
        cover(net, mask + 1, include, positive);
        cover(net | (1L << (31 - mask)), mask + 1, include, positive);
    }
}
