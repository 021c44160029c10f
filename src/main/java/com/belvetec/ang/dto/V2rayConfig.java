/*
 * JSON model of a v2ray/xray config, used for reading an outbound's server, port and user id and
 * for building a new vmess or vless outbound. To build one, OutboundBean.Companion.create makes a
 * skeleton with one server and one empty user, which are then filled through
 * getSettings().getVnext() and getUsers(). Next, populateTransportSettings sets the network and
 * returns a derived SNI, and populateTlsSettings sets the security. When reading, getProxyOutbound
 * and the first-server accessors return null instead of throwing when any level is absent.
 */
package com.belvetec.ang.dto;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

// A v2ray/xray JSON config: the parts the app reads and writes.
public class V2rayConfig {
    private String remarks;
    /**
     * Null when the JSON has no outbounds key; getProxyOutbound checks for that.
     */
    private List<OutboundBean> outbounds;

    public final String getRemarks() {
        return remarks;
    }

    // The first outbound whose protocol is one the app has a profile type for.
    public final OutboundBean getProxyOutbound() {
        if (outbounds == null) {
            return null;
        }
        // Outbounds are tried in list order, each against every type name, case-insensitively.
        // With [freedom, vless], the vless outbound is returned even though it comes second.
        // CUSTOM is skipped, and a null protocol matches nothing because equalsIgnoreCase(null) is
        // false.
        for (OutboundBean outbound : outbounds) {
            for (EConfigType type : EConfigType.values()) {
                if (type != EConfigType.CUSTOM && type.name().equalsIgnoreCase(outbound.protocol)) {
                    return outbound;
                }
            }
        }
        // No outbound has a protocol that matches a type name.
        return null;
    }

    public static class OutboundBean {
        public static final Companion Companion = new Companion();

        /**
         * Set to "proxy" by create.
         */
        private String tag;
        private String protocol;
        private OutSettingsBean settings;
        private StreamSettingsBean streamSettings;

        public final OutSettingsBean getSettings() {
            return settings;
        }

        public final StreamSettingsBean getStreamSettings() {
            return streamSettings;
        }

        /**
         * Only the first server counts; every accessor below returns null when settings, the vnext
         * list or its first entry is missing.
         */
        private OutSettingsBean.VnextBean firstVnext() {
            if (settings == null || settings.vnext == null || settings.vnext.isEmpty()) {
                return null;
            }
            return settings.vnext.get(0);
        }

        public final String getServerAddress() {
            OutSettingsBean.VnextBean vnext = firstVnext();
            return vnext != null ? vnext.address : null;
        }

        /**
         * Boxed, so a missing server reads as null rather than 0.
         */
        public final Integer getServerPort() {
            OutSettingsBean.VnextBean vnext = firstVnext();
            return vnext != null ? vnext.port : null;
        }

        /**
         * Returns the first user's id of the first server, as the profile's password.
         */
        public final String getPassword() {
            OutSettingsBean.VnextBean vnext = firstVnext();
            if (vnext == null || vnext.users == null || vnext.users.isEmpty()) {
                return null;
            }
            return vnext.users.get(0).id;
        }

        public static final class Companion {
            // An outbound with one server and one user to fill in; null for the types that have none.
            public final OutboundBean create(EConfigType configType) {
                // Only VMESS and VLESS get an outbound here; every other type returns null.
                if (configType != EConfigType.VMESS && configType != EConfigType.VLESS) {
                    return null;
                }
                OutboundBean outbound = new OutboundBean();
                outbound.tag = "proxy";
                // The lower-cased enum name, e.g. VLESS gives "vless", which is the same name
                // getProxyOutbound matches against.
                outbound.protocol = configType.name().toLowerCase();
                outbound.settings = new OutSettingsBean();
                OutSettingsBean.VnextBean vnext = new OutSettingsBean.VnextBean();
                // Wrapped in ArrayList because singletonList is immutable. The lists can then be
                // changed later, and get(0) on each is present right after create.
                vnext.users = new ArrayList<>(Collections.singletonList(new OutSettingsBean.VnextBean.UsersBean()));
                outbound.settings.vnext = new ArrayList<>(Collections.singletonList(vnext));
                // Left empty so that populateTransportSettings and populateTlsSettings can fill
                // it; getStreamSettings is non-null right after create.
                outbound.streamSettings = new StreamSettingsBean();
                return outbound;
            }
        }

