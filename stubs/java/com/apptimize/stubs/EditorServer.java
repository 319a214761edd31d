// Stand-in for the web editor's server on localhost: keeps the lines the device POSTs, serves pushed lines on GET.
package com.apptimize.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class EditorServer {
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final long pollMillis;
    private final BlockingQueue<String> toDevice = new LinkedBlockingQueue<>();
    private final List<String> fromDevice = new ArrayList<>();

    public EditorServer(long pollMillis) throws IOException {
        this.pollMillis = pollMillis;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public String url() {
        InetSocketAddress address = server.getAddress();
        try {
            return new URI("http", null, address.getAddress().getHostAddress(), address.getPort(), "/", null, null).toString();
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    public void push(String message) {
        toDevice.add(message);
    }

    public synchronized List<String> received() {
        return new ArrayList<>(fromDevice);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            synchronized (this) {
                for (String line : body.split("\n")) {
                    if (!line.isEmpty()) {
                        fromDevice.add(line);
                    }
                }
            }
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            return;
        }
        StringBuilder out = new StringBuilder();
        try {
            String first = toDevice.poll(pollMillis, TimeUnit.MILLISECONDS);
            if (first != null) {
                out.append(first).append('\n');
                String next;
                while ((next = toDevice.poll()) != null) {
                    out.append(next).append('\n');
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (out.length() == 0) {
            exchange.sendResponseHeaders(204, -1);
        } else {
            byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        }
        exchange.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
