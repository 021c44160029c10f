/*
 * Mutable bag of every field that a share link or config may carry for one server, filled through
 * setters after construction. Every field but configType may stay null, and nothing is validated
 * or parsed here. The transport fields, network through authority, are what
 * populateTransportSettings takes, and security through spiderX are what populateTlsSettings
 * takes. Hysteria2BeanFactory reads server, serverPort, password, sni and insecure.
 */
package com.belvetec.ang.dto;

// One server profile made from a share link or a config.
public class ProfileItem {
    public static final Companion Companion = new Companion();

    /**
     * Fixed at construction; it is the only field without a setter.
     */
    private final EConfigType configType;
    private String remarks;
    private String server;
    private String serverPort;
    private String password;
    private String method;
    private String flow;
    /**
     * Resolved by NetworkType.fromString, so a null or unknown value is treated as tcp when
     * transport settings are filled.
     */
    private String network;
    /**
     * With tcp, only the value "http" builds a request header; for kcp and quic, a null value
     * becomes "none".
     */
    private String headerType;
    /**
     * May hold several comma-separated hosts. For tcp with an http header and for h2 it is split
     * and the first entry becomes the derived SNI, e.g. "x.test,y.test" gives "x.test". For ws and
     * xhttp it is used whole.
     */
    private String host;
    /**
     * Split on commas only for tcp with an http header; the other transports take it whole.
     */
    private String path;
    private String seed;
    private String quicSecurity;
    private String quicKey;
    /**
     * For grpc, only the exact value "multi" turns on multiMode.
     */
    private String mode;
    private String serviceName;
    private String authority;
    private String xhttpMode;
    private String xhttpExtra;
    /**
     * Empty means no TLS. "reality" fills realitySettings, and any other non-empty value fills
     * tlsSettings.
     */
    private String security;
    /**
     * Boxed so that null stays distinct from false; Hysteria2BeanFactory treats null as false.
     */
    private Boolean insecure;
    /**
     * When this is null or empty, Hysteria2BeanFactory uses the server address as the SNI instead.
     */
    private String sni;
    private String fingerPrint;
    /**
     * Comma-separated list, e.g. "h2,http/1.1" becomes two entries; spaces after the commas stay
     * in the entries.
     */
    private String alpn;
    private String publicKey;
    private String shortId;
    private String spiderX;

    public ProfileItem(EConfigType configType) {
        this.configType = configType;
    }

    public final EConfigType getConfigType() {
        return configType;
    }

    public final String getRemarks() {
        return remarks;
    }

    public final void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public final String getServer() {
        return server;
    }

    public final void setServer(String server) {
        this.server = server;
    }

    public final String getServerPort() {
        return serverPort;
    }

    public final void setServerPort(String serverPort) {
        this.serverPort = serverPort;
    }

    public final String getPassword() {
        return password;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final String getMethod() {
        return method;
    }

    public final void setMethod(String method) {
        this.method = method;
    }

    public final String getFlow() {
        return flow;
    }

    public final void setFlow(String flow) {
        this.flow = flow;
    }

    public final String getNetwork() {
        return network;
    }

    public final void setNetwork(String network) {
        this.network = network;
    }

    public final String getHeaderType() {
        return headerType;
    }

    public final void setHeaderType(String headerType) {
        this.headerType = headerType;
    }

    public final String getHost() {
        return host;
    }

    public final void setHost(String host) {
        this.host = host;
    }

    public final String getPath() {
        return path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final String getSeed() {
        return seed;
    }

    public final void setSeed(String seed) {
        this.seed = seed;
    }

    public final String getQuicSecurity() {
        return quicSecurity;
    }

    public final void setQuicSecurity(String quicSecurity) {
        this.quicSecurity = quicSecurity;
    }

    public final String getQuicKey() {
        return quicKey;
    }

    public final void setQuicKey(String quicKey) {
        this.quicKey = quicKey;
    }

    public final String getMode() {
        return mode;
    }

    public final void setMode(String mode) {
        this.mode = mode;
    }

    public final String getServiceName() {
        return serviceName;
    }

    public final void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public final String getAuthority() {
        return authority;
    }

    public final void setAuthority(String authority) {
        this.authority = authority;
    }

    public final String getXhttpMode() {
        return xhttpMode;
    }

    public final void setXhttpMode(String xhttpMode) {
        this.xhttpMode = xhttpMode;
    }

    public final String getXhttpExtra() {
        return xhttpExtra;
    }

    public final void setXhttpExtra(String xhttpExtra) {
        this.xhttpExtra = xhttpExtra;
    }

    public final String getSecurity() {
        return security;
    }

    public final void setSecurity(String security) {
        this.security = security;
    }

    public final Boolean getInsecure() {
        return insecure;
    }

    public final void setInsecure(Boolean insecure) {
        this.insecure = insecure;
    }

    public final String getSni() {
        return sni;
    }

    public final void setSni(String sni) {
        this.sni = sni;
    }

    public final String getFingerPrint() {
        return fingerPrint;
    }

    public final void setFingerPrint(String fingerPrint) {
        this.fingerPrint = fingerPrint;
    }

    public final String getAlpn() {
        return alpn;
    }

    public final void setAlpn(String alpn) {
        this.alpn = alpn;
    }

    public final String getPublicKey() {
        return publicKey;
    }

    public final void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public final String getShortId() {
        return shortId;
    }

    public final void setShortId(String shortId) {
        this.shortId = shortId;
    }

    public final String getSpiderX() {
        return spiderX;
    }

    public final void setSpiderX(String spiderX) {
        this.spiderX = spiderX;
    }

    public static final class Companion {
        /**
         * Same as calling the constructor: the profile has only its config type set.
         */
        public final ProfileItem create(EConfigType configType) {
            return new ProfileItem(configType);
        }
    }
}
