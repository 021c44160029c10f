/*
 * Profile kinds, each holding the scheme prefix that getProtocolScheme returns; PrideVexService
 * compares against HYSTERIA2 to choose how to start the core.
 */
package com.belvetec.ang.dto;

public enum EConfigType {
    VMESS("vmess://"),
    VLESS("vless://"),
    CUSTOM(""),
    HYSTERIA2("hysteria2://");

    private final String protocolScheme;

    EConfigType(String protocolScheme) {
        this.protocolScheme = protocolScheme;
    }

    public final String getProtocolScheme() {
        return protocolScheme;
    }
}
