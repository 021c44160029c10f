/*
 * Converts VLESS share links into ProfileItem objects, and converts ProfileItem objects into v2ray
 * OutboundBean entries. parseVlessLink runs the link through fixIllegalUrl and parses it as a URI,
 * returning null when there is no query. It takes remarks from the fragment, server and port from
 * the host part, the user id from the user info, and the encryption method from one query
 * parameter. The remaining query fields go through the inherited applyStreamParams. toOutboundBean
 * fills the first user of the first vnext entry, then the transport settings, the xhttp mode and
 * extra, and finally TLS. For TLS it uses the SNI returned by the transport step whenever the
 * profile has none.
 */
package unnamed;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.V2rayConfig.OutboundBean;
import com.belvetec.ang.dto.V2rayConfig.OutboundBean.OutSettingsBean;
import com.belvetec.ang.dto.V2rayConfig.OutboundBean.StreamSettingsBean;
import com.belvetec.ang.extension._ExtKt;
import com.belvetec.ang.util.Utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import com.tencent.mmkv.MMKV;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class VlessLinkParser extends ShareLinkParser {

    /**
     * Shared singleton used by callers instead of constructing new parsers.
     */
    public static final VlessLinkParser instance = new VlessLinkParser();

    public final ProfileItem parseVlessLink(String link) throws URISyntaxException {
        Intrinsics.checkNotNullParameter(link, StringDecoder.decode("", ""));
        MMKV ruleStore = AppStorage.instance.getRuleStore();
        String defaultRemarks = "";
        // The default for allowInsecure comes from a flag in the global MMKV rule store, and is
        // false when the key is absent.
        boolean allowInsecure = ruleStore.getBoolean(StringDecoder.decode("", ""), false);
        ProfileItem profileItem = ProfileItem.Companion.create(EConfigType.VLESS);
        // URISyntaxException from the URI constructor propagates to the caller.
        URI uri = new URI(Utils.instance.fixIllegalUrl(link));
        CharSequence rawQuery = uri.getRawQuery();
        // A link with no query yields null rather than a partial profile.
        if (rawQuery == null || rawQuery.length() == 0) {
            return null;
        }
        Map<String, String> queryParams = parseQuery(uri);
        String name = uri.getFragment();
        if (name == null) {
            // A link without a fragment gets empty remarks.
            name = defaultRemarks;
        }
        profileItem.setRemarks(Utils.instance.urlDecode(name));
        profileItem.setServer(_ExtKt.getIdnHost(uri));
        // URI.getPort returns -1 when no port is given, so the profile then stores "-1".
        profileItem.setServerPort(String.valueOf(uri.getPort()));
        // The user info is kept in the password field, and toOutboundBean writes it back out as
        // the user's id.
        profileItem.setPassword(uri.getUserInfo());
        String method = queryParams.get(StringDecoder.decode("", ""));
        // Falls back to a decoded default method when the query has no such parameter.
        profileItem.setMethod(method == null ? StringDecoder.decode("", "") : method);
        applyStreamParams(profileItem, queryParams, allowInsecure);
        return profileItem;
    }

    public final OutboundBean toOutboundBean(ProfileItem profileItem) {
        Intrinsics.checkNotNullParameter(profileItem, StringDecoder.decode("", ""));
        OutboundBean outbound = OutboundBean.Companion.create(EConfigType.VLESS);
        // If any level of the template is absent, the server fields are skipped but the stream
        // settings below are still processed.
        if (outbound != null) {
            OutSettingsBean settings = outbound.getSettings();
            if (settings != null) {
                List<OutSettingsBean.VnextBean> vnext = settings.getVnext();
                if (vnext != null) {
                    OutSettingsBean.VnextBean first = CollectionsKt.firstOrNull(vnext);
                    if (first != null) {
                        String server = profileItem.getServer();
                        if (server == null) {
                            server = "";
                        }
                        first.setAddress(server);
                        String serverPort = profileItem.getServerPort();
                        if (serverPort == null) {
                            serverPort = "";
                        }
                        // A null port becomes "" and Integer.parseInt then throws
                        // NumberFormatException, while "-1" parses as -1.
                        first.setPort(Integer.parseInt(serverPort));
                        OutSettingsBean.VnextBean.UsersBean usersBean = first.getUsers().get(0);
                        String password = profileItem.getPassword();
                        if (password == null) {
                            password = "";
                        }
                        usersBean.setId(password);
                        first.getUsers().get(0).setEncryption(profileItem.getMethod());
                        first.getUsers().get(0).setFlow(profileItem.getFlow());
                    }
                }
            }
        }
        // Holds the value returned by populateTransportSettings and is used as the SNI only when
        // the profile has none of its own.
        String fallbackSni = null;
        StreamSettingsBean streamSettings = outbound != null ? outbound.getStreamSettings() : null;
        if (streamSettings != null) {
            String network = profileItem.getNetwork();
            if (network == null) {
                network = "";
            }
            fallbackSni = streamSettings.populateTransportSettings(network, profileItem.getHeaderType(), profileItem.getHost(), profileItem.getPath(), profileItem.getSeed(), profileItem.getQuicSecurity(), profileItem.getQuicKey(), profileItem.getMode(), profileItem.getServiceName(), profileItem.getAuthority());
        }
        StreamSettingsBean.XhttpSettingsBean xhttpSettings = null;
        StreamSettingsBean streamSettings2 = outbound != null ? outbound.getStreamSettings() : null;
        boolean useFallbackSni = true;
        if (streamSettings2 != null) {
            xhttpSettings = streamSettings2.getXhttpSettings();
        }
        if (xhttpSettings != null) {
            xhttpSettings.setMode(profileItem.getXhttpMode());
        }
        // Stream settings are fetched again here, and streamSettings2 is reassigned inside the
        // condition.
        StreamSettingsBean.XhttpSettingsBean xhttpSettings2 = (outbound == null || (streamSettings2 = outbound.getStreamSettings()) == null) ? null : streamSettings2.getXhttpSettings();
        if (xhttpSettings2 != null) {
            xhttpSettings2.setExtra(JsonConverter.instance.parseJson(profileItem.getXhttpExtra()));
        }
        if (outbound != null && (streamSettings2 = outbound.getStreamSettings()) != null) {
            String security = profileItem.getSecurity();
            if (security == null) {
                security = "";
            }
            // Comparing against true makes a null insecure flag count as false.
            boolean allowInsecure = Intrinsics.areEqual(profileItem.getInsecure(), true);
            CharSequence sni = profileItem.getSni();
            // Example: when the SNI is null or "", useFallbackSni stays true and TLS gets
            // fallbackSni, while any non-empty SNI is passed as it is.
            if (sni != null && sni.length() != 0) {
                useFallbackSni = false;
            }
            // Unlike VMess, VLESS passes the public key, short id and spiderX, which belong to the
            // reality settings.
            streamSettings2.populateTlsSettings(security, allowInsecure, useFallbackSni ? fallbackSni : profileItem.getSni(), profileItem.getFingerPrint(), profileItem.getAlpn(), profileItem.getPublicKey(), profileItem.getShortId(), profileItem.getSpiderX());
        }
        return outbound;
    }
}
