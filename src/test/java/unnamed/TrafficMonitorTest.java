/*
 * Checks TrafficSnapshot's per-second buckets. 100 transmitted bytes are recorded, the Robolectric
 * clock is moved to exactly secondSampleTime + 1000 ms, and then 50 more bytes are recorded. The
 * last bucket holds 50, the one before it holds 100, and getTxTotal sums them to 150.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class TrafficMonitorTest {
    @Test
    public void trafficOneSecondLaterLandsInTheNextBucket() {
        TrafficMonitor.TrafficSnapshot stats = new TrafficMonitor.TrafficSnapshot();
        stats.recordTx(100);
        // The advance is computed from the snapshot's own sample time, so the second record lands
        // exactly on the 1000 ms boundary whatever time the first one was made at.
        ShadowSystemClock.advanceBy(Duration.ofMillis(stats.secondSampleTime + 1000 - SystemClock.elapsedRealtime()));
        stats.recordTx(50);

        int last = stats.secondSamples.size() - 1;
        assertEquals(50, stats.secondSamples.get(last).txBytes);
        assertEquals(100, stats.secondSamples.get(last - 1).txBytes);
        assertEquals(150, stats.getTxTotal());
    }
}