        public static class OutSettingsBean {
            private List<VnextBean> vnext;

            public final List<VnextBean> getVnext() {
                return vnext;
            }

            public static class VnextBean {
                private String address;
                private Integer port;
                private List<UsersBean> users;

                public final void setAddress(String address) {
                    this.address = address;
                }

                /**
                 * Takes a primitive, so this setter cannot clear the port back to null.
                 */
                public final void setPort(int port) {
                    this.port = port;
                }

                public final List<UsersBean> getUsers() {
                    return users;
                }

                public static class UsersBean {
                    /**
                     * getPassword reads this back from the first user.
                     */
                    private String id;
                    private String security;
                    private String encryption;
                    private String flow;

                    public final void setId(String id) {
                        this.id = id;
                    }

                    public final void setSecurity(String security) {
                        this.security = security;
                    }

                    public final void setEncryption(String encryption) {
                        this.encryption = encryption;
                    }

                    public final void setFlow(String flow) {
                        this.flow = flow;
                    }
                }
            }
        }

        public static class StreamSettingsBean {
            /**
             * Stored exactly as passed, even when fromString falls back to TCP for it.
             */
            private String network;
            private String security;
            private TcpSettingsBean tcpSettings;
            private KcpSettingsBean kcpSettings;
            private WsSettingsBean wsSettings;
            private XhttpSettingsBean xhttpSettings;
            private HttpSettingsBean httpSettings;
            private QuicSettingsBean quicSettings;
            private GrpcSettingsBean grpcSettings;
            private TlsSettingsBean tlsSettings;
            /**
             * Same bean type as tlsSettings; populateTlsSettings stores the bean here only for
             * "reality".
             */
            private TlsSettingsBean realitySettings;

            public final XhttpSettingsBean getXhttpSettings() {
                return xhttpSettings;
            }

            // Fills the settings of the given transport; gives back the host to use as SNI when the link names none.
            public final String populateTransportSettings(String network, String headerType, String host, String path, String seed, String quicSecurity, String quicKey, String mode, String serviceName, String authority) {
                this.network = network;
                // Stays null for kcp, quic and for tcp without an http header, since none of them
                // supplies a host.
                String sni = null;
                switch (NetworkType.Companion.fromString(network)) {
                    case TCP:
                        tcpSettings = new TcpSettingsBean();
                        // Without the http header type, tcpSettings stays empty, and host and path
                        // are ignored.
                        if ("http".equals(headerType)) {
                            tcpSettings.header = new HeaderBean(headerType);
                            // Path and host are comma-split, e.g. path "/a,/b" and host
                            // "x.test,y.test" give two paths, two Host values and the SNI
                            // "x.test".
                            tcpSettings.header.request = new RequestBean(splitList(path), splitList(host));
                            sni = firstOf(tcpSettings.header.request.headers.Host);
                        }
                        break;
                    case KCP:
                        kcpSettings = new KcpSettingsBean();
                        // A null header type becomes "none"; any other value is passed as given.
                        kcpSettings.header = new HeaderBean(headerType == null ? "none" : headerType);
                        kcpSettings.seed = seed;
                        break;
                    case WS:
                        wsSettings = new WsSettingsBean();
                        wsSettings.path = path;
                        wsSettings.host = host;
                        // The whole host string, unsplit, becomes the SNI.
                        sni = host;
                        break;
                    case XHTTP:
                        xhttpSettings = new XhttpSettingsBean();
                        xhttpSettings.path = path;
                        xhttpSettings.host = host;
                        sni = host;
                        break;
                    case H2:
                        httpSettings = new HttpSettingsBean();
                        httpSettings.host = splitList(host);
                        httpSettings.path = path;
                        sni = firstOf(httpSettings.host);
                        break;
                    case QUIC:
                        quicSettings = new QuicSettingsBean();
                        quicSettings.security = quicSecurity;
                        quicSettings.key = quicKey;
                        quicSettings.header = new HeaderBean(headerType == null ? "none" : headerType);
                        break;
                    case GRPC:
                        grpcSettings = new GrpcSettingsBean();
                        grpcSettings.serviceName = serviceName;
                        grpcSettings.authority = authority;
                        // multiMode is true only for exactly "multi"; null or any other mode gives
                        // false.
                        grpcSettings.multiMode = "multi".equals(mode);
                        // gRPC offers the authority, not a host, as its SNI.
                        sni = authority;
                        break;
                }
                return sni;
            }

