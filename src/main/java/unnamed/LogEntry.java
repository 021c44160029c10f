/*
 * Parcelable log line with a severity, message text and timestamp, so entries can travel in
 * Intents and Bundles. writeToParcel and CREATOR must keep the same order: int, then string, then
 * long. The level travels as its ordinal and is read back through Level.values(), so reordering
 * Level changes what a parcel decodes to; priority plays no part in that.
 */
package unnamed;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class LogEntry implements Parcelable {

    public enum Level {
        /**
         * Each priority equals its ordinal, with ERROR the lowest.
         */
        ERROR(0), WARNING(1), INFO(2);

        private final int priority;

        Level(int priority) {
            this.priority = priority;
        }

        public int getPriority() {
            return priority;
        }
    }

    public static final Creator<LogEntry> CREATOR = new Creator<LogEntry>() {
        @Override
        public LogEntry createFromParcel(Parcel in) {
            return new LogEntry(Level.values()[in.readInt()], in.readString(), in.readLong());
        }

        @Override
        public LogEntry[] newArray(int size) {
            return new LogEntry[size];
        }
    };

    private final Level level;
    private final String message;
    private final long time;

    public LogEntry(Level level, String message, long time) {
        this.level = level;
        this.message = message;
        this.time = time;
    }

    public Level getLevel() {
        return level;
    }

    public long getTime() {
        return time;
    }

    public String getMessage(Context context) {
        // Returns the stored text as it is; the context does not change the result.
        return message;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(level.ordinal());
        dest.writeString(message);
        dest.writeLong(time);
    }
}
