/*
 * Checks which LoginRequest.Listener callback fires for two broken servers, and that it fires on
 * the main thread. await starts a request with fixed arguments and polls every 50 ms, idling the
 * main looper so posted callbacks run, until Recorder holds an answer or the wait runs out. A
 * callback that runs off the main thread gets a suffix, which makes the equality check fail. A
 * port whose socket was just closed yields onFailure; a socket that accepts and then stays silent
 * yields onTimeout.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginRequestTest {

    // Records which answer came, and that it came on the main thread
    static class Recorder implements LoginRequest.Listener {
        String answer;

        void record(String what) {
            answer = what + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main thread");
        }

        public void onError(String debugMessage) { record("error"); }
        public void onResponse(String state, String message) { record("response"); }
        public void onTimeout() { record("timeout"); }
        public void onFailure() { record("failure"); }
    }

    static String await(String url, long millis) throws InterruptedException {
        Recorder recorder = new Recorder();
        new LoginRequest(url, "alicesecret", "", false, recorder).start();
        // If no callback arrives within millis, answer stays null and the caller's assertEquals
        // fails against null.
        for (long waited = 0; recorder.answer == null && waited < millis; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return recorder.answer;
    }

    @Test
    public void unreachableServerIsAFailure() throws Exception {
        int port;
        // Binding port 0 and closing it again leaves a port with no listener, so the connection is
        // refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        assertEquals("failure", await("http://127.0.0.1:" + port + "/login", 10000));
    }

    @Test
    public void silentServerIsATimeout() throws Exception {
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Accepts the single connection and holds it open for 30 seconds without reading or
            // writing. The thread is a daemon so it cannot keep the JVM alive.
            Thread acceptor = new Thread(() -> {
                try (Socket held = silent.accept()) {
                    Thread.sleep(30000);
                } catch (Exception ignored) {
                }
            });
            acceptor.setDaemon(true);
            acceptor.start();
            // The test waits up to 30 seconds, as long as the server holds the socket, so the
            // request's own timeout has to expire within that window.
            assertEquals("timeout", await("http://127.0.0.1:" + silent.getLocalPort() + "/login", 30000));
        }
    }
}