            // Sets the security ("tls" or "reality") and its settings.
            public final void populateTlsSettings(String security, boolean allowInsecure, String sni, String fingerprint, String alpn, String publicKey, String shortId, String spiderX) {
                // An empty security sets the field to null and returns before any bean is built,
                // so both settings beans keep whatever they held before.
                this.security = security.isEmpty() ? null : security;
                if (this.security == null) {
                    return;
                }
                TlsSettingsBean tls = new TlsSettingsBean();
                // One bean is filled with every argument whatever the mode, so publicKey, shortId
                // and spiderX are also set when security is tls.
                tls.allowInsecure = allowInsecure;
                tls.serverName = sni;
                tls.fingerprint = fingerprint;
                // "h2,http/1.1" gives ["h2", "http/1.1"]; null or empty gives null.
                tls.alpn = splitList(alpn);
                tls.publicKey = publicKey;
                tls.shortId = shortId;
                tls.spiderX = spiderX;
                // Exact match; any other non-empty security, such as "tls", goes to tlsSettings.
                if ("reality".equals(security)) {
                    realitySettings = tls;
                } else {
                    tlsSettings = tls;
                }
            }

            /**
             * Null or empty gives null rather than an empty list. The Arrays.asList result is
             * fixed-size, and entries are not trimmed, so "a, b" gives "a" and " b". String.split
             * drops trailing empty entries, so "a,b," gives two.
             */
            private static List<String> splitList(String value) {
                return value == null || value.isEmpty() ? null : Arrays.asList(value.split(","));
            }

            private static String firstOf(List<String> list) {
                // Null passes through; otherwise the first entry is returned.
                return list == null ? null : list.get(0);
            }

            /**
             * populateTransportSettings fills only path and host. mode and extra are set only
             * through the setters, on the bean that getXhttpSettings returns, which is null until
             * an xhttp transport has been filled.
             */
            public static class XhttpSettingsBean {
                private String path;
                private String host;
                private String mode;
                /**
                 * Held as a parsed JSON tree rather than text, so it nests as JSON when the config
                 * is serialised.
                 */
                private JsonElement extra;

                public final void setMode(String mode) {
                    this.mode = mode;
                }

                public final void setExtra(JsonElement extra) {
                    this.extra = extra;
                }
            }

            public static class HeaderBean {
                private final String type;
                /**
                 * Set only in the tcp http case; for kcp and quic it stays null.
                 */
                private RequestBean request;

                HeaderBean(String type) {
                    this.type = type;
                }
            }

            public static class RequestBean {
                private final List<String> path;
                private final HeadersBean headers;

                RequestBean(List<String> path, List<String> host) {
                    this.path = path;
                    this.headers = new HeadersBean(host);
                }

                public static class HeadersBean {
                    /**
                     * Holds the comma-split host list; for tcp its first entry is the derived SNI.
                     */
                    private final List<String> Host;

                    HeadersBean(List<String> host) {
                        this.Host = host;
                    }
                }
            }

            public static class TcpSettingsBean {
                private HeaderBean header;
            }

            public static class KcpSettingsBean {
                private HeaderBean header;
                private String seed;
            }

            public static class WsSettingsBean {
                private String path;
                private String host;
            }

            public static class HttpSettingsBean {
                private List<String> host;
                private String path;
            }

            public static class QuicSettingsBean {
                private String security;
                private String key;
                private HeaderBean header;
            }

            public static class GrpcSettingsBean {
                private String serviceName;
                private String authority;
                /**
                 * A primitive, so it is false unless the mode was exactly "multi".
                 */
                private boolean multiMode;
            }

            public static class TlsSettingsBean {
                private boolean allowInsecure;
                private String serverName;
                private String fingerprint;
                private List<String> alpn;
                private String publicKey;
                private String shortId;
                private String spiderX;
            }
        }
    }
}
