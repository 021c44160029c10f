// Stand-in for the Trilead SSH-2 library's TransportManager: no published build has
// createInetAddress public and static, as the code calls it. It resolves the host for real.
package com.trilead.ssh2.transport;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class TransportManager {
    public static InetAddress createInetAddress(String host) throws UnknownHostException {
        return InetAddress.getByName(host);
    }
}
