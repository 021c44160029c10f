/*
 * Serves one accepted client connection as a proxy on its own thread. run reads the first request
 * line and hands it to either the tunnel path or the plain-request path, then closes the client
 * socket. Both paths open a remote socket, start a second thread that copies remote to client
 * through pipe, copy client to remote on the current thread, then join and close. readLine leaves
 * crPending behind, and both paths check it before piping so that half of a CRLF is not forwarded.
 */
package unnamed;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProxyHandler extends Thread {
    public final Socket clientSocket;
    /**
     * handleConnect requires a full match; group 1 is the host, group 2 the port and group 3 is
     * echoed in the reply lines.
     */
    public static final Pattern requestPattern = Pattern.compile(StringDecoder.decode("", ""), Pattern.CASE_INSENSITIVE);

    /**
     * True when readLine stopped on a CR, so the next byte may be the LF of the same CRLF; only
     * the handler's own thread reads or writes it, never the relay thread.
     */
    public boolean crPending = false;

    public ProxyHandler(Socket clientSocket) {
        this.clientSocket = clientSocket;
    }

    @Override
    public void run() {
        try {
            // Only the first line is consumed here; readLine returns an empty string if the client
            // closes before sending anything.
            String line = readLine(clientSocket);
            System.out.println(line);

            if (line.startsWith(StringDecoder.decode("", ""))) {
                handleConnect(line);
            } else  {
                handleHttpRequest(line);
            }
        } catch(IOException e){
            e.printStackTrace();
        } finally{
            try {
                clientSocket.close();
            } catch(IOException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks the request target, connects to its host on port 80, sends a rewritten request line
     * and then streams everything else the client sends, including the header lines readLine never
     * consumed.
     */
    public final void handleHttpRequest(String line) {
        final Socket remoteSocket;
        try {
            final InputStream in = clientSocket.getInputStream();
            final OutputStream out = clientSocket.getOutputStream();
            System.out.println(line);
            String path;
            try {
                // Takes the second space-separated token, e.g. "GET x HTTP/1.1" gives "x"; a line
                // with no space throws, and the connection is closed without a reply.
                path = line.split(" ")[1];
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                clientSocket.close();
                return;
            }
            System.out.println(path);
            if (!path.matches(StringDecoder.decode("", ""))) {

                in.close();
                out.close();
                clientSocket.close();

                return;
            }
            final OutputStreamWriter outWriter = new OutputStreamWriter(clientSocket.getOutputStream(), StandardCharsets.ISO_8859_1);
            String host;
            // The host is element 2 or element 0 of a split of the target, chosen by a second
            // pattern test on it.
            if (path.matches(StringDecoder.decode("", ""))) {
                host = path.split(StringDecoder.decode("", ""))[2];
            } else {
                host = path.split(StringDecoder.decode("", ""))[0];
            }
            try {
                // The remote port is fixed at 80; if the connect fails, the client gets an error
                // reply naming the host and the method returns.
                remoteSocket = new Socket(host, 80);
                System.out.println(remoteSocket);

            } catch(IOException|NumberFormatException e){
                e.printStackTrace();
                outWriter.write(StringDecoder.decode("", "") + host + StringDecoder.decode("", ""));
                outWriter.write(StringDecoder.decode("", ""));
                outWriter.write("\r\n");
                outWriter.flush();
                return;
            }

            try {
                // Started before anything is sent upstream so the response is copied back while
                // the client's remaining bytes are still being piped.
                final Thread relayThread = new Thread() {
                    @Override
                    public void run() {
                        relayResponse(remoteSocket, clientSocket);
                    }
                };

                relayThread.start();
                System.out.println(path.replaceAll(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                // These bytes use the platform default charset, unlike the ISO-8859-1 writer used
                // for the error replies.
                remoteSocket.getOutputStream().write((
                        StringDecoder.decode("", "") + path.replaceAll(StringDecoder.decode("", ""), StringDecoder.decode("", "")) + StringDecoder.decode("", "")).getBytes()
                );

                try {
                    // If readLine ended on a CR, the next client byte is checked: an LF completing
                    // that CRLF is dropped, any other byte is forwarded before piping the rest,
                    // and end of stream half-closes both sides instead.
                    if (crPending) {
                        final InputStream clientIn = clientSocket.getInputStream();
                        final int byteRead = clientIn.read();
                        if (byteRead != -1) {
                            if (byteRead != '\n')
                                remoteSocket.getOutputStream().write(byteRead);
                            // If <CR> was pending, but this is not a valid CRLF,
                            //   clientIn is at the next byte to be read
                            pipe(clientSocket, remoteSocket);
                        } else {
                            // No more data
                            if (!remoteSocket.isOutputShutdown())
                                remoteSocket.shutdownOutput();
                            if (!clientSocket.isInputShutdown())
                                clientSocket.shutdownInput();
                        }
                    } else {
                        // No pending <CR>, send all the input
                        pipe(clientSocket, remoteSocket);
                    }
                } finally {
                    try {
                        relayThread.join();
                    } catch(InterruptedException e){
                        e.printStackTrace();
                    }
                }
            } finally {
                remoteSocket.close();
            }

        } catch(IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Tunnel path: validates the line, discards header lines, connects to the parsed host and
     * port, writes a reply line and then relays bytes both ways until each side ends.
     */
    public final void handleConnect(String line) throws IOException {

        final Matcher matcher = requestPattern.matcher(line);
        // A non-matching line returns with no reply. The header-skip loop that follows also stops
        // at end of stream, because readLine then returns an empty string.
        if (!matcher.matches())
            return;

        // Skip input until end-of-request
        while(!"".equals(readLine(clientSocket)));

        final Socket remoteSocket;
        final OutputStreamWriter outWriter = new OutputStreamWriter(clientSocket.getOutputStream(), StandardCharsets.ISO_8859_1);
        try {
            // A non-numeric or out-of-range port makes parseInt throw NumberFormatException, which
            // gets the same error reply as a failed connect.
            remoteSocket = new Socket(matcher.group(1), Integer.parseInt(matcher.group(2)));
            System.out.println(remoteSocket);

        } catch(IOException|NumberFormatException e){
            e.printStackTrace();
            outWriter.write(StringDecoder.decode("", "") + matcher.group(3) + StringDecoder.decode("", ""));
            outWriter.write(StringDecoder.decode("", ""));
            outWriter.write("\r\n");
            outWriter.flush();
            return;
        }

        try {
            // The reply is flushed before the relay thread starts, so the client sees it ahead of
            // any remote bytes.
            outWriter.write(StringDecoder.decode("", "") + matcher.group(3) + StringDecoder.decode("", ""));
            outWriter.write("\r\n");
            outWriter.flush();

            final Thread relayThread = new Thread() {
                @Override
                public void run() {
                    relayResponse(remoteSocket, clientSocket);
                }
            };

            relayThread.start();

            try {
                if (crPending) {
                    final InputStream clientIn = clientSocket.getInputStream();
                    final int byteRead = clientIn.read();
                    if (byteRead != -1) {
                        if (byteRead != '\n')
                            remoteSocket.getOutputStream().write(byteRead);
                        // If <CR> was pending, but this is not a valid CRLF,
                        //   clientIn is at the next byte to be read
                        pipe(clientSocket, remoteSocket);
                    } else {
                        // No more data
                        if (!remoteSocket.isOutputShutdown())
                            remoteSocket.shutdownOutput();
                        if (!clientSocket.isInputShutdown())
                            clientSocket.shutdownInput();
                    }
                } else {
                    // No pending <CR>, send all the input
                    pipe(clientSocket, remoteSocket);
                }
            } finally {
                try {
                    relayThread.join();
                } catch(InterruptedException e){
                    e.printStackTrace();
                }
            }
        } finally {
            remoteSocket.close();
        }
    }

    /**
     * Reads one byte at a time straight from the socket stream so nothing past the line is
     * consumed and pipe later forwards the rest intact. LF ends a line; CR also ends it and sets
     * crPending so a following LF is skipped on the next call, e.g. "A\r\nB\n" yields "A" then
     * "B". At end of stream whatever was collected is returned, possibly empty.
     */
    public final String readLine(Socket socket) throws IOException {
        int next;
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        readerLoop:
        while(true) {
            next = socket.getInputStream().read();
            if (next == -1)
                break;
            if (crPending) {
                crPending = false;
                if (next == '\n')
                    continue;
            }
            crPending = false;
            switch(next) {
                case '\n':
                    break readerLoop;
                case '\r':
                    crPending = true;
                    break readerLoop;
                default:
                    buf.write(next);
            }
        }
        // ByteArrayOutputStream.toString(Charset) is only available from API 33, so older levels
        // build the String from the array; ISO-8859-1 maps each byte to one char either way.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
            return new String(buf.toByteArray(), StandardCharsets.ISO_8859_1);
        else
            return buf.toString(StandardCharsets.ISO_8859_1);
    }

    public static void relayResponse(Socket from, Socket to) {
        pipe(from, to);
    }

    /**
     * Copies until end of stream, then half-closes: shutdownOutput on the destination signals EOF
     * to its peer, while the opposite direction keeps running. I/O errors are printed, not thrown,
     * so callers cannot tell a failed copy from a finished one.
     */
    public static void pipe(Socket from, Socket to) {
        final InputStream in;
        final OutputStream out;
        try {
            in = from.getInputStream();
            try {
                out = to.getOutputStream();
                try {
                    final byte[] buf = new byte[4096];
                    int bytesRead;
                    do {
                        bytesRead = in.read(buf);
                        // A zero-byte read loops again, while -1 ends the loop through the while
                        // condition.
                        if (bytesRead <= 0)
                            continue;
                        out.write(buf, 0, bytesRead);
                        if (in.available() < 1)
                            // Flush only when currently available input has been exhausted
                            out.flush();
                    } while (bytesRead >= 0);
                }
                finally {
                    if (!to.isOutputShutdown())
                        to.shutdownOutput();
                }
            } finally {
                if (!from.isInputShutdown())
                    from.shutdownInput();
            }
        } catch(IOException e){
            e.printStackTrace();
        }
    }
}
