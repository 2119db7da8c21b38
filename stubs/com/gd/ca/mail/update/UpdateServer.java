package com.gd.ca.mail.update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for the app's update server: a small HTTP server on this machine that answers every
 * request with the version name it was given, the one line UpdataService reads.
 */
public class UpdateServer {
    private final HttpServer server;

    /** Port 0 picks a free port. */
    public UpdateServer(int port, final String version) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = (version + "\n").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    /** The address to put in K9.updateServerAddress. */
    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/version";
    }

    public void stop() {
        server.stop(0);
    }
}
