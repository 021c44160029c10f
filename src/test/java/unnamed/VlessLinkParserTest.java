package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URISyntaxException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VlessLinkParserTest {

    @Test
    public void vlessLinkParsesToProfile() throws Exception {
        // Both the path (%2Fws%3Fed%3D2048) and the fragment (My%20Server) are percent-encoded,
        // and the asserts below expect them decoded to /ws?ed=2048 and My Server. The alpn list
        // keeps its comma and stays one string.
        ProfileItem item = VlessLinkParser.instance.parseVlessLink(
                "vless://7f1a2b3c-0000-4000-8000-123456789abc@vpn.example.org:8443?type=ws&security=tls&sni=front.example.org&host=cdn.example.org&path=%2Fws%3Fed%3D2048&fp=chrome&alpn=h2,http/1.1&flow=xtls-rprx-vision#My%20Server");
        assertEquals(EConfigType.VLESS, item.getConfigType());
        assertEquals("My Server", item.getRemarks());
        assertEquals("vpn.example.org", item.getServer());
        // The profile holds the port as text, so it is compared as the string 8443.
        assertEquals("8443", item.getServerPort());
        // The UUID before the @ lands in the password field.
        assertEquals("7f1a2b3c-0000-4000-8000-123456789abc", item.getPassword());
        assertEquals("ws", item.getNetwork());
        assertEquals("cdn.example.org", item.getHost());
        assertEquals("/ws?ed=2048", item.getPath());
        assertEquals("tls", item.getSecurity());
        assertEquals("front.example.org", item.getSni());
        assertEquals("chrome", item.getFingerPrint());
        assertEquals("h2,http/1.1", item.getAlpn());
        assertEquals("xtls-rprx-vision", item.getFlow());
        // The link carries no insecure flag, so false is the expected default.
        assertFalse(item.getInsecure());
    }

    @Test
    public void linkWithoutQueryGivesNull() throws Exception {
        // A link with no query string at all is expected to give null rather than a profile filled
        // with defaults, so callers must check the result for null.
        assertNull(VlessLinkParser.instance.parseVlessLink("vless://id@vpn.example.org:443#plain"));
    }

    @Test
    public void malformedLinkThrows() {
        // The [ opens a host literal that is never closed. The parser is expected to let the
        // URISyntaxException escape rather than return null, unlike the no-query case above.
        assertThrows(URISyntaxException.class,
                () -> VlessLinkParser.instance.parseVlessLink("vless://id@[vpn.example.org:443?type=tcp"));
    }

    @Test
    public void realityGrpcOutbound() throws Exception {
        // The link uses grpc with mode=multi and reality security, has spx percent-encoded as %2F,
        // and gives no sni.
        ProfileItem item = VlessLinkParser.instance.parseVlessLink(
                "vless://uid@10.0.0.9:443?type=grpc&serviceName=tun&authority=auth.example.org&mode=multi&security=reality&pbk=PUBKEY&sid=ab12&spx=%2F&fp=firefox#r");
        // Serializing and then reparsing checks the JSON keys exactly as written out, not only the
        // bean's values.
        JsonObject out = JsonParser.parseString(JsonConverter.instance.toJson(VlessLinkParser.instance.toOutboundBean(item))).getAsJsonObject();
        JsonObject vnext = out.getAsJsonObject("settings").getAsJsonArray("vnext").get(0).getAsJsonObject();
        assertEquals("10.0.0.9", vnext.get("address").getAsString());
        // Here the port is a JSON number, although the profile holds it as text.
        assertEquals(443, vnext.get("port").getAsInt());
        assertEquals("uid", vnext.getAsJsonArray("users").get(0).getAsJsonObject().get("id").getAsString());
        JsonObject stream = out.getAsJsonObject("streamSettings");
        JsonObject grpc = stream.getAsJsonObject("grpcSettings");
        assertEquals("tun", grpc.get("serviceName").getAsString());
        // The link's mode=multi is expected to become the boolean multiMode true.
        assertTrue(grpc.get("multiMode").getAsBoolean());
        assertEquals("reality", stream.get("security").getAsString());
        // With reality security, no tlsSettings block may be emitted alongside realitySettings.
        assertFalse(stream.has("tlsSettings"));
        JsonObject reality = stream.getAsJsonObject("realitySettings");
        assertEquals("PUBKEY", reality.get("publicKey").getAsString());
        assertEquals("ab12", reality.get("shortId").getAsString());
        // no sni in the link: the grpc authority is the server name
        assertEquals("auth.example.org", reality.get("serverName").getAsString());
    }

    @Test
    public void xhttpOutboundTakesModeAndExtra() throws Exception {
        // The extra parameter is percent-encoded JSON. The test expects it nested as a JSON object
        // under xhttpSettings, not kept as a string.
        ProfileItem item = VlessLinkParser.instance.parseVlessLink(
                "vless://uid@vpn.example.org:443?type=xhttp&path=%2Fx&host=h.example.org&mode=packet-up&extra=%7B%22xPaddingBytes%22%3A%22100-1000%22%7D&security=tls&sni=s.example.org");
        JsonObject stream = JsonParser.parseString(JsonConverter.instance.toJson(VlessLinkParser.instance.toOutboundBean(item)))
                .getAsJsonObject().getAsJsonObject("streamSettings");
        JsonObject xhttp = stream.getAsJsonObject("xhttpSettings");
        assertEquals("/x", xhttp.get("path").getAsString());
        assertEquals("packet-up", xhttp.get("mode").getAsString());
        assertEquals("100-1000", xhttp.getAsJsonObject("extra").get("xPaddingBytes").getAsString());
        // Here both sni and host are present, and sni is the one expected as the TLS serverName.
        assertEquals("s.example.org", stream.getAsJsonObject("tlsSettings").get("serverName").getAsString());
    }
}
