/*
 * Turns a link's query into a map and copies the transport and TLS keys in that map onto a
 * ProfileItem. applyStreamParams reads only the map that parseQuery builds, so the same map can
 * also serve a subclass's type-specific keys.
 */
package unnamed;

import com.belvetec.ang.dto.NetworkType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.util.Utils;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

// Base of the share-link parsers: the query and transport/TLS parameters that links of every type carry.
public class ShareLinkParser {

    public final Map<String, String> parseQuery(URI uri) {
        Map<String, String> queryParams = new LinkedHashMap<>();
        // The raw query keeps percent-escapes, so an encoded '&' or '=' inside a value doesn't
        // split a pair. Only values are decoded afterwards, and keys stay raw. For example,
        // "a=1&flag&b=x%20y" gives a=1, flag with an empty value, and b with the decoded form of
        // "x%20y".
        for (String pair : uri.getRawQuery().split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                queryParams.put(pair, "");
            } else {
                // A key that repeats keeps its first position in the LinkedHashMap but takes the
                // last value.
                queryParams.put(pair.substring(0, eq), Utils.instance.urlDecode(pair.substring(eq + 1)));
            }
        }
        return queryParams;
    }

    public final void applyStreamParams(ProfileItem profileItem, Map<String, String> queryParams, boolean allowInsecure) {
        String network = queryParams.get("type");
        // A missing type falls back to TCP's type string, while every other absent key leaves its
        // profile field null.
        profileItem.setNetwork(network == null ? NetworkType.TCP.getType() : network);
        profileItem.setHeaderType(queryParams.get("headerType"));
        profileItem.setHost(queryParams.get("host"));
        profileItem.setPath(queryParams.get("path"));
        profileItem.setSeed(queryParams.get("seed"));
        profileItem.setQuicSecurity(queryParams.get("quicSecurity"));
        profileItem.setQuicKey(queryParams.get("key"));
        profileItem.setMode(queryParams.get("mode"));
        profileItem.setServiceName(queryParams.get("serviceName"));
        profileItem.setAuthority(queryParams.get("authority"));
        // The single "mode" parameter fills both setMode and setXhttpMode.
        profileItem.setXhttpMode(queryParams.get("mode"));
        profileItem.setXhttpExtra(queryParams.get("extra"));
        profileItem.setSecurity(queryParams.get("security"));
        // The insecure flag comes from the caller, never from the link.
        profileItem.setInsecure(allowInsecure);
        profileItem.setSni(queryParams.get("sni"));
        profileItem.setFingerPrint(queryParams.get("fp"));
        profileItem.setAlpn(queryParams.get("alpn"));
        profileItem.setPublicKey(queryParams.get("pbk"));
        profileItem.setShortId(queryParams.get("sid"));
        profileItem.setSpiderX(queryParams.get("spx"));
        profileItem.setFlow(queryParams.get("flow"));
    }
}
