/*
 * Starts the tun2socks program with a command line built from the fields, then passes it the tun
 * device's descriptor over a local socket, then waits for it to exit. Traffic then flows from the
 * tun device to the SOCKS server at socksServer. UDP is relayed through a UDP gateway on localhost
 * only if udpgwPort is set. The descriptor hand-off has to come after launch and before waitFor,
 * because waitFor blocks until the program ends.
 */
package app.pridevex.vpncore.hinetxpro.core.vpnutils;

import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.Logger;

// Runs the tun2socks program of the app's native library dir: it moves the tun device's packets to the SOCKS server.
public class Tun2Socks extends NativeProgram {
    /**
     * Only its descriptor is sent; this class never closes it.
     */
    public final ParcelFileDescriptor tun;
    public final int mtu;
    /**
     * Passed as the virtual interface's address, always with a /24 netmask.
     */
    public final String router;
    public final String logLevel;
    public final String socksServer;
    /**
     * Null means no UDP gateway; transparentDns then has no effect.
     */
    public final String udpgwPort;
    public final String dnsgw;
    public final boolean transparentDns;

    public Tun2Socks(Context context, ParcelFileDescriptor tun, int mtu, String router, String logLevel, String socksServer, String udpgwPort, String dnsgw, boolean transparentDns) {
        super(context);
        this.tun = tun;
        this.mtu = mtu;
        this.router = router;
        this.logLevel = logLevel;
        this.socksServer = socksServer;
        this.udpgwPort = udpgwPort;
        this.dnsgw = dnsgw;
        this.transparentDns = transparentDns;
    }

    @Override
    public void run() {
        try {
            File sockPath = new File(context.getFilesDir(), "sock_path");
            // A socket file left by an earlier run is removed before the new one is started.
            sockPath.delete();
            List<String> command = new ArrayList<>(Arrays.asList(binary("libtun2socks.so").getAbsolutePath(),
                    "--netif-ipaddr", router, "--netif-netmask", "255.255.255.0",
                    "--socks-server-addr", socksServer, "--tunmtu", String.valueOf(mtu),
                    "--loglevel", logLevel, "--sock-path", sockPath.getAbsolutePath()));
            if (udpgwPort != null) {
                command.addAll(Arrays.asList("--udpgw-remote-server-addr", "127.0.0.1:" + udpgwPort));
                if (transparentDns)
                    command.add("--udpgw-transparent-dns");
            }
            if (dnsgw != null)
                command.addAll(Arrays.asList("--dnsgw", dnsgw));

            Process started = launch(command);
            // Has to come before waitFor, which blocks until the program exits.
            sendTunDescriptor(sockPath);
            started.waitFor();
        } catch (IOException | InterruptedException e) {
            Logger.error(e.toString());
        }
    }

    // tun2socks takes the tun device's descriptor over its local socket once it listens there.
    private void sendTunDescriptor(File sockPath) throws InterruptedException {
        // Up to 10 tries 100 ms apart, about a second in all; connect fails until tun2socks is
        // listening. If every try fails, the method returns without an error.
        for (int attempt = 0; attempt < 10; attempt++) {
            Thread.sleep(100);
            try (LocalSocket socket = new LocalSocket()) {
                socket.connect(new LocalSocketAddress(sockPath.getAbsolutePath(), LocalSocketAddress.Namespace.FILESYSTEM));
                socket.setFileDescriptorsForSend(new FileDescriptor[]{tun.getFileDescriptor()});
                // The descriptor travels as ancillary data with written bytes, so one byte is
                // written to carry it.
                socket.getOutputStream().write(42);
                return;
            } catch (IOException ignored) {
            }
        }
    }
}
