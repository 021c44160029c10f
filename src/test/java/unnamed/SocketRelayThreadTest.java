/*
 * Pairs two loopback connections through SocketRelayThread.startRelayPair. clientSide and
 * serverSide are the accepted ends handed to the relay, while client and server act as the two
 * outside peers. Four bytes written by client must reach server, and closing client must end
 * server's stream with -1. This shows the relay closes the far side once one peer goes away. The
 * listener's backlog of 2 lets both connections queue before they are accepted.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.pridevex.vpncore.hinetxpro.service.PrideVexService;

@RunWith(RobolectricTestRunner.class)
public class SocketRelayThreadTest {
    @Test
    public void bytesAreRelayedAndAPeerClosingEndsBothSides() throws Exception {
        try (ServerSocket listener = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
             Socket client = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
             Socket clientSide = listener.accept();
             Socket server = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
             Socket serverSide = listener.accept()) {
            SocketRelayThread.startRelayPair(clientSide, serverSide, "1024", "1024",
                    Robolectric.buildService(PrideVexService.class).get());
            client.setSoTimeout(5000);
            server.setSoTimeout(5000);
            client.getOutputStream().write("ping".getBytes());
            byte[] got = new byte[4];
            assertEquals(4, server.getInputStream().read(got));
            assertEquals("ping", new String(got));

            client.close();
            // The read returns -1 only once the relay has closed serverSide after seeing client's
            // end of stream.
            assertEquals(-1, server.getInputStream().read());
        }
    }
}
