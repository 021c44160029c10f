/*
 * Runs a native executable from the app's native library directory as a child process, with a
 * command line built from three preference settings. Every line the process writes to stdout or
 * stderr goes to onOutputLine on two StreamGobbler threads. onOutputLine passes selected lines to
 * handleLine, which masks the two configured argument values before logging; on one marker it can
 * also start the service with a fixed action. interrupt() destroys the process handle and kills
 * the binary by file. run() calls interrupt() itself when launching fails, then signals the
 * FailureCallback.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import app.pridevex.vpncore.hinetxpro.core.vpnutils.StreamGobbler;
import app.pridevex.vpncore.hinetxpro.core.vpnutils.VpnUtils;
import app.pridevex.vpncore.hinetxpro.service.PrideVexService;

import java.io.File;
import java.io.IOException;

public class BinaryRunnerThread extends Thread implements StringTable {
    public static final String logTag = StringDecoder.decode("", "");
    public final FailureCallback callback;
    public final Context context;
    /**
     * Set in run() and cleared by interrupt(); while it is non-null, interrupt() uses it to kill
     * the running binary.
     */
    public File binaryFile;
    public final VpnPreferences prefs;
    /**
     * Live child process: null before run() reaches exec and after interrupt() has destroyed it.
     */
    public Process process;

    public interface FailureCallback {
        void onFailure();
    }

    public BinaryRunnerThread(Context context, FailureCallback callback) {
        this.context = context;
        this.prefs = VpnPreferences.getInstance(context);
        // Throws NullPointerException here if callback is null, so a missing callback fails at
        // construction rather than later in run().
        callback.getClass();
        this.callback = callback;
    }

    private void handleLine(String line) {
        // Nothing is logged unless the device reports a network and logging is enabled; after
        // masking, a line is still dropped if it contains either of two fixed markers.
        if (DeviceUtils.isNetworkAvailable(this.context) && Logger.isEnabled()) {
            // The configured argument values are replaced before the line is logged
            if (line.contains(this.prefs.resolveSetting(MASKED_ARG_KEY)) || line.contains(this.prefs.resolveSetting(SECOND_MASKED_ARG_KEY))) {
                String str = line.replace(this.prefs.resolveSetting(MASKED_ARG_KEY), FileUtils.repeatPadding(this.prefs.resolveSetting(MASKED_ARG_KEY)));
                line = str.replace(this.prefs.resolveSetting(SECOND_MASKED_ARG_KEY), FileUtils.repeatPadding(this.prefs.resolveSetting(SECOND_MASKED_ARG_KEY))).trim();
            }
            if (!line.contains(StringDecoder.decode("", "")) && DeviceUtils.isNetworkAvailable(this.context) && !line.contains(StringDecoder.decode("", ""))) {
                Logger.log(line);
            }
        }
    }

    /**
     * Called from both reader threads for every output line, so stdout and stderr lines may arrive
     * here concurrently.
     */
    public final void onOutputLine(String output) {
        if (output.contains(StringDecoder.decode("", "")) && !output.contains(StringDecoder.decode("", ""))) {
            handleLine(output);
        }
        // When the marker appears, the plain argument setting is empty and logging is enabled, a
        // fixed notice is logged and the service is started with a fixed action; this repeats for
        // every matching line.
        if (output.contains(StringDecoder.decode("", "")) &&
                this.prefs.resolveSetting(PLAIN_ARG_KEY).isEmpty() &&
                Logger.isEnabled()) {
            handleLine(StringDecoder.decode("", ""));
            this.context.startService(new Intent(this.context, PrideVexService.class).setAction(StringDecoder.decode("", "")));
        }
    }

    @Override
    public void interrupt() {
        // Each teardown step has its own try, so a failure destroying the process still lets the
        // file-based kill run and super.interrupt() is always reached.
        try {
            Process process = this.process;
            if (process != null) {
                process.destroy();
                this.process = null;
            }
        } catch (Exception ignored) {
        }
        try {
            File binary = this.binaryFile;
            if (binary != null) {
                VpnUtils.killProcess(binary);
                this.binaryFile = null;
            }
        } catch (Exception ignored) {
        }
        super.interrupt();
    }

    @Override
    public final void run() {
        String binaryPath;
        StreamGobbler stdoutReader;
        StreamGobbler stderrReader;
        try {
            binaryPath = this.context.getApplicationInfo().nativeLibraryDir;
            this.binaryFile = new File(binaryPath, StringDecoder.decode("", ""));
            // The canonical path resolves symlinks; this call and exec are the sources of the
            // IOException handled below.
            binaryPath = this.binaryFile.getCanonicalPath();

            // Runtime.exec(String) splits the command on whitespace, so a setting value containing
            // spaces becomes several arguments.
            this.process = Runtime.getRuntime().exec(
                    binaryPath +
                            StringDecoder.decode("", "") +
                            this.prefs.resolveSetting(MASKED_ARG_KEY) +
                            StringDecoder.decode("", "") +
                            StringDecoder.decode("", "") +
                            this.prefs.resolveSetting(PLAIN_ARG_KEY) +
                            " " + this.prefs.resolveSetting(SECOND_MASKED_ARG_KEY) + " " +
                            StringDecoder.decode("", ""));

            StreamGobbler.OnLineListener listener = this::onOutputLine;

            // Both streams must be drained or the child can block on a full pipe; each reader runs
            // on its own thread.
            stdoutReader = new StreamGobbler(this.process.getInputStream(), listener);
            stderrReader = new StreamGobbler(this.process.getErrorStream(), listener);

            stdoutReader.start();
            stderrReader.start();

            // Blocks this thread until the binary exits; the readers stop on their own when the
            // streams close.
            this.process.waitFor();
        } catch (InterruptedException stopped) {
            // a deliberate stop: interrupt() has ended the process already
        } catch (IOException e) {
            // Releases whatever was partly set up before reporting; only this path calls
            // onFailure, while other exceptions are just logged.
            this.interrupt();
            handleLine(StringDecoder.decode("", "") + e.getMessage());
            this.callback.onFailure();
        } catch (Exception e) {
            Logger.error(StringDecoder.decode("", "") + e.getMessage());
        }
    }
}
