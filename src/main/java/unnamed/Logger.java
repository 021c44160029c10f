/*
 * Keeps one process-wide, in-memory list of log entries and tells registered listeners about each
 * new entry and each clearing. Every level method ends in the private add, which stamps the entry
 * with the current wall-clock time, appends it and calls each listener's newLog on the caller's
 * thread while the class lock is held. getEntries hands out an array snapshot, so readers never
 * walk the live list. A listener hears only of entries added after it registers, so it must fetch
 * the earlier ones with getEntries.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class Logger {

    public interface LogListener {
        // the log was cleared
        void onClear();

        // a new entry was added
        void newLog(LogEntry entry);
    }

    private static final List<LogEntry> entries = new ArrayList<>();
    private static final List<LogListener> listeners = new ArrayList<>();

    // true while the connection is switched on (the main screen's connected flag)
    public static boolean isEnabled() {
        VpnPreferences prefs = VpnPreferences.instance;
        return prefs != null && prefs.getConnectedFlag();
    }

    public static void log(String message) {
        add(LogEntry.Level.INFO, message);
    }

    public static void info(String message) {
        add(LogEntry.Level.INFO, message);
    }

    public static void warn(String title, String message) {
        // The title is placed directly in front of the message with nothing between them.
        add(LogEntry.Level.WARNING, title + message);
    }

    public static void error(String message) {
        add(LogEntry.Level.ERROR, message);
    }

    public static void logException(Exception e) {
        // Only the exception's toString is logged, which is its class name and message, and the
        // stack trace is dropped.
        error(e.toString());
    }

    public static void showToast(String title, String message) {
        DeviceUtils.showToast(title, message);
    }

    public static synchronized void addListener(LogListener listener) {
        listeners.add(listener);
    }

    public static synchronized void removeListener(LogListener listener) {
        listeners.remove(listener);
    }

    public static synchronized LogEntry[] getEntries() {
        return entries.toArray(new LogEntry[0]);
    }

    public static synchronized void clear() {
        entries.clear();
        for (LogListener listener : listeners) {
            listener.onClear();
        }
    }

    /**
     * Holding the lock across the listener calls means listeners see entries in exactly the order
     * they were appended.
     */
    private static synchronized void add(LogEntry.Level level, String message) {
        LogEntry entry = new LogEntry(level, message, System.currentTimeMillis());
        entries.add(entry);
        for (LogListener listener : listeners) {
            listener.newLog(entry);
        }
    }
}
