/*
 * Makes HTTP requests with the configured connect and read timeouts. fetchNow sends the URL's
 * stored ETag to make the request conditional. It reports 304 as unchanged, a non-2xx code or an
 * I/O or JSON error as failure, and a blank body as empty; anything else is passed on parsed as
 * success. The three-argument fetch can also write a body, and brackets the request with onStart
 * and onEnd. createRequest opens a streaming channel instead.
 */
package com.apptimize;

import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class UrlFetcher implements HttpRequester {
    static final String TAG = UrlFetcher.class.getSimpleName();
    static final String ETAG_HEADER = "";
    private static final String IF_NONE_MATCH_HEADER = "";
    private final TimeoutSettings timeouts;
    /**
     * Last ETag seen per URL; it is read and written only inside blocks synchronized on the map.
     */
    private final Map<String, String> etags = new HashMap<>();

    UrlFetcher(TimeoutSettings timeouts) {
        this.timeouts = timeouts;
    }

    @Override
    public DataChannel createRequest(URI uri, TimeoutSettings options, List<Pair<String, String>> headers) {
        return new DataStream(uri, options, headers);
    }

    void fetch(String url, UrlFetchCallback<JSONObject> callback) {
        // run is called directly, so the fetch task runs on the calling thread.
        new UrlFetchTask(this, url, callback).run();
    }

    void fetchNow(String url, UrlFetchCallback<JSONObject> callback) {
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            String etag;
            synchronized (etags) {
                etag = etags.get(url);
            }
            // A stored ETag makes the request conditional, so the server can answer 304 without a
            // body.
            if (etag != null) {
                connection.setRequestProperty(IF_NONE_MATCH_HEADER, etag);
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                callback.onUnchanged();
                return;
            }
            // Integer division groups codes by class: 200 to 299 give 2 and go on, while 404 / 100
            // = 4 fails.
            if (code / 100 != 2) {
                ApptimizeLogger.logWarning(TAG, url + " " + code);
                callback.onFailure();
                return;
            }
            String body = readBody(connection.getInputStream());
            // A body of only whitespace counts as empty and is not parsed.
            if (body.trim().isEmpty()) {
                callback.onEmpty();
                return;
            }
            JSONObject json = new JSONObject(body);
            // The ETag is stored only after the body has parsed, so a response that fails to parse
            // does not make later requests conditional.
            String newEtag = connection.getHeaderField(ETAG_HEADER);
            if (newEtag != null) {
                synchronized (etags) {
                    etags.put(url, newEtag);
                }
            }
            callback.onSuccess(json, connection);
        } catch (IOException | JSONException e) {
            ApptimizeLogger.logWarningWithThrowable(TAG, url, e);
            callback.onFailure();
        } finally {
            // disconnect runs on every path, including the early returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    HttpURLConnection fetch(String url, String body, Callback<JSONObject> callback) {
        callback.onStart();
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            // With a null or empty body nothing is written; setDoOutput makes HttpURLConnection
            // send a POST.
            if (body != null && !body.isEmpty()) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                } finally {
                    out.close();
                }
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                ApptimizeLogger.logWarning(TAG, url + " " + code);
                callback.onError();
                return null;
            }
            // Unlike fetchNow, an empty body here fails JSON parsing and is reported through
            // onError.
            callback.onSuccess(new JSONObject(readBody(connection.getInputStream())), connection);
            return connection;
        } catch (IOException | JSONException e) {
            ApptimizeLogger.logWarningWithThrowable(TAG, url, e);
            callback.onError();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // onEnd follows every outcome, after onSuccess or onError.
            callback.onEnd();
        }
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Timeouts are cast to int milliseconds for HttpURLConnection.
        connection.setConnectTimeout((int) timeouts.connectTimeout);
        connection.setReadTimeout((int) timeouts.readTimeout);
        return connection;
    }

    static String readBody(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads to the end of the stream in 4096-byte chunks and decodes the bytes as UTF-8;
            // the stream is closed even if a read fails.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
