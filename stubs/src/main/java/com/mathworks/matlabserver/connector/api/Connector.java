// Stand-in for the maker's connector (the later desktop's local web server): an HTTP server on 127.0.0.1
// only, started on first use, that serves the files of the engine's folder (the matlabroot system property)
// by their path under it.
package com.mathworks.matlabserver.connector.api;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class Connector {
    private static HttpServer sServer;

    public static synchronized void ensureServiceOn() {
        if (sServer != null) {
            return;
        }
        try {
            sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        sServer.createContext("/", exchange -> {
            File root = new File(System.getProperty("matlabroot", System.getProperty("user.dir")));
            File file = new File(root, exchange.getRequestURI().getPath());
            boolean found = file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath());
            byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        sServer.setExecutor(null);
        sServer.start();
    }

    public static synchronized boolean isRunning() {
        return sServer != null;
    }

    /** The address of a path on the connector, e.g. http://127.0.0.1:40123/toolbox/a.html. */
    public static String getUrl(String path) {
        ensureServiceOn();
        return "http://127.0.0.1:" + sServer.getAddress().getPort() + "/" + path;
    }
}
