package app.pridevex.vpncore.hinetxpro.utils.dnsUtil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import dnsstub.LocalDnsServer;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.minidns.DnsClient;
import org.minidns.dnsmessage.DnsMessage;
import org.minidns.dnsname.DnsName;
import org.minidns.dnsqueryresult.StandardDnsQueryResult;
import org.minidns.dnsserverlookup.AbstractDnsServerLookupMechanism;
import org.minidns.hla.ResolverApi;
import org.minidns.iterative.ReliableDnsClient;
import org.minidns.record.A;
import org.minidns.record.Record;
import org.minidns.source.NetworkDataSource;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.pridevex.vpncore.hinetxpro.R;

@RunWith(RobolectricTestRunner.class)
public class dnsActivityTest {
    LocalDnsServer dns;
    dnsActivity activity;

    // minidns asks the resolver found by its lookup mechanisms: here only the stand-in on 127.0.0.1.
    static final AbstractDnsServerLookupMechanism LOCAL = new AbstractDnsServerLookupMechanism("local", Integer.MIN_VALUE) {
        public boolean isAvailable() { return true; }
        public List<String> getDnsServerAddresses() { return Collections.singletonList("127.0.0.1"); }
    };

    @Before
    public void setUp() throws IOException {
        // The server answers only with this record: name vpn.test, type A, class IN, TTL 60
        // seconds.
        dns = new LocalDnsServer(Collections.singletonList(new Record<>(DnsName.from("vpn.test"), Record.TYPE.A, Record.CLASS.IN, 60, new A("127.0.0.7"), false)));
        dns.start();
        DnsClient.addDnsServerLookupMechanism(LOCAL);
        ReliableDnsClient client = (ReliableDnsClient) ResolverApi.INSTANCE.getClient();
        // recursiveOnly keeps the client from falling back to iterative resolution, which would go
        // to root servers instead of the local one.
        client.setMode(ReliableDnsClient.Mode.recursiveOnly);
        client.setUseHardcodedDnsServers(false);
        // The override keeps the address the client picked but swaps in the local server's port,
        // since that server does not listen on the standard port.
        client.setDataSource(new NetworkDataSource() {
            @Override
            public StandardDnsQueryResult query(DnsMessage message, InetAddress address, int port) throws IOException {
                return super.query(message, address, dns.getPort());
            }
        });
        // AsyncTask work runs directly on the calling thread instead of a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(dnsActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        DnsClient.removeDNSServerLookupMechanism(LOCAL);
        dns.socket.close();
    }

    private String lookup(String domain) {
        ((EditText) activity.findViewById(R.id.dnsDomain)).setText(domain);
        ((Spinner) activity.findViewById(R.id.dnsServers)).setSelection(1);
        activity.findViewById(R.id.dnsLookup).performClick();
        // Idling runs whatever the task posted back, so the output view is updated before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(R.id.getDnsData)).getText().toString();
    }

    @Test
    public void lookupShowsTheServersAnswer() {
        assertEquals("A", ((Spinner) activity.findViewById(R.id.dnsServers)).getItemAtPosition(1).toString());
        String shown = lookup("vpn.test");
        // The output is the answer's address followed by two newlines.
        assertEquals("127.0.0.7\n\n", shown);
    }

    @Test
    public void emptyDomainIsNotLookedUp() {
        // An empty domain leaves the output view empty.
        assertEquals("", lookup(""));
    }
}
