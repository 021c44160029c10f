/*
 * Runs on its own thread, reading a stream until its end and calling the listener once per line,
 * so a process's output is consumed while the process runs.
 */
package app.pridevex.vpncore.hinetxpro.core.vpnutils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

// Reads a process's output and hands it on line by line.
public class StreamGobbler extends Thread {

    public interface OnLineListener {
        void onLine(String line);
    }

    private final InputStream inputStream;
    private final OnLineListener listener;

    public StreamGobbler(InputStream inputStream, OnLineListener listener) {
        this.inputStream = inputStream;
        this.listener = listener;
    }

    @Override
    public void run() {
        // try-with-resources closes the stream when the loop ends.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            // Ends at end of stream, when the process closes its output; the listener runs on this
            // thread, not the main one.
            while ((line = reader.readLine()) != null)
                listener.onLine(line);
        } catch (IOException ignored) {
        }
    }
}
