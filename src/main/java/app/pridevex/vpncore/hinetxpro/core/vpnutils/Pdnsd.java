/*
 * Writes a pdnsd config into the app's files directory on every run, then starts the program with
 * it and blocks until it exits. The proxy listens on listenAddress:listenPort, keeps a persistent
 * cache in the "pdnsd" directory, and forwards every query over TCP to the configured servers.
 * Interrupting the thread, through NativeProgram, stops it.
 */
package app.pridevex.vpncore.hinetxpro.core.vpnutils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;

import unnamed.Logger;

// Runs the pdnsd program of the app's native library dir: a DNS proxy on the tunnel's address that asks the given servers over TCP.
public class Pdnsd extends NativeProgram {
    public final String[] dnsServers;
    public final int dnsPort;
    public final String listenAddress;
    public final int listenPort;

    public Pdnsd(Context context, String[] dnsServers, int dnsPort, String listenAddress, int listenPort) {
        super(context);
        this.dnsServers = dnsServers;
        this.dnsPort = dnsPort;
        this.listenAddress = listenAddress;
        this.listenPort = listenPort;
    }

    @Override
    public void run() {
        try {
            File cacheDir = new File(context.getFilesDir(), "pdnsd");
            // The directory may already exist, so the result of mkdirs is not checked.
            cacheDir.mkdirs();
            File config = new File(context.getFilesDir(), "pdnsd.conf");
            // Overwritten on each run and closed by try-with-resources before launch, so pdnsd
            // reads a complete file.
            try (Writer writer = new FileWriter(config)) {
                writer.write("global {\n perm_cache = 2048;\n cache_dir = \"" + cacheDir.getAbsolutePath() + "\";\n"
                        + " server_ip = " + listenAddress + ";\n server_port = " + listenPort + ";\n query_method = tcp_only;\n}\n"
                        + "server {\n label = \"upstream\";\n ip = " + String.join(", ", dnsServers) + ";\n port = " + dnsPort + ";\n uptest = none;\n}\n");
            }
            // waitFor blocks this thread until pdnsd exits; an interrupt during the wait ends up
            // logged by the catch below.
            launch(Arrays.asList(binary("libpdnsd.so").getAbsolutePath(), "-c", config.getAbsolutePath())).waitFor();
        } catch (IOException | InterruptedException e) {
            Logger.error(e.toString());
        }
    }
}
