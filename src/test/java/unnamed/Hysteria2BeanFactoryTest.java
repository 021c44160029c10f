package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Hysteria2BeanFactoryTest {

    // The config Hysteria2Launcher.writeConfig writes for a profile and the local SOCKS port.
    @Test
    public void hysteria2ProfileMakesCoreConfig() {
        ProfileItem item = ProfileItem.Companion.create(EConfigType.HYSTERIA2);
        item.setServer("hy.example.org");
        item.setServerPort("8443");
        item.setPassword("secret");
        item.setInsecure(true);
        // Checking parsed JSON fields rather than the raw text keeps the test independent of field
        // order and spacing.
        JsonObject json = JsonParser.parseString(JsonConverter.instance.toJson(Hysteria2BeanFactory.instance.createBean(item, 10808))).getAsJsonObject();
        assertEquals("hy.example.org:8443", json.get("server").getAsString());
        assertEquals("secret", json.get("auth").getAsString());
        assertEquals("127.0.0.1:10808", json.getAsJsonObject("socks5").get("listen").getAsString());
        assertEquals("hy.example.org", json.getAsJsonObject("tls").get("sni").getAsString());
        assertTrue(json.getAsJsonObject("tls").get("insecure").getAsBoolean());
    }
}
