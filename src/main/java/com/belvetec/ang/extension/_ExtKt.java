/*
 * Single helper for reading the host of a parsed share link.
 */
package com.belvetec.ang.extension;

import java.net.IDN;
import java.net.URI;

public final class _ExtKt {
    // The host of a link without the brackets of an IPv6 address, internationalised names in Unicode.
    public static final String getIdnHost(URI uri) {
        String host = uri.getHost();
        // URI gives no host when there is no authority or it cannot be parsed as a server; the
        // empty string is returned then.
        if (host == null) {
            return "";
        }
        // The brackets are removed before IDN.toUnicode, e.g. "[::1]" becomes "::1"; ASCII xn--
        // labels come back in Unicode.
        return IDN.toUnicode(host.replace("[", "").replace("]", ""));
    }
}
