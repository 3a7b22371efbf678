// Stand-in for the maker's transport library: the proxy settings a web-service client connects
// through. Empty values mean a direct connection.
package com.mathworks.net.transport;

public class MWTransportClientProperties {
    private String fProxyHost = "";
    private String fProxyPort = "";
    private String fProxyUser = "";
    private String fProxyPassword = "";

    public String getProxyHost() {
        return fProxyHost;
    }

    public void setProxyHost(String host) {
        fProxyHost = host;
    }

    public String getProxyPort() {
        return fProxyPort;
    }

    public void setProxyPort(String port) {
        fProxyPort = port;
    }

    public String getProxyUser() {
        return fProxyUser;
    }

    public void setProxyUser(String user) {
        fProxyUser = user;
    }

    public String getProxyPassword() {
        return fProxyPassword;
    }

    public void setProxyPassword(String password) {
        fProxyPassword = password;
    }
}
