/*
 * Calls DnsLookupTask.query directly, with a no-op output callback on the test thread, and checks
 * the returned text for two record types it does not resolve; neither case sends a query to any
 * server.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DnsLookupTaskTest {
    @Test
    public void unknownRecordTypeIsReportedWithoutALookup() {
        DnsLookupTask task = new DnsLookupTask(output -> { });
        // a type minidns names but has no record data for
        assertEquals("HINFO", task.query("vpn.test", "HINFO"));
        // a name that is no record type at all is reported too
        assertTrue(task.query("vpn.test", "NOPE").contains("NOPE"));
    }
}
