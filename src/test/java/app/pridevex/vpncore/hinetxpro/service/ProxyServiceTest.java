/*
 * Checks ProxyService's listening socket. startServer binds to the port field and sets the static
 * isRunning flag. A client that connects there has its CONNECT line read and the connection closed
 * without a reply. onDestroy clears isRunning and releases the port. A second test calls
 * stopServer on a service whose server never started and expects no exception. The bind and
 * connect helpers retry because the listener may not be open yet, or the port not yet given back,
 * when they first try.
 */
package app.pridevex.vpncore.hinetxpro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProxyServiceTest {
    @Test
    public void connectRequestOnTheChosenPortIsReadAndTheConnectionClosed() throws Exception {
        ProxyService service = Robolectric.buildService(ProxyService.class).create().get();
        // Binding port 0 lets the OS pick a free port, which is then closed so startServer can
        // take it; another process could grab it in between.
        try (ServerSocket free = new ServerSocket(0)) {
            service.port = free.getLocalPort();
        }
        service.startServer();
        assertTrue(ProxyService.isRunning);

        try (ServerSocket target = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = connect(service.port)) {
            client.setSoTimeout(5000);
            // A CONNECT request line followed by the blank line (\r\n\r\n) that ends the request
            // headers.
            client.getOutputStream().write(("CONNECT 127.0.0.1:" + target.getLocalPort() + " HTTP/1.1\r\n\r\n").getBytes());
            // the CONNECT pattern is a hidden string (empty at run time): no tunnel is opened, the connection ends
            int end;
            // A closed connection shows up either as read() returning -1 or, if the peer reset it,
            // as a SocketException; both are counted as -1.
            try {
                end = client.getInputStream().read();
            } catch (SocketException reset) {
                end = -1;
            }
            assertEquals(-1, end);
        }
        service.onDestroy();
        assertFalse(ProxyService.isRunning);
        // the stopped server gives its port back
        bind(service.port).close();
    }

    @Test
    public void destroyBeforeTheServerStartedStopsNothing() {
        ProxyService service = Robolectric.buildService(ProxyService.class).create().get();
        service.stopServer();
    }

    static ServerSocket bind(int port) throws Exception {
        // Tries 51 times (i from 0 to 50), 100 ms apart, for about five seconds in all, then
        // rethrows the last IOException.
        for (int i = 0; ; i++) {
            try {
                return new ServerSocket(port);
            } catch (IOException e) {
                if (i == 50) throw e;
                Thread.sleep(100);
            }
        }
    }

    static Socket connect(int port) throws Exception {
        for (int i = 0; ; i++) {
            try {
                // Same retry schedule as bind, for a client connection to the loopback address.
                return new Socket(InetAddress.getLoopbackAddress(), port);
            } catch (IOException e) {
                if (i == 50) throw e;
                Thread.sleep(100);
            }
        }
    }
}
