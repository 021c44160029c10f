/*
 * Relays bytes in one direction between two sockets, and startRelayPair starts two threads so both
 * directions run at once. One thread copies unchanged. The other looks at the first line of each
 * chunk it reads for a three-digit status code at offset 9, stores that code in the shared static
 * lastResponseCode and logs the line. It forwards a chunk with code 200 as it is and writes a
 * decoded replacement response in place of any other. Buffer sizes arrive as strings and are
 * parsed when run starts. Both threads hold the same two Socket objects, so a close in one makes
 * the other's blocking read fail and end.
 */
package unnamed;

import app.pridevex.vpncore.hinetxpro.service.PrideVexService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketRelayThread extends Thread {
    /**
     * Static, so it is shared by every relay thread: it holds the code most recently parsed by any
     * inspecting thread and is 0 until one is seen.
     */
    public static int lastResponseCode = 0;
    /**
     * Parsed with Integer.parseInt at the start of run, outside any try, so a non-numeric value
     * throws out of run before either socket is used.
     */
    public String proxyBufferSize;
    public boolean rawForward = false;
    public String rawBufferSize;
    public Socket inSocket = null;
    public Socket outSocket = null;
    public VpnPreferences serviceHelper;

    public SocketRelayThread() {
        this.rawBufferSize = StringDecoder.decode("", "");
        this.proxyBufferSize = StringDecoder.decode("", "");
    }

    public static void startRelayPair(Socket _socketA, Socket _socketB, String _bufferA, String _bufferB, PrideVexService _service) {
        // The first thread copies A to B unchanged, and the second copies B to A with status
        // inspection. Both receive the same pair of buffer-size strings, and each picks one by its
        // direction.
        new SocketRelayThread(_socketA, _socketB, true, _bufferA, _bufferB, _service).start();
        new SocketRelayThread(_socketB, _socketA, false, _bufferA, _bufferB, _service).start();
    }

    public SocketRelayThread(Socket _socketA, Socket _socketB, boolean _raw, String _bufferA, String _bufferB, PrideVexService _service) {
        this.rawBufferSize = StringDecoder.decode("", "");
        // The result of this call is discarded.
        StringDecoder.decode("", "");
        this.inSocket = _socketA;
        this.outSocket = _socketB;
        this.rawForward = _raw;
        this.rawBufferSize = _bufferA;
        this.proxyBufferSize = _bufferB;
        this.serviceHelper = VpnPreferences.getInstance(_service);
    }

    public final void logMessage(String text) {
        Logger.log(text);
    }

    @Override
    public void interrupt() {
        try {
            if (this.inSocket != null) {
                Socket socket = this.inSocket;
                socket.close();
                this.inSocket = null;
            }
            if (this.outSocket != null) {
                Socket socket = this.outSocket;
                socket.close();
                this.outSocket = null;
            }
        } catch (IOException e) {
        }
        super.interrupt();
    }

    @Override
    public final void run() {
        byte[] message = this.rawForward ? new byte[Integer.parseInt(this.rawBufferSize)] : new byte[Integer.parseInt(this.proxyBufferSize)];
        try {
            InputStream inputStream = this.inSocket.getInputStream();
            OutputStream outputStream = this.outSocket.getOutputStream();
            while (true) {
                // One read returns at most the buffer length, so a chunk may hold part of a
                // response or several responses, and only the start of this chunk is inspected.
                int read = inputStream.read(message);
                if (-1 == read) {
                    // the peer closed: close both sockets so that the partner thread ends too
                    interrupt();
                    break;
                }
                try {
                    // Decoded with the platform default charset and used only for inspection,
                    // while the original bytes are what get forwarded.
                    String text = new String(message, 0, read);
                    if (this.rawForward) {
                        outputStream.write(message, 0, read);
                        outputStream.flush();
                    } else {
                        // lines[0] is the first line of this chunk, which is a status line only
                        // when a response starts at the beginning of the read.
                        String[] lines = text.split("\r\n");
                        // Because (?s) lets '.' match line breaks, any first line of at least 12
                        // characters with digits at indexes 9 to 11 passes. For example, a first
                        // line with "403" at those indexes gives statusCode 403.
                        if (lines[0].startsWith(StringDecoder.decode("", "")) && lines[0].matches("(?s).{9}\\d{3}.*")) {
                            String statusLine = lines[0];
                            // status code sits at columns 9..12 of the status line
                            String substring = statusLine.substring(9);
                            String statusCodeText = substring.substring(0, 3);
                            int statusCode = Integer.parseInt(statusCodeText);
                            lastResponseCode = statusCode;
                            logMessage(statusLine);
                            // Only 200 passes the original bytes through; for any other code this
                            // chunk is dropped and replaced by one of two decoded responses.
                            if (statusCode == 200) {
                                outputStream.write(message, 0, read);
                                outputStream.flush();
                            } else {
                                logMessage(StringDecoder.decode("", ""));
                                // Chooses the replacement by comparing the first space-separated
                                // token of the status line with a decoded string.
                                if (lines[0].split(" ")[0].equals(StringDecoder.decode("", ""))) {
                                    String response = StringDecoder.decode("", "");
                                    // The replacement is encoded with the platform default
                                    // charset.
                                    outputStream.write(response.getBytes());
                                    outputStream.flush();
                                    logMessage(lines[0].split(" ")[0] + StringDecoder.decode("", ""));
                                } else {
                                    String response = StringDecoder.decode("", "");
                                    outputStream.write(response.getBytes());
                                    outputStream.flush();
                                    logMessage(lines[0].split(" ")[0] + StringDecoder.decode("", ""));
                                }
                            }
                        } else {
                            outputStream.write(message, 0, read);
                            outputStream.flush();
                        }
                    }
                } catch (Exception e) {
                    // A failure while handling a chunk closes both sockets and ends this thread.
                    // Unlike interrupt, it leaves the fields set.
                    try {
                        if (this.inSocket != null) {
                            this.inSocket.close();
                        }
                        if (this.outSocket != null) {
                            this.outSocket.close();
                        }
                        return;
                    } catch (IOException e2) {
                        return;
                    }
                } catch (Throwable th) {
                    // A Throwable that is not an Exception, such as an Error, gets the same
                    // close-and-return handling.
                    try {
                        if (this.inSocket != null) {
                            this.inSocket.close();
                        }
                        if (this.outSocket != null) {
                            this.outSocket.close();
                        }
                    } catch (IOException e3) {
                    }
                    return;
                }
            }
        } catch (Exception e4) {
            // Failures outside the loop, such as a socket that is already closed, end the thread
            // without closing anything here.
            return;
        }
    }
}
