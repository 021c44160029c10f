/*
 * Static helpers for setting up the tunnel. One kills processes still running a given file, found
 * through /proc. Others read the active network's DNS servers, choose a private /24 that overlaps
 * none of the device's IPv4 networks, and find a local TCP port that can be bound. Network overlap
 * is checked with NetworkSpace.ipAddress containment.
 */
package app.pridevex.vpncore.hinetxpro.core.vpnutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;

import app.pridevex.vpncore.hinetxpro.core.CIDRIP;
import app.pridevex.vpncore.hinetxpro.core.NetworkSpace;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VpnUtils {

    /**
     * One candidate tunnel network: an address, its prefix, the subnet it lies in and a router
     * address in the same /24.
     */
    public static class PrivateAddress {
        public final String mIpAddress;
        public final int mPrefixLength;
        public final String mSubnet;
        public final String mRouter;

        PrivateAddress(String ipAddress, int prefixLength, String subnet, String router) {
            mIpAddress = ipAddress;
            mPrefixLength = prefixLength;
            mSubnet = subnet;
            mRouter = router;
        }
    }

    /**
     * Tried in this order; the first that overlaps nothing on the device is chosen.
     */
    private static final PrivateAddress[] PRIVATE_ADDRESSES = {
            new PrivateAddress("10.0.0.1", 24, "10.0.0.0", "10.0.0.2"),
            new PrivateAddress("172.16.0.1", 24, "172.16.0.0", "172.16.0.2"),
            new PrivateAddress("192.168.0.1", 24, "192.168.0.0", "192.168.0.2"),
            new PrivateAddress("169.254.1.1", 24, "169.254.1.0", "169.254.1.2")
    };

    // Kills what is left running of the program at this path (a leftover of an earlier run).
    public static void killProcess(File executable) {
        // Null if /proc cannot be listed, and then nothing is killed.
        File[] processes = new File("/proc").listFiles();
        if (processes == null)
            return;
        String path = executable.getAbsolutePath();
        for (File process : processes) {
            // Entries that are not process ids are skipped by the catch, e.g. "self" fails
            // parseInt and an entry with no cmdline file fails to open.
            try (BufferedReader reader = new BufferedReader(new FileReader(new File(process, "cmdline")))) {
                String cmdline = reader.readLine();
                // cmdline holds NUL-separated arguments, and the first one is the executable path
                // compared here.
                if (cmdline != null && cmdline.split("\0")[0].equals(path))
                    android.os.Process.killProcess(Integer.parseInt(process.getName()));
            } catch (IOException | NumberFormatException ignored) {
            }
        }
    }

    public static List<String> getNetworkDnsServer(Context context) {
        List<String> servers = new ArrayList<>();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When no link properties come back, the list is empty.
        LinkProperties linkProperties = connectivityManager.getLinkProperties(connectivityManager.getActiveNetwork());
        if (linkProperties != null)
            for (InetAddress server : linkProperties.getDnsServers())
                servers.add(server.getHostAddress());
        return servers;
    }

    // The first private subnet that overlaps no network of this device's interfaces.
    public static PrivateAddress selectPrivateAddress() {
        List<NetworkSpace.ipAddress> inUse = new ArrayList<>();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
                for (InterfaceAddress address : networkInterface.getInterfaceAddresses())
                    if (address.getAddress() instanceof Inet4Address)
                        inUse.add(new NetworkSpace.ipAddress(new CIDRIP(address.getAddress().getHostAddress(), address.getNetworkPrefixLength()), true));
        } catch (SocketException ignored) {
        }
        for (PrivateAddress candidate : PRIVATE_ADDRESSES) {
            NetworkSpace.ipAddress subnet = new NetworkSpace.ipAddress(new CIDRIP(candidate.mSubnet, candidate.mPrefixLength), true);
            boolean free = true;
            for (NetworkSpace.ipAddress network : inUse)
                if (subnet.containsNet(network) || network.containsNet(subnet))
                    free = false;
            if (free)
                return candidate;
        }
        // Null when all four candidates conflict; callers get no fallback.
        return null;
    }

    public static int findAvailablePort(int startPort, int attempts) {
        // Tries startPort up to startPort + attempts - 1, e.g. (1080, 3) tries 1080, 1081 and
        // 1082; the socket only tests the bind and is closed at once. It returns -1 if none binds
        // or if attempts is 0.
        for (int port = startPort; port < startPort + attempts; port++) {
            try (ServerSocket socket = new ServerSocket(port)) {
                return port;
            } catch (IOException ignored) {
            }
        }
        return -1;
    }
}
