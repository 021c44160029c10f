// Stand-in for the DNS server the device resolves through: answers UDP queries on 127.0.0.1
// from the zone records it is given (NXDOMAIN for a name it holds no record of).
package dnsstub;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.minidns.dnsmessage.DnsMessage;
import org.minidns.dnsmessage.Question;
import org.minidns.record.Data;
import org.minidns.record.Record;

public class LocalDnsServer extends Thread {
    public final DatagramSocket socket;
    public final List<Record<? extends Data>> zone;

    public LocalDnsServer(List<Record<? extends Data>> zone) throws IOException {
        this.zone = zone;
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        setDaemon(true);
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    @Override
    public void run() {
        byte[] buf = new byte[1500];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket.receive(packet);
                DnsMessage query = new DnsMessage(Arrays.copyOf(packet.getData(), packet.getLength()));
                Question question = query.getQuestion();
                List<Record<? extends Data>> answers = new ArrayList<>();
                boolean known = false;
                for (Record<? extends Data> record : zone) {
                    if (!record.name.equals(question.name)) continue;
                    known = true;
                    if (record.type == question.type || question.type == Record.TYPE.ANY) answers.add(record);
                }
                // Recursion is advertised but never done. A name outside the zone gets NXDOMAIN
                // instead of being resolved upstream, as a real resolver would.
                DnsMessage response = query.getResponseBuilder(known ? DnsMessage.RESPONSE_CODE.NO_ERROR : DnsMessage.RESPONSE_CODE.NX_DOMAIN)
                        .setRecursionAvailable(true)
                        .addAnswers(answers)
                        .build();
                socket.send(response.asDatagram(packet.getAddress(), packet.getPort()));
            } catch (IOException e) {
                if (socket.isClosed()) return;
            }
        }
    }
}
