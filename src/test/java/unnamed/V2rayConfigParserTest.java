/*
 * Parses a v2ray JSON config whose outbounds list a freedom outbound tagged direct ahead of a
 * vmess outbound tagged proxy. The resulting ProfileItem has type CUSTOM and the copied remarks.
 * Its server, port and password come from the vmess outbound's first vnext entry and that entry's
 * first user id, so the direct outbound is passed over. The numeric port 10086 comes back as the
 * string "10086". A truncated config makes parseConfig throw Gson's JsonSyntaxException.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;

import com.google.gson.JsonSyntaxException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class V2rayConfigParserTest {

    @Test
    public void configParsesToProfileOfItsProxyOutbound() {
        ProfileItem item = V2rayConfigParser.INSTANCE.parseConfig("{\"remarks\":\"Custom 1\",\"outbounds\":["
                + "{\"protocol\":\"freedom\",\"tag\":\"direct\"},"
                + "{\"protocol\":\"vmess\",\"tag\":\"proxy\",\"settings\":{\"vnext\":[{\"address\":\"v.example.org\",\"port\":10086,\"users\":[{\"id\":\"uuid-3\"}]}]}}]}");
        assertEquals(EConfigType.CUSTOM, item.getConfigType());
        assertEquals("Custom 1", item.getRemarks());
        assertEquals("v.example.org", item.getServer());
        assertEquals("10086", item.getServerPort());
        assertEquals("uuid-3", item.getPassword());
    }

    @Test
    public void malformedConfigThrows() {
        assertThrows(JsonSyntaxException.class, () -> V2rayConfigParser.INSTANCE.parseConfig("{\"outbounds\":[{"));
    }
}
