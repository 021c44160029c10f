/*
 * Hands ProxyHandler the server end of a loopback connection and feeds handleHttpRequest a plain
 * GET for an absolute URL pointing at a second local socket. The client then reads end of stream,
 * which shows the handler closed the connection instead of relaying the request.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProxyHandlerTest {
    @Test
    public void plainRequestOutsideThePathPatternIsClosed() throws Exception {
        try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             ServerSocket target = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = new Socket(InetAddress.getLoopbackAddress(), proxy.getLocalPort())) {
            // The five-second read timeout makes a handler that neither answers nor closes fail
            // with SocketTimeoutException instead of hanging the test.
            client.setSoTimeout(5000);
            // accept returns the connection the client opened in the try header; a backlog of 1 is
            // enough for it.
            ProxyHandler handler = new ProxyHandler(proxy.accept());
            // the path pattern is a hidden string (empty at run time), so the absolute URL does not match it
            handler.handleHttpRequest("GET http://127.0.0.1:" + target.getLocalPort() + "/ HTTP/1.1");
            assertEquals(-1, client.getInputStream().read());
        }
    }
}
