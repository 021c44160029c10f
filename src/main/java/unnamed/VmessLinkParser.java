/*
 * Converts VMess share links into ProfileItem objects, and converts ProfileItem objects into v2ray
 * OutboundBean entries. parseVmessLink sends links that have both '?' and '&' after the first
 * character to parseVmessUri. All other links are treated as an encoded JSON payload
 * (VmessQRCode): the scheme is removed, the rest is decoded, and the fields are mapped onto the
 * profile. Some fields are reused per network type. parseVmessUri mirrors the VLESS URI parsing
 * but always sets a decoded method. toOutboundBean fills the first user of the first vnext entry,
 * then the transport and TLS settings, and passes null for the three reality fields.
 */
package unnamed;

import android.text.TextUtils;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.NetworkType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.V2rayConfig.OutboundBean;
import com.belvetec.ang.dto.V2rayConfig.OutboundBean.OutSettingsBean;
import com.belvetec.ang.dto.V2rayConfig.OutboundBean.StreamSettingsBean;
import com.belvetec.ang.dto.VmessQRCode;
import com.belvetec.ang.extension._ExtKt;
import com.belvetec.ang.util.Utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import com.tencent.mmkv.MMKV;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class VmessLinkParser extends ShareLinkParser {

    /**
     * Shared singleton used by callers instead of constructing new parsers.
     */
    public static final VmessLinkParser instance = new VmessLinkParser();

    public final ProfileItem parseVmessLink(String link) throws URISyntaxException {
        Intrinsics.checkNotNullParameter(link, StringDecoder.decode("", ""));
        // indexOf returns -1 when the character is absent, so <= 0 also covers a character at
        // index 0. Example: a link with '?' but no '&' takes the JSON path, while one with both
        // after index 0 takes the URI path.
        if (StringsKt.indexOf(link, '?', 0, false) <= 0 || StringsKt.indexOf(link, '&', 0, false) <= 0) {
            boolean allowInsecure = AppStorage.instance.getRuleStore().getBoolean(StringDecoder.decode("", ""), false);
            ProfileItem profileItem = ProfileItem.Companion.create(EConfigType.VMESS);
            // Kotlin's replace removes every occurrence of the scheme, not only the leading one,
            // and the match is case-sensitive.
            String encoded = StringsKt.replace(link, EConfigType.VMESS.getProtocolScheme(), "", false);
            String decoded = Utils.instance.decode(encoded);
            // An empty decoding result yields null.
            if (TextUtils.isEmpty(decoded)) {
                return null;
            }
            VmessQRCode vmessQRCode = JsonConverter.instance.fromJson(decoded, VmessQRCode.class);
            // Address, port, id and network are required, and missing any one of them yields null
            // rather than a partial profile.
            if (TextUtils.isEmpty(vmessQRCode.getAdd()) || TextUtils.isEmpty(vmessQRCode.getPort()) || TextUtils.isEmpty(vmessQRCode.getId()) || TextUtils.isEmpty(vmessQRCode.getNet())) {
                return null;
            }
            profileItem.setRemarks(vmessQRCode.getPs());
            profileItem.setServer(vmessQRCode.getAdd());
            profileItem.setServerPort(vmessQRCode.getPort());
            profileItem.setPassword(vmessQRCode.getId());
            // An empty cipher field falls back to a decoded default method.
            profileItem.setMethod(TextUtils.isEmpty(vmessQRCode.getScy()) ? StringDecoder.decode("", "") : vmessQRCode.getScy());
            String net = vmessQRCode.getNet();
            if (net == null) {
                net = NetworkType.TCP.getType();
            }
            profileItem.setNetwork(net);
            profileItem.setHeaderType(vmessQRCode.getType());
            profileItem.setHost(vmessQRCode.getHost());
            profileItem.setPath(vmessQRCode.getPath());
            // Some JSON fields mean different things per network. For KCP, path becomes the seed.
            // For QUIC, host becomes quicSecurity and path becomes quicKey. For gRPC, type becomes
            // mode, path becomes serviceName and host becomes authority. Other networks keep only
            // the header type, host and path set above.
            switch (NetworkType.Companion.fromString(profileItem.getNetwork())) {
                case KCP:
                    profileItem.setSeed(vmessQRCode.getPath());
                    break;
                case QUIC:
                    profileItem.setQuicSecurity(vmessQRCode.getHost());
                    profileItem.setQuicKey(vmessQRCode.getPath());
                    break;
                case GRPC:
                    profileItem.setMode(vmessQRCode.getType());
                    profileItem.setServiceName(vmessQRCode.getPath());
                    profileItem.setAuthority(vmessQRCode.getHost());
                    break;
                default:
                    break;
            }
            profileItem.setSecurity(vmessQRCode.getTls());
            // The insecure flag comes from the global rule store, not from the link.
            profileItem.setInsecure(allowInsecure);
            profileItem.setSni(vmessQRCode.getSni());
            profileItem.setFingerPrint(vmessQRCode.getFp());
            profileItem.setAlpn(vmessQRCode.getAlpn());
            return profileItem;
        }
        // The URI form is handled separately because its fields come from the query string rather
        // than from JSON.
        return parseVmessUri(link);
    }

    public final ProfileItem parseVmessUri(String link) throws URISyntaxException {
        Intrinsics.checkNotNullParameter(link, StringDecoder.decode("", ""));
        MMKV ruleStore = AppStorage.instance.getRuleStore();
        String defaultRemarks = "";
        boolean allowInsecure = ruleStore.getBoolean(StringDecoder.decode("", ""), false);
        ProfileItem profileItem = ProfileItem.Companion.create(EConfigType.VMESS);
        URI uri = new URI(Utils.instance.fixIllegalUrl(link));
        CharSequence rawQuery = uri.getRawQuery();
        // A link with no query yields null.
        if (rawQuery == null || rawQuery.length() == 0) {
            return null;
        }
        Map<String, String> queryParams = parseQuery(uri);
        String name = uri.getFragment();
        if (name == null) {
            name = defaultRemarks;
        }
        profileItem.setRemarks(Utils.instance.urlDecode(name));
        profileItem.setServer(_ExtKt.getIdnHost(uri));
        // URI.getPort returns -1 when no port is given, so "-1" is stored.
        profileItem.setServerPort(String.valueOf(uri.getPort()));
        profileItem.setPassword(uri.getUserInfo());
        // The method is always the decoded constant, whatever the query holds.
        profileItem.setMethod(StringDecoder.decode("", ""));
        applyStreamParams(profileItem, queryParams, allowInsecure);
        return profileItem;
    }

    public final OutboundBean toOutboundBean(ProfileItem profileItem) {
        Intrinsics.checkNotNullParameter(profileItem, StringDecoder.decode("", ""));
        OutboundBean outbound = OutboundBean.Companion.create(EConfigType.VMESS);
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
                        // NumberFormatException.
                        first.setPort(Integer.parseInt(serverPort));
                        String password = profileItem.getPassword();
                        first.getUsers().get(0).setId(password == null ? "" : password);
                        // For VMess the profile's method is written as the user's security
                        // setting.
                        first.getUsers().get(0).setSecurity(profileItem.getMethod());
                    }
                }
            }
        }
        String fallbackSni = null;
        StreamSettingsBean streamSettings = outbound != null ? outbound.getStreamSettings() : null;
        if (streamSettings != null) {
            String network = profileItem.getNetwork();
            if (network == null) {
                network = "";
            }
            fallbackSni = streamSettings.populateTransportSettings(network, profileItem.getHeaderType(), profileItem.getHost(), profileItem.getPath(), profileItem.getSeed(), profileItem.getQuicSecurity(), profileItem.getQuicKey(), profileItem.getMode(), profileItem.getServiceName(), profileItem.getAuthority());
        }
        // Stream settings are fetched again, so TLS is applied to the same settings object the
        // transport step filled.
        StreamSettingsBean strm = outbound != null ? outbound.getStreamSettings() : null;
        if (strm != null) {
            String security = profileItem.getSecurity();
            if (security == null) {
                security = "";
            }
            boolean allowInsecure = Intrinsics.areEqual(profileItem.getInsecure(), true);
            CharSequence sni = profileItem.getSni();
            // A null or empty SNI falls back to the value returned by populateTransportSettings.
            // The public key, short id and spiderX are passed as null.
            strm.populateTlsSettings(security, allowInsecure, sni == null || sni.length() == 0 ? fallbackSni : profileItem.getSni(), profileItem.getFingerPrint(), profileItem.getAlpn(), null, null, null);
        }
        return outbound;
    }
}
