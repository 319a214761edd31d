package com.apptimize;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class ResourceFetcher {
    private final DelaySettings timeouts;

    ResourceFetcher(DelaySettings timeouts) {
        this.timeouts = timeouts;
    }

    <T> T fetch(String url, StreamReader<T> reader) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout((int) timeouts.connectTimeout);
        connection.setReadTimeout((int) timeouts.readTimeout);
        try {
            reader.cacheTag = connection.getHeaderField("ETag");
            InputStream in = connection.getInputStream();
            try {
                return reader.parse(in);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
