/*
 * Maps the transport names used in profiles and configs to constants; populateTransportSettings
 * switches on the constant that fromString picks.
 */
package com.belvetec.ang.dto;

public enum NetworkType {
    TCP("tcp"),
    KCP("kcp"),
    WS("ws"),
    XHTTP("xhttp"),
    H2("h2"),
    QUIC("quic"),
    GRPC("grpc");

    public static final Companion Companion = new Companion();

    private final String type;

    NetworkType(String type) {
        this.type = type;
    }

    public final String getType() {
        return type;
    }

    public static final class Companion {
        /**
         * The lookup is case-sensitive and by exact name, e.g. "grpc" gives GRPC, while null or an
         * unknown name such as "WS" falls back to TCP.
         */
        public final NetworkType fromString(String type) {
            for (NetworkType networkType : values()) {
                if (networkType.type.equals(type)) {
                    return networkType;
                }
            }
            return TCP;
        }
    }
}
