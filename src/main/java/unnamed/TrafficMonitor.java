/*
 * Keeps process-wide traffic statistics in one TrafficSnapshot held by a lazily created singleton
 * TrafficMonitor. The snapshot counts bytes sent and received, marks when the connection started,
 * and adds the same bytes to two sample lists of 5-minute and 1-second buckets. Each recordTx or
 * recordRx first rotates the buckets to the current time, then adds to the last bucket of both
 * lists. Separately, getTxSinceLast and getRxSinceLast read device-wide TrafficStats counters and
 * return the change since their previous call.
 */
package unnamed;

import android.net.TrafficStats;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class TrafficMonitor {

    /**
     * Synchronized on the class, so concurrent first calls create a single instance.
     */
    public static synchronized TrafficMonitor getInstance() {
        if (instance == null) {
            instance = new TrafficMonitor();
        }
        return instance;
    }

    public TrafficSnapshot stats = new TrafficSnapshot();
    public static TrafficMonitor instance;
    public boolean enabled = false;

    public synchronized TrafficSnapshot getStats() {
        return stats;
    }

    public static class TrafficSnapshot {
        private static final long MINUTE_SAMPLE_SIZE = 5 * 60 * 1000;
        private static final long SECOND_SAMPLE_SIZE = 1000;
        /**
         * 3,600,000 / 300,000 gives 12 buckets per hour, times 24 is 288. Both lists hold 288
         * entries, which covers 24 hours of 5-minute buckets but only 288 seconds of 1-second
         * buckets.
         */
        private static final int MAX_SAMPLES =
                (int) (3600 * 1000 / MINUTE_SAMPLE_SIZE * 24);

        public boolean connected;
        public long connectStartTime;
        public long lastTxBytes = 0;
        public long lastRxBytes = 0;
        public long txTotal = 0;
        public long rxTotal = 0;
        public ArrayList<TrafficSample> minuteSamples;
        /**
         * Start time of the newest bucket, aligned down to the bucket size by floorTo.
         */
        public long minuteSampleTime;
        public ArrayList<TrafficSample> secondSamples;
        public long secondSampleTime;

        public TrafficSnapshot() {
            reset();
        }

        /**
         * Rotation must come before adding so the bytes land in the bucket for the current time,
         * not a stale one.
         */
        public synchronized void recordTx(long bytes) {
            txTotal += bytes;
            rotateBuckets();
            addTxToBuckets(bytes);
        }

        public synchronized void recordRx(long bytes) {
            rxTotal += bytes;
            rotateBuckets();
            addRxToBuckets(bytes);
        }

        public synchronized void start() {
            connected = true;
            connectStartTime = SystemClock.elapsedRealtime();
        }

        /**
         * Also runs from the constructor. lastTxBytes and lastRxBytes are not cleared, so delta
         * tracking carries on across resets.
         */
        public synchronized void reset() {
            connected = false;
            connectStartTime = 0;
            txTotal = 0;
            rxTotal = 0;
            initBuckets();
        }

        public synchronized long getTxSinceLast() {
            // A zero baseline marks the first call: the baseline is read now, so the result covers
            // only the bytes counted between the two reads.
            if (lastTxBytes == 0)
                lastTxBytes = TrafficStats.getTotalTxBytes();

            long current = TrafficStats.getTotalTxBytes();
            long diff = current - lastTxBytes;
            lastTxBytes = current;
            return diff;
        }

        public synchronized long getRxSinceLast() {
            if (lastRxBytes == 0)
                lastRxBytes = TrafficStats.getTotalRxBytes();

            long current = TrafficStats.getTotalRxBytes();
            long diff = current - lastRxBytes;
            lastRxBytes = current;
            return diff;
        }

        public synchronized long getTxTotal() {
            return txTotal;
        }

        public synchronized long getRxTotal() {
            return rxTotal;
        }

        public synchronized long getUptime() {
            // If start() was never called, connectStartTime is 0 and this returns the time since
            // boot.
            return SystemClock.elapsedRealtime() - connectStartTime;
        }

        public synchronized boolean isConnected() {
            return connected;
        }

        public final long floorTo(long time, long unit) {
            // Integer division drops the remainder, e.g. floorTo(1234567, 1000) = 1234000.
            return unit * (time / unit);
        }

        public final ArrayList<TrafficSample> newBuckets() {
            ArrayList<TrafficSample> list = new ArrayList<>();
            for (int i = 0; i < MAX_SAMPLES; i++) {
                list.add(new TrafficSample());
            }
            return list;
        }

        public final void initBuckets() {
            long now = SystemClock.elapsedRealtime();
            minuteSampleTime = floorTo(now, MINUTE_SAMPLE_SIZE);
            minuteSamples = newBuckets();
            secondSampleTime = floorTo(now, SECOND_SAMPLE_SIZE);
            secondSamples = newBuckets();
        }

        public String formatDuration(long millis) {
            long h = TimeUnit.MILLISECONDS.toHours(millis);
            // Worked example: 3,725,000 ms gives h = 1, m = 2 and s = 5.
            long m = TimeUnit.MILLISECONDS.toMinutes(millis - TimeUnit.HOURS.toMillis(h));
            long s = TimeUnit.MILLISECONDS.toSeconds(
                    millis - TimeUnit.HOURS.toMillis(h) - TimeUnit.MINUTES.toMillis(m));
            return String.format(StringDecoder.decode("", ""), h, m, s);
        }

        public final void shiftBuckets(long diff, long sampleSize,
                                       ArrayList<TrafficSample> list) {
            // Appends one empty bucket per whole elapsed interval and removes the oldest whenever
            // the list reaches 288, so the size stays at 288.
            for (int i = 0; i < diff / sampleSize; i++) {
                list.add(list.size(), new TrafficSample());
                if (list.size() >= MAX_SAMPLES) {
                    list.remove(0);
                }
            }
        }

        public final void rotateBuckets() {
            long now = SystemClock.elapsedRealtime();

            long minuteDiff = now - minuteSampleTime;
            // Realigning to floor(now) keeps the partial interval. From an aligned 0 ms to now =
            // 12 min, two buckets are appended and the reference moves to 10 min.
            if (minuteDiff >= MINUTE_SAMPLE_SIZE) {
                shiftBuckets(minuteDiff, MINUTE_SAMPLE_SIZE, minuteSamples);
                minuteSampleTime = floorTo(now, MINUTE_SAMPLE_SIZE);
            }

            long secondDiff = now - secondSampleTime;
            if (secondDiff >= SECOND_SAMPLE_SIZE) {
                shiftBuckets(secondDiff, SECOND_SAMPLE_SIZE, secondSamples);
                secondSampleTime = floorTo(now, SECOND_SAMPLE_SIZE);
            }
        }

        public final void addTxToBuckets(long bytes) {
            // The newest bucket is always the last element of each list.
            TrafficSample m = minuteSamples.get(minuteSamples.size() - 1);
            m.txBytes += bytes;
            TrafficSample s = secondSamples.get(secondSamples.size() - 1);
            s.txBytes += bytes;
        }

        public final void addRxToBuckets(long bytes) {
            TrafficSample m = minuteSamples.get(minuteSamples.size() - 1);
            m.rxBytes += bytes;
            TrafficSample s = secondSamples.get(secondSamples.size() - 1);
            s.rxBytes += bytes;
        }

        public static class TrafficSample {
            public long txBytes = 0;
            public long rxBytes = 0;
        }
    }
}
