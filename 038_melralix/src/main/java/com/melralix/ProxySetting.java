package com.melralix;

/** A proxy server for one protocol (or all of them): its host and port. */
public class ProxySetting {

    protected int protocol;

    protected String host = "";

    protected int port;

    public ProxySetting() {
    }

    public ProxySetting(ProxySetting other) {
        protocol = other.protocol;
        host = other.host;
        port = other.port;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
