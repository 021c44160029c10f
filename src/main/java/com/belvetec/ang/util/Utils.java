/*
 * Text helpers for share links: escaping before URI parsing, decoding remarks and decoding base64
 * payloads, each falling back rather than throwing on malformed content.
 */
package com.belvetec.ang.util;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class Utils {
    public static final Utils instance = new Utils();

    // Escapes the characters java.net.URI refuses in a share link.
    public final String fixIllegalUrl(String link) {
        // Only the space and the pipe are escaped, e.g. "a b|c" becomes "a%20b%7Cc"; every other
        // character is left alone.
        return link.replace(" ", "%20").replace("|", "%7C");
    }

    // URL-decodes a remark; gives it back as it is when it is not URL-encoded.
    public final String urlDecode(String text) {
        try {
            // Also turns "+" into a space. A malformed escape, such as a trailing "%", throws
            // IllegalArgumentException, which is caught below.
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    // Decodes base64 (plain or URL-safe); "" when the text is not base64.
    public final String decode(String text) {
        String trimmed = text.trim();
        try {
            // The standard alphabet is tried first, with padding optional. "-" or "_" in the text
            // make it fail, so the URL-safe alphabet is tried next.
            return new String(Base64.getDecoder().decode(trimmed), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            try {
                return new String(Base64.getUrlDecoder().decode(trimmed), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e2) {
                // Neither alphabet fits, so callers must treat an empty result as failure.
                return "";
            }
        }
    }
}
