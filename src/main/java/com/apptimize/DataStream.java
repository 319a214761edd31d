/*
 * HTTP channel to one URI that batches outgoing bytes in memory and sends them in a single request
 * on flush. It reads by polling the URI and splitting each response body into lines. Writes and
 * flush share the object's lock over the buffer, while read queues lines under the queue's own
 * lock. close only sets a flag: later flushes send nothing, and read returns null once its loop
 * sees the flag.
 */
package com.apptimize;

import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

class DataStream implements DataChannel {
    private final URI uri;
    private final TimeoutSettings options;
    private final List<Pair<String, String>> headers;
    private final ByteArrayOutputStream outgoing = new ByteArrayOutputStream();
    private final Queue<byte[]> incoming = new ArrayDeque<>();
    /**
     * Volatile so that a close on one thread is seen by flush and read running on others.
     */
    private volatile boolean closed;

    DataStream(URI uri, TimeoutSettings options, List<Pair<String, String>> headers) {
        this.uri = uri;
        this.options = options;
        this.headers = headers;
    }

    @Override
    public synchronized void write(byte[] msg) {
        // Each message is followed by a newline so the body can be split into lines, while
        // writeRaw adds none.
        outgoing.write(msg, 0, msg.length);
        outgoing.write('\n');
    }

    @Override
    public synchronized void writeRaw(byte[] msg) {
        outgoing.write(msg, 0, msg.length);
    }

    @Override
    public void flush() {
        byte[] body;
        // The buffer is taken and reset under the lock, and the request is sent outside it, so
        // writers are not blocked during the network call.
        synchronized (this) {
            body = outgoing.toByteArray();
            outgoing.reset();
        }
        // An empty buffer or a closed stream sends nothing, and bytes taken here are dropped when
        // the stream is closed.
        if (body.length == 0 || closed) {
            return;
        }
        try {
            HttpURLConnection connection = open();
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                // Closing in finally releases the output stream even if the write throws.
                out.close();
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            // Any status outside 200 to 299 is only logged. For example, 404 / 100 is 4, so a
            // warning is logged and the body is not sent again.
            if (code / 100 != 2) {
                ApptimizeLogger.logWarning(UrlFetcher.TAG, uri + " " + code);
            }
        } catch (IOException e) {
            // I/O failures are logged and swallowed, so flush never throws and the body is lost.
            ApptimizeLogger.logWarningWithThrowable(UrlFetcher.TAG, String.valueOf(uri), e);
        }
    }

    @Override
    public void close() {
        closed = true;
    }

    @Override
    public DataStream getStream() {
        return this;
    }

    byte[] read() throws IOException {
        // Serves queued lines first and fetches again only when the queue is empty. It keeps
        // looping until a nonempty line arrives or the stream is closed.
        while (!closed) {
            synchronized (incoming) {
                if (!incoming.isEmpty()) {
                    return incoming.poll();
                }
            }
            HttpURLConnection connection = open();
            int code = connection.getResponseCode();
            // Any non-2xx status throws. For example, 500 / 100 is 5, so an IOException is raised.
            if (code / 100 != 2) {
                connection.disconnect();
                throw new IOException(uri + " " + code);
            }
            // A 204 response has no body to read, so it counts as empty and the loop fetches
            // again.
            String body = code == HttpURLConnection.HTTP_NO_CONTENT ? "" : UrlFetcher.readBody(connection.getInputStream());
            connection.disconnect();
            synchronized (incoming) {
                for (String line : body.split("\n")) {
                    // Empty lines are dropped, so a body of a, an empty line and b queues two
                    // messages.
                    if (!line.isEmpty()) {
                        incoming.add(line.getBytes(StandardCharsets.UTF_8));
                    }
                }
            }
        }
        // Reached only once the stream has been closed.
        return null;
    }

    private HttpURLConnection open() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
        // Timeouts are narrowed to int because HttpURLConnection takes them as int milliseconds.
        connection.setConnectTimeout((int) options.connectTimeout);
        connection.setReadTimeout((int) options.readTimeout);
        for (Pair<String, String> header : headers) {
            connection.setRequestProperty(header.first, header.second);
        }
        return connection;
    }
}
