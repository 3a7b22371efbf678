// Stand-in for the installer utilities' ProxyTestThread: requests a page through the given HTTP
// proxy; any HTTP answer from the proxy counts as working. The caller reports a failure itself.
package com.mathworks.instutil.services;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class ProxyTestThread extends ServiceThread {
    private static final int TIMEOUT = 10000;

    private final String fHost;
    private final String fPort;
    private final String fUser;
    private final String fPassword;
    private final String fUrl;

    public ProxyTestThread(ServiceThreadView view, String host, String port, String user, String password, String url) {
        super(view, "service.proxy", true);
        fHost = host;
        fPort = port;
        fUser = user;
        fPassword = password;
        fUrl = url;
    }

    protected ServiceThreadState call() {
        try {
            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(fHost, Integer.parseInt(fPort)));
            HttpURLConnection connection = (HttpURLConnection) new URL(fUrl).openConnection(proxy);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (!fUser.isEmpty()) {
                String credentials = fUser + ':' + fPassword;
                connection.setRequestProperty("Proxy-Authorization",
                        "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
            }
            connection.getResponseCode();
            connection.disconnect();
            return ServiceThreadState.SUCCESS;
        } catch (IOException | IllegalArgumentException e) {
            return ServiceThreadState.FAIL;
        }
    }
}
