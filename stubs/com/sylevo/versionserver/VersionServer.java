package com.sylevo.versionserver;

import android.util.Log;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the version server: a small HTTP server on this machine that answers the version
 * it was started with as the published one, in plain text.
 */
public class VersionServer {
    public static HttpServer start(int port, String published) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            Log.i("VersionServer", exchange.getRequestURI() + " -> " + published);
            byte[] body = published.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }
}
