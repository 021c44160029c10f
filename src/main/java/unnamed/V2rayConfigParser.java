/*
 * Turns a JSON configuration string into a custom-type profile item. It copies the remarks and the
 * proxy outbound's server address, port and password. INSTANCE is a shared instance.
 */
package unnamed;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.V2rayConfig;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class V2rayConfigParser extends ShareLinkParser {

  public static final V2rayConfigParser INSTANCE = new V2rayConfigParser();

  public final ProfileItem parseConfig(String json) {
    Intrinsics.checkNotNullParameter(json, StringResolver.resolve("", ""));
    ProfileItem item = ProfileItem.Companion.create(EConfigType.CUSTOM);
    V2rayConfig v2rayconfig = JsonConverter.instance.fromJson(json, V2rayConfig.class);
    V2rayConfig.OutboundBean proxyOutbound = v2rayconfig.getProxyOutbound();
    String remarks = v2rayconfig.getRemarks();
    if (remarks == null) {
      // Missing remarks fall back to the current millisecond time as a string of digits.
      remarks = String.valueOf(System.currentTimeMillis());
    }
    item.setRemarks(remarks);
    // Without a proxy outbound, server, port and password are all null. Objects.toString with a
    // null default gives null rather than the text "null".
    item.setServer(proxyOutbound != null ? proxyOutbound.getServerAddress() : null);
    item.setServerPort(Objects.toString(proxyOutbound != null ? proxyOutbound.getServerPort() : null, null));
    item.setPassword(proxyOutbound != null ? proxyOutbound.getPassword() : null);
    return item;
  }
}
