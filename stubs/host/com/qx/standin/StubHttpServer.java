/*
 * Stand-in for the app's HTTP server (UrlConfig.baseUrl, a host of the maker's that can't be had
 * here): a small server on 127.0.0.1 (JDK com.sun.net.httpserver). start() runs it once per JVM and
 * points the app at it through the system property "qx.baseUrl", which UrlConfig reads when it loads.
 */
package com.qx.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public class StubHttpServer {

    private static final String PATH = "/shootingplus/";

    /** Starts the server (once per JVM) and sets "qx.baseUrl"; returns the base URL. */
    public static synchronized String start() {
        String url = System.getProperty("qx.baseUrl");
        if (url != null) {
            return url;
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.setExecutor(null);
            server.start();
            url = "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("qx.baseUrl", url);
        return url;
    }
}
