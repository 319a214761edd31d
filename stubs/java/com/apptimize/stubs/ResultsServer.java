// Stand-in for the metadata and upload servers on localhost: serves published documents with ETags, keeps POSTed bodies.
package com.apptimize.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ResultsServer {
    private final HttpServer server;
    private final Map<String, byte[]> documents = new HashMap<>();
    private final Map<String, List<String>> received = new HashMap<>();
    private final List<String> requests = new ArrayList<>();

    public ResultsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + path;
    }

    public synchronized void publish(String path, String document) {
        documents.put(path, document.getBytes(StandardCharsets.UTF_8));
    }

    public synchronized List<String> received(String path) {
        List<String> bodies = received.get(path);
        return bodies == null ? new ArrayList<String>() : new ArrayList<>(bodies);
    }

    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        int code;
        byte[] reply = new byte[0];
        String etag = null;
        synchronized (this) {
            if ("POST".equals(method)) {
                List<String> bodies = received.get(path);
                if (bodies == null) {
                    bodies = new ArrayList<>();
                    received.put(path, bodies);
                }
                bodies.add(new String(EditorServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                code = 200;
                reply = ("{\"received\":" + bodies.size() + "}").getBytes(StandardCharsets.UTF_8);
            } else {
                byte[] document = documents.get(path);
                if (document == null) {
                    code = 404;
                } else {
                    etag = "\"" + digest(document) + "\"";
                    if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                        code = 304;
                    } else {
                        code = 200;
                        reply = document;
                    }
                }
            }
            requests.add(method + " " + path + " " + code);
        }
        if (etag != null) {
            exchange.getResponseHeaders().set("ETag", etag);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, code == 304 || reply.length == 0 ? -1 : reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private static String digest(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
