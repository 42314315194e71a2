/*
 * Serves the same PNG for every request path on the loopback interface and counts the requests, so
 * tests can tell a download from a cache hit. The PNG is read from the app's resources once, in
 * the constructor. url builds an address on the port the system picked, and close stops the
 * server; tests open it in try-with-resources or close it in tear-down.
 */
package com.uc.base.push.business;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A small HTTP server on 127.0.0.1 serving the app's placeholder icon under any path, counting
 * requests.
 */
class IconServer implements AutoCloseable {
    /**
     * Incremented on the server's handler thread and read from the test thread, hence atomic.
     */
    final AtomicInteger requests = new AtomicInteger();
    private final HttpServer mServer;

    IconServer() throws IOException {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable-nodpi/icon.png"));
        // Port 0 asks the system for a free port; a backlog of 0 takes the default.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            requests.incrementAndGet();
            // Sending the exact byte count as content length sends the body in one fixed-length
            // response rather than chunked.
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png);
            }
        });
        mServer.start();
    }

    String url(String name) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/" + name + ".png";
    }

    @Override
    public void close() {
        // A delay of 0 stops at once, without waiting for exchanges still in progress.
        mServer.stop(0);
    }
}
