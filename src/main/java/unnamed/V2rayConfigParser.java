package unnamed;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.V2rayConfig;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class V2rayConfigParser extends ShareLinkParser {

  public static final V2rayConfigParser INSTANCE = new V2rayConfigParser();

  public final ProfileItem parseConfig(String str) {
    Intrinsics.checkNotNullParameter(str, StringResolver.resolve("", ""));
    ProfileItem item = ProfileItem.Companion.create(EConfigType.CUSTOM);
    Object fromJson =
      JsonConverter.Companion.fromJson(str, V2rayConfig.class);
    V2rayConfig v2rayconfig = (V2rayConfig) fromJson;
    V2rayConfig.OutboundBean proxyOutbound = v2rayconfig.getProxyOutbound();
    String remarks = v2rayconfig.getRemarks();
    if (remarks == null) {
      remarks = String.valueOf(System.currentTimeMillis());
    }
    item.setRemarks(remarks);
    item.setServer(proxyOutbound != null ? proxyOutbound.getServerAddress() : null);
    item.setServerPort(Objects.toString(proxyOutbound != null ? proxyOutbound.getServerPort() : null, null));
    item.setPassword(proxyOutbound != null ? proxyOutbound.getPassword() : null);
    return item;
  }
}
