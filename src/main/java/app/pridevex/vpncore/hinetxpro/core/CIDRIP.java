/*
 * Turns an IPv4 literal into its 32-bit value, held unsigned in a long, together with a prefix
 * length; NetworkSpace and VpnUtils build their network entries from it.
 */
package app.pridevex.vpncore.hinetxpro.core;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

// An IPv4 address with a prefix length, e.g. 10.0.0.0/8.
public class CIDRIP {
    public final long address;
    public final int len;

    public CIDRIP(String ip, int mask) {
        InetAddress inet;
        try {
            // Any lookup failure becomes an IllegalArgumentException that carries the input; IPv6
            // results are rejected just below.
            inet = InetAddress.getByName(ip);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException(ip, e);
        }
        if (!(inet instanceof Inet4Address))
            throw new IllegalArgumentException(ip);
        long value = 0;
        for (byte part : inet.getAddress())
            value = (value << 8) | (part & 0xff);
        this.address = value;
        // The prefix length is stored as given, without a range check.
        this.len = mask;
    }
}
