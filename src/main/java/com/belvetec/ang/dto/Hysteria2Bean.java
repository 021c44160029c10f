/*
 * Immutable holder for a hysteria2 client config: the server as host:port, an auth string, a local
 * SOCKS5 listen address and TLS options. Hysteria2BeanFactory builds it from a profile. The fields
 * have no getters, so their names are the keys that a field-based JSON writer such as Gson emits.
 */
package com.belvetec.ang.dto;

// The client config the hysteria2 core reads (written as JSON).
public class Hysteria2Bean {
    private final String server;
    private final String auth;
    private final Socks5Bean socks5;
    private final TlsBean tls;

    public Hysteria2Bean(String server, String auth, Socks5Bean socks5, TlsBean tls) {
        this.server = server;
        this.auth = auth;
        this.socks5 = socks5;
        this.tls = tls;
    }

    public static class Socks5Bean {
        private final String listen;

        public Socks5Bean(String listen) {
            this.listen = listen;
        }
    }

    public static class TlsBean {
        private final String sni;
        /**
         * Hysteria2BeanFactory sets this to true only when the profile's flag is exactly
         * Boolean.TRUE.
         */
        private final boolean insecure;

        public TlsBean(String sni, boolean insecure) {
            this.sni = sni;
            this.insecure = insecure;
        }
    }
}
