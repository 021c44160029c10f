/*
 * Read-only view of a vmess share link's JSON, with every field kept as a string, port included.
 * With no setters and no constructor, it is filled by a field-based parser such as
 * JsonConverter.fromJson. That parser matches each field to the JSON key with the same name and
 * leaves absent keys null, so renaming a field breaks the mapping.
 */
package com.belvetec.ang.dto;

// The JSON of a base64 vmess share link.
public class VmessQRCode {
    private String ps;
    private String add;
    private String port;
    private String id;
    private String scy;
    private String net;
    private String type;
    private String host;
    private String path;
    private String tls;
    private String sni;
    private String alpn;
    private String fp;

    public String getPs() { return ps; }
    public String getAdd() { return add; }
    public String getPort() { return port; }
    public String getId() { return id; }
    public String getScy() { return scy; }
    public String getNet() { return net; }
    public String getType() { return type; }
    public String getHost() { return host; }
    public String getPath() { return path; }
    public String getTls() { return tls; }
    public String getSni() { return sni; }
    public String getAlpn() { return alpn; }
    public String getFp() { return fp; }
}
