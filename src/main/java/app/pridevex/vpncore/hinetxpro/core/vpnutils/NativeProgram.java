/*
 * Thread base for running one executable from the app's native library directory. A subclass's run
 * picks the file with binary, starts it with launch, and waits. Its merged output goes to the log
 * through a StreamGobbler, and interrupt both destroys the started process and kills any process
 * still running that same file.
 */
package app.pridevex.vpncore.hinetxpro.core.vpnutils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.List;

import unnamed.Logger;

// A program of the app's native library dir run as a process, its output logged; interrupt kills it.
public class NativeProgram extends Thread {
    public final Context context;
    public File binaryFile;
    public Process process;

    public NativeProgram(Context context) {
        this.context = context;
    }

    public File binary(String name) {
        // Kept so interrupt can find the program's processes by path, including ones this object
        // did not start.
        binaryFile = new File(context.getApplicationInfo().nativeLibraryDir, name);
        return binaryFile;
    }

    public Process launch(List<String> command) throws IOException {
        // stderr is merged into stdout so one reader logs both, and that reader drains the pipe so
        // the program cannot stall on a full buffer.
        Process started = new ProcessBuilder(command).redirectErrorStream(true).start();
        process = started;
        new StreamGobbler(started.getInputStream(), Logger::log).start();
        return started;
    }

    @Override
    public void interrupt() {
        if (process != null) {
            process.destroy();
            // Cleared so a second interrupt does not destroy the process again.
            process = null;
        }
        if (binaryFile != null)
            VpnUtils.killProcess(binaryFile);
        super.interrupt();
    }
}
