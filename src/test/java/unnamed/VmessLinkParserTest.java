/*
 * Checks VmessLinkParser.instance on both vmess link forms: Base64-encoded JSON, built by the
 * vmess helper, and the URI form with user@host:port and a query. The tests cover the JSON field
 * mapping, the way each network reuses the host and path fields, null for unreadable or incomplete
 * payloads, and the ws/tls outbound JSON produced through toOutboundBean and JsonConverter.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belvetec.ang.dto.ProfileItem;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VmessLinkParserTest {

    private static String vmess(String json) {
        return "vmess://" + Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void base64JsonLinkParsesToProfile() throws Exception {
        // The port is a JSON number here but is expected back as the string 8443. For grpc, type
        // is expected as the mode, path as the serviceName and host as the authority. The tls
        // field becomes the security.
        ProfileItem item = VmessLinkParser.instance.parseVmessLink(vmess(
                "{\"v\":\"2\",\"ps\":\"Node A\",\"add\":\"1.2.3.4\",\"port\":8443,\"id\":\"uuid-1\",\"scy\":\"aes-128-gcm\",\"net\":\"grpc\","
                        + "\"type\":\"multi\",\"host\":\"auth.example.org\",\"path\":\"svc\",\"tls\":\"tls\",\"sni\":\"s.example.org\",\"alpn\":\"h2\",\"fp\":\"chrome\"}"));
        assertEquals("Node A", item.getRemarks());
        assertEquals("1.2.3.4", item.getServer());
        assertEquals("8443", item.getServerPort());
        assertEquals("uuid-1", item.getPassword());
        assertEquals("aes-128-gcm", item.getMethod());
        assertEquals("grpc", item.getNetwork());
        assertEquals("multi", item.getMode());
        assertEquals("svc", item.getServiceName());
        assertEquals("auth.example.org", item.getAuthority());
        assertEquals("tls", item.getSecurity());
        assertEquals("s.example.org", item.getSni());
        assertEquals("chrome", item.getFingerPrint());
        assertEquals("h2", item.getAlpn());
    }

    @Test
    public void kcpAndQuicTakeTheirFieldsFromPathAndHost() throws Exception {
        // The port is a JSON string here, unlike the number in the test above, and both are
        // accepted. For kcp, the path field is expected to carry the seed.
        ProfileItem kcp = VmessLinkParser.instance.parseVmessLink(vmess(
                "{\"add\":\"h\",\"port\":\"1\",\"id\":\"i\",\"net\":\"kcp\",\"type\":\"wechat-video\",\"path\":\"seed1\"}"));
        assertEquals("seed1", kcp.getSeed());
        // For quic, the host field carries the quic security and the path carries the key.
        ProfileItem quic = VmessLinkParser.instance.parseVmessLink(vmess(
                "{\"add\":\"h\",\"port\":\"1\",\"id\":\"i\",\"net\":\"quic\",\"host\":\"aes-128-gcm\",\"path\":\"k\"}"));
        assertEquals("aes-128-gcm", quic.getQuicSecurity());
        assertEquals("k", quic.getQuicKey());
    }

    @Test
    public void badPayloadGivesNull() throws Exception {
        // %%% is not valid Base64, and the parser is expected to give null rather than throw.
        assertNull(VmessLinkParser.instance.parseVmessLink("vmess://%%%not-base64"));
        // a payload without a server address
        assertNull(VmessLinkParser.instance.parseVmessLink(vmess("{\"port\":\"443\",\"id\":\"i\",\"net\":\"tcp\"}")));
    }

    @Test
    public void uriLinkParsesAndMakesWsTlsOutbound() throws Exception {
        // In the URI form, the user part is expected as the password and the fragment Node%20B is
        // decoded into the remarks.
        ProfileItem item = VmessLinkParser.instance.parseVmessLink(
                "vmess://uuid-2@vpn.example.org:443?type=ws&path=%2Fpath&host=cdn.example.org&security=tls#Node%20B");
        assertEquals("Node B", item.getRemarks());
        assertEquals("vpn.example.org", item.getServer());
        assertEquals("443", item.getServerPort());
        assertEquals("uuid-2", item.getPassword());
        assertEquals("ws", item.getNetwork());
        JsonObject stream = JsonParser.parseString(JsonConverter.instance.toJson(VmessLinkParser.instance.toOutboundBean(item)))
                .getAsJsonObject().getAsJsonObject("streamSettings");
        // The percent-encoded %2Fpath is expected decoded to /path in wsSettings.
        assertEquals("/path", stream.getAsJsonObject("wsSettings").get("path").getAsString());
        // no sni in the link: the ws host is the server name
        assertEquals("cdn.example.org", stream.getAsJsonObject("tlsSettings").get("serverName").getAsString());
    }
}
